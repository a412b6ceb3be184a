/*
 * Four states for display-name setup: not started, in progress, done, and failed.
 */
package com.qualcomm.qce.allplay.jukebox.model;

public enum DisplayNameState {
  NONE,
  SETTING,
  DONE,
  SETUP_ERROR
}
