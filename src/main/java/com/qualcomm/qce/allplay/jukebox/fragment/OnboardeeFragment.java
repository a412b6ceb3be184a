/*
 * Serves as the base for onboarding screens. onAttach takes PlayToManager from the application and
 * binds the host activity as OnboardeeFragmentListener. The static setFragmentArguments overloads
 * pack a title, a message, a disclaimer flag and a reply Messenger into the arguments Bundle.
 * onCreateView unpacks whichever of those keys are present into fields, so subclasses call it
 * before inflating their own layout. The sendMessage overloads then post results back through that
 * Messenger.
 */
package com.qualcomm.qce.allplay.jukebox.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualcomm.qce.allplay.controllersdk.Device;
import com.qualcomm.qce.allplay.jukebox.app.AllPlayApplication;
import com.qualcomm.qce.allplay.jukebox.manager.PlayToManager;
import com.qualcomm.qce.allplay.jukebox.utils.MessageIds;

import java.util.Set;

public class OnboardeeFragment extends Fragment implements View.OnClickListener, MessageIds {

    private static final String TAG = OnboardeeFragment.class.getSimpleName();
    
    /*
     * PlayToManager Manager
     */
    protected PlayToManager mPlayToManager;
    
    /*
     * Fragment Listener
     */
    protected OnboardeeFragmentListener mListener;
    
    /*
     * The Data
     */
    protected String mTitle;
    protected String mMessage;
    protected Device mDevice;
	protected TextView mTitleTextView;
	/**
	 * Taken from the "disclaimerText" argument and left false when that key is absent.
	 */
	protected boolean mDisclaimerText;
	
	// reply message
	protected Messenger mMessenger;
	
	/**
	 * The host activity must implement this. The cast in onAttach throws ClassCastException
	 * otherwise.
	 */
	public interface OnboardeeFragmentListener {
        public void setupInstructionNextSelected();
        public void deviceToOnboardSelected(Device device);
        public void connectDeviceToNetwork(String passPhrase);
        public void setDisplayName(String displayName);
        public void setCustomDisplayName();
        public void setupAnotherPlayer();
        public void setupDone();
        public void errorOnEmptyCredentials();
        public void errorOnInvalidAuthType(String authType);
    }
	
	protected AllPlayApplication mApp = null;
	
    public OnboardeeFragment() {}
    
    /**
     * The device is kept only in this field, unlike the values that setFragmentArguments stores in
     * the arguments Bundle.
     */
    public void setDevice(Device device)
    {
    	mDevice = device;
    }
   

	/**
	 * Each overload builds a new Bundle, so the call replaces any arguments set before. Use the
	 * one overload that carries all the values needed.
	 */
	protected static void setFragmentArguments(OnboardeeFragment fragment, String title, Messenger messenger) {
		Bundle args = new Bundle();
		args.putString("titleDialog", title);
		args.putParcelable("messenger", messenger);
		fragment.setArguments(args);
	}
    
    protected static void setFragmentArguments(OnboardeeFragment fragment, String title) {
		Bundle args = new Bundle();
		args.putString("titleDialog", title);
		fragment.setArguments(args);
	}
    
    protected static void setFragmentArguments(OnboardeeFragment fragment, String title, String message, boolean disclaimerText) {
		Bundle args = new Bundle();
		args.putString("titleDialog", title);
		args.putString("messageDialog", message);
		args.putBoolean("disclaimerText", disclaimerText);
		fragment.setArguments(args);
	}
    
    protected static void setFragmentArguments(OnboardeeFragment fragment, Messenger messenger) {
		Log.d(TAG, "setFragmentArguments");
		Bundle args = new Bundle();
		args.putParcelable("messenger", messenger);
		fragment.setArguments(args);
	}
    

    
	/**
	 * Delivery failures are logged and swallowed, so the caller carries on as if the message had
	 * been sent. The other overloads add obj and then a data Bundle.
	 */
	protected void sendMessage(int message)
	{
		Message msg = new Message();
		msg.what = message;
		try {
			mMessenger.send(msg);
		} catch (RemoteException e) {
			Log.d(TAG, "remote exception " +  e.getMessage());
			e.printStackTrace();
		}
	}  
	
	protected void sendMessage(int message, Object obj)
	{
		Message msg = new Message();
		msg.what = message;
		msg.obj = obj;
		try {
			mMessenger.send(msg);
		} catch (RemoteException e) {
			Log.d(TAG, "remote exception " +  e.getMessage());
			e.printStackTrace();
		}
	}  
	
	protected void sendMessage(int message, Object obj, Bundle data)
	{
		Message msg = new Message();
		msg.what = message;
		msg.obj = obj;
		msg.setData(data);
		try {
			mMessenger.send(msg);
		} catch (RemoteException e) {
			Log.d(TAG, "remote exception " +  e.getMessage());
			e.printStackTrace();
		}
	}  
    
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {

        Log.v(TAG, "[onCreateView]");
        // The base Fragment's view is returned as is. The shown subclasses ignore it and inflate
        // their own.
        final View rootView = super.onCreateView(inflater, container, savedInstanceState);
        
        if (getArguments() != null) {
			Set<String> args = getArguments().keySet();
			// Keys that are not recognised are skipped, and missing keys leave their fields
			// unchanged. For example, the title-only overload sets mTitle and leaves mMessage
			// null.
			for (String string : args) {
				if (string.equals("titleDialog")) {
					mTitle = getArguments().getString(string);
				} else if (string.equals("messageDialog")) {
					mMessage = getArguments().getString(string);
				} else if (string.equals("disclaimerText")) {
					mDisclaimerText = getArguments().getBoolean(string);
				} else if (string.equals("messenger")) {
					mMessenger = (Messenger)getArguments().getParcelable("messenger");
				}
			}
		}

        return rootView;
    }

    @Override 
    public void onAttach(Activity activity) {
        Log.d(TAG, "[onAttach]");
        
        super.onAttach(activity);
        
        // Connect with the PLayToManager
        mApp = (AllPlayApplication) activity.getApplication();
        mPlayToManager = mApp.getPlayToManager();

        // Connect with Parent
        mListener = (OnboardeeFragmentListener) activity;
        
    }

	@Override
	public void onClick(View v) {}

}
