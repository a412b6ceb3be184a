/*
 * Integer codes that identify kinds of messages, and string keys for the values those messages
 * carry, shared by the classes that send and receive them.
 */
package com.qualcomm.qce.allplay.jukebox.utils;

/**
 * This interface stores constants to be used when sending/receiving messages.
 */
public interface MessageIds {

	int WHAT_DEVICE_TO_ONBOARD_SELECTED = 1;
	int WHAT_CONNECT_DEVICE_TO_NETWORK = 2;
	int WHAT_SET_DEVICE_DISPLAY_NAME = 3;
	int WHAT_SETUP_DONE = 4;
	int WHAT_SET_ANOTHER_PLAYER = 5;
	int WHAT_EMPTY_CREDENTIALS = 6;
	int WHAT_INVALID_AUTHTYPE = 7;	
	int WHAT_SET_CUSTOM_DEVICE_DISPLAY_NAME = 10;
	int SETUP_INSTRUCTIONS_NEXT = 11;
	
	String KEY_MESSENGER = "messenger";
	String KEY_MESSAGE = "messageDialog";
	String KEY_PASSWORD = "password";
	String KEY_TITLE = "titleDialog";
	String KEY_DISCLAIMER_TEXT = "disclaimerText";

}
