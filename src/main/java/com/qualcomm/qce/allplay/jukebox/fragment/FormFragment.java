/*
 * Renders a form described by an OrbjetContentForm as a column of Android widgets and submits it
 * by appending the entered values to the form's URL as query parameters. The factory methods put
 * the form, category, title and back-stack flag into the arguments. onActivityCreated copies these
 * into a Parcelable State, or restores State from a saved bundle, and then builds one widget per
 * field, using the field's list index as the view id. The submit button's listener reads the
 * widgets back by those ids, builds the URL and runs SendFormTask. That task shows a progress
 * dialog, fetches through BrowserManager off the main thread, and hands the result or an error
 * dialog to the hosting activity. State.isFormSending is set on submit and cleared through a
 * Handler when the task finishes; if it is still set when the fragment starts, the submit is
 * clicked again.
 */
package com.qualcomm.qce.allplay.jukebox.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualcomm.qce.allplay.jukebox.R;
import com.qualcomm.qce.allplay.jukebox.activity.BaseActivity;
import com.qualcomm.qce.allplay.jukebox.app.AllPlayApplication;
import com.qualcomm.qce.allplay.jukebox.manager.BrowserManager;
import com.qualcomm.qce.allplay.jukebox.model.FormCheckBoxInput;
import com.qualcomm.qce.allplay.jukebox.model.FormField;
import com.qualcomm.qce.allplay.jukebox.model.FormInput;
import com.qualcomm.qce.allplay.jukebox.model.FormPasswordInput;
import com.qualcomm.qce.allplay.jukebox.model.FormRadioInput;
import com.qualcomm.qce.allplay.jukebox.model.FormSubmitInput;
import com.qualcomm.qce.allplay.jukebox.model.FormTextField;
import com.qualcomm.qce.allplay.jukebox.model.FormTextInput;
import com.qualcomm.qce.allplay.jukebox.model.IContentModel;
import com.qualcomm.qce.allplay.jukebox.model.LoadDataResult;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetCategory;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetContentForm;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetContentRequest;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;

public class FormFragment extends Fragment implements IFragmentStack, TextView.OnEditorActionListener {
	
	public static final String TAG = "FormFragment";
	
	/**
	 * KEY_STATE and KEY_FORM share one string, but they do not collide: State is written to the
	 * saved-instance bundle and the form to the arguments bundle.
	 */
	private static final String KEY_STATE = "FormFragment";
	private static final String KEY_FORM = "FormFragment";
	private static final String KEY_ORBJET_INIT = "orbjetInit";
	private static final String KEY_ADD_TO_BACKSTACK = "addToBackStack";
	private static final String KEY_TITLE = "title";
	
	
	/**
	 * Set by initialize(). Setup is attempted in onCreate, onCreateView and onActivityCreated,
	 * each only when the application reports isInit, so this flag keeps setup from running twice.
	 */
	private boolean mInitialized = false;
	private LinearLayout mFormLayout;
	private TextView mTitle;
	private AllPlayApplication mApp = null;
	private State mState;
	/**
	 * Every text and password input built from the form; the submit listener walks this list to
	 * hide the soft keyboard.
	 */
	private ArrayList<EditText> editTexts;
	private Button mButtonSubmit;
	/**
	 * The most recently started send task. launchSendForm uses it as a template, because an
	 * AsyncTask instance can execute only once.
	 */
	private SendFormTask lastSendFormTask;
	private SendFormTask mSendFormTask;
	private Handler mFinishLoadingHandler;
	
	private void initialize(){
		// The Handler is created here on the main thread, so handleMessage runs there.
		// SendFormTask.onPostExecute posts an empty message to it, which marks the send as
		// finished.
		mFinishLoadingHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	Log.v(TAG,"mErrorLoadingHandler :: handleMessage(Message msg)");
	        	if(mState!=null){
	        		mState.isFormSending=false;
	        	}
	        }
	    };
	    // This list is filled only by onActivityCreated, so initialize must run before the widgets
	    // are built.
	    editTexts = new ArrayList<EditText>();
	    mInitialized = true;
	}
	
	public static FormFragment newInstance(boolean addToBackStack, String title) {
		Log.v(TAG,"newInstance()");
		FormFragment f = new FormFragment();
		Bundle args = new Bundle();
		args.putBoolean(KEY_ADD_TO_BACKSTACK, addToBackStack);
		args.putString(KEY_TITLE, title);
		f.setArguments(args);
		return f;
	}
	
	public static FormFragment newOrbjetFormInstance(boolean addToBackStack, String title, OrbjetContentForm form,OrbjetCategory orbjetCategoryInit){
		Log.v(TAG,"newOrbjetFormInstance(OrbjetContentForm form)");
		FormFragment f = new FormFragment();
		Bundle args = new Bundle();
		args.putBoolean(KEY_ADD_TO_BACKSTACK, addToBackStack);
		args.putSerializable(KEY_FORM, form);
		args.putSerializable(KEY_ORBJET_INIT, orbjetCategoryInit);
		args.putString(KEY_TITLE, title);
		// A missing or empty title falls back to the category's title. For example, a null title
		// with a category titled "Login" shows "Login".
		if((title==null || title.length()==0) && orbjetCategoryInit!=null){
			args.putString(KEY_TITLE, orbjetCategoryInit.getTitle());
		}
		f.setArguments(args);
		return f;
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(TAG,"onCreate(Bundle savedInstanceState)");
		super.onCreate(savedInstanceState);
		// The cast assumes the manifest declares AllPlayApplication as the application class; a
		// different class would throw ClassCastException here.
		mApp = (AllPlayApplication) getActivity().getApplicationContext();
		if(mApp.isInit()){
			initialize();
		}
	}
			
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v(TAG,"onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)");
		super.onCreateView(inflater, container, savedInstanceState);
        inflater.getContext().setTheme(android.R.style.Theme_Light);
        View view = inflater.inflate(R.layout.fragment_form, container, false);
        if(mApp.isInit()){
	        if (!mInitialized) {
	        	initialize();
	        }
	        // setupView must run before onActivityCreated, which adds widgets to mFormLayout and
	        // sets mTitle. If isInit was false here, both stay null.
	        setupView(view);
        }
        return view;
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.v(TAG,"onActivityCreated(Bundle savedInstanceState)");
		super.onActivityCreated(savedInstanceState);
		if(mApp.isInit()){
			if (!mInitialized) {
				initialize();
	        }
			// A saved bundle means the fragment is being recreated. In that case State, including
			// isFormSending, comes from onSaveInstanceState instead of from the arguments.
			if (savedInstanceState != null) {
				mState = savedInstanceState.getParcelable(KEY_STATE);
			}else {
				mState = new State();
				Bundle args = getArguments();
				if (args != null) {
					mState.form = (OrbjetContentForm) getArguments().getSerializable(KEY_FORM);
					mState.orbjetCategoryInit = (OrbjetCategory) getArguments().getSerializable(KEY_ORBJET_INIT);
					mState.addToBackStack = args.getBoolean(KEY_ADD_TO_BACKSTACK);
					mState.title = args.getString(KEY_TITLE);
				}
			}
			updateTitleBarView();
			
			if (mState.form!=null){
				ArrayList<FormField>fields=mState.form.getFields();
				if (fields!=null){
					// Each field becomes its widget in list order. Inputs get the field index i as
					// their view id, which FormSubmitListener later uses in findViewById(i) to
					// read the value back.
					for (int i=0;i<fields.size();i++){
						FormField field=fields.get(i); 
						if (field instanceof FormCheckBoxInput){
							CheckBox checkBox = new CheckBox(this.getActivity());
							checkBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							checkBox.setTextSize(14);
							checkBox.setTextColor(Color.BLACK);
							checkBox.setText(field.getText());
							checkBox.setId(i);
							// A checkbox starts checked only when the field value is exactly "1";
							// any other value leaves it unchecked. A null value throws here.
							checkBox.setChecked(((FormCheckBoxInput)field).getValue().equals("1")?true:false);
							mFormLayout.addView(checkBox);
						}else if (field instanceof FormTextField){
							TextView textView = new TextView(this.getActivity());
							textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							textView.setPadding(0, 0, 0, 5);
							textView.setGravity(Gravity.LEFT);
							textView.setTextSize(14);
							textView.setTextColor(Color.BLACK);
							textView.setText(field.getText());
							mFormLayout.addView(textView);
						}else if (field instanceof FormTextInput){
							TextView textView = new TextView(this.getActivity());
							textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							textView.setPadding(0, 10, 0, 5);
							textView.setGravity(Gravity.LEFT);
							textView.setTextSize(14);
							textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
							textView.setTextColor(Color.BLACK);
							textView.setText(field.getText());
							mFormLayout.addView(textView);
							EditText editText =new EditText(this.getActivity());
							editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							editText.setPadding(20, 0, 20, 0);
							editText.setGravity(Gravity.CENTER_VERTICAL);
							editText.setText(((FormInput)field).getValue());
							editText.setTextSize(18);
							editText.setId(i);
							editText.setSingleLine(true);
							editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
							// The watcher empties the box when the user types only spaces.
							editText.addTextChangedListener(new CustomTextWatcher(editText));
							editTexts.add(editText);
							mFormLayout.addView(editText);
						}else if(field instanceof FormPasswordInput){
							TextView textView = new TextView(this.getActivity());
							textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							textView.setPadding(0, 10, 0, 5);
							textView.setGravity(Gravity.LEFT);
							textView.setTextSize(14);
							textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
							textView.setTextColor(Color.BLACK);
							textView.setText(field.getText());
							mFormLayout.addView(textView);
							EditText editText =new EditText(this.getActivity());
							editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							editText.setPadding(20, 0, 20, 0);
							editText.setGravity(Gravity.CENTER_VERTICAL);
							editText.setText(((FormInput)field).getValue());
							editText.setTextSize(18);
							editText.setId(i);
							editText.setSingleLine(true);
							editText.addTextChangedListener(new CustomTextWatcher(editText));
							// The input type is set after the text, and the transformation method
							// masks the characters. IME_ACTION_SEND puts a send key on the
							// keyboard, which is routed to onEditorAction.
							editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
							editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
							editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_ACTION_SEND);
							editText.setOnEditorActionListener(this);
							editTexts.add(editText);
							mFormLayout.addView(editText);
						}else if (field instanceof FormRadioInput){
						}else if (field instanceof FormCheckBoxInput){
						}else if (field instanceof FormSubmitInput){
							// If the form has more than one submit input, mButtonSubmit ends up as
							// the last one, and that is the button that onEditorAction and onStart
							// click.
							mButtonSubmit = new Button(this.getActivity());
							LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							params.topMargin=10;
							params.gravity=Gravity.CENTER_HORIZONTAL;
							mButtonSubmit.setLayoutParams(params);
							mButtonSubmit.setTextSize(13);
							mButtonSubmit.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
							mButtonSubmit.setTextColor(Color.BLACK);
							mButtonSubmit.setText(field.getText());
							mButtonSubmit.setPadding(20, 0, 20, 0);
							mButtonSubmit.setOnClickListener(new FormSubmitListener(mState.form,(FormSubmitInput) field));
							mFormLayout.addView(mButtonSubmit);
						}
					}
				}
			}
		}
	}
	
	
	@Override
	public void onStart() {
		Log.v(TAG,"onStart()");
		super.onStart();
		if(mApp.isInit()){
			// isFormSending still true at start means a send was begun and not yet confirmed
			// finished, for example before recreation. Clicking the button again rebuilds the URL
			// from the widgets and sends again.
			if(mState.isFormSending && mButtonSubmit!=null){
				mButtonSubmit.performClick();
			}
		}
	}
    
    @Override
	public boolean shouldAddedToBackStack() {
		// Both methods use mState, which exists only after onActivityCreated ran with the
		// application initialized; calling them earlier throws NullPointerException.
		return mState.addToBackStack;
	}

	@Override
	public void setAddToBackStack(boolean addToBackStack) {
		this.mState.addToBackStack = addToBackStack;
	}

	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		Log.v(TAG,"onEditorAction(TextView arg0, int arg1, KeyEvent arg2)");
		boolean handled = false;
        // Only the send action is handled. It hides the keyboard for this view and clicks submit.
        // The method returns false when no submit button exists, so the platform can apply its
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive(v)){
            	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            if(mButtonSubmit!=null){
            	mButtonSubmit.performClick();
            	handled = true;
            }
        }
        return handled;
	}
	

	@Override
	public void release() {	
		Log.v(TAG,"release()");
	}
	
	public void launchSendForm(){
		Log.v(TAG,"launchSendForm()");
		// The copy constructor is used because the earlier task cannot execute again. Nothing is
		// sent if the activity is gone or finishing, or if no submit has happened yet.
		if (getActivity() != null && !getActivity().isFinishing() && lastSendFormTask!=null) {
			lastSendFormTask = (SendFormTask) new SendFormTask(lastSendFormTask).execute();
		}
	}
	
	public void launchSendForm(final OrbjetContentRequest request, final OrbjetCategory orbjetCategoryInit){
		Log.v(TAG,"launchSendForm(final OrbjetContentRequest request, final OrbjetCategory orbjetCategoryInit)");
		// lastSendFormTask is dereferenced without a check, so this overload requires an earlier
		// submit. It replaces the request and category on the old task before the copy is made, so
		// the new task sends the new request.
		lastSendFormTask.setOrbjetContentRequest(request);
		lastSendFormTask.setOrbjetCategory(orbjetCategoryInit);
		launchSendForm();
	}

	@Override
	public void onResume() {
		Log.v(TAG,"onResume()");
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.v(TAG,"onPause()");
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		Log.v(TAG,"onSaveInstanceState(final Bundle outState)");
		// State carries the form, category, title, back-stack flag and sending flag across
		// recreation. The widgets themselves are rebuilt in onActivityCreated.
		outState.putParcelable(KEY_STATE, mState);
		super.onSaveInstanceState(outState);
	}
	   
	@Override
    public void onAttach(Activity activity) {
		Log.v(TAG,"onAttach(Activity activity)");
        super.onAttach(activity);
        try {
        	// Re-points a held send task at the newly attached activity so its callbacks reach a
        	// live activity. A host that is not a BaseActivity triggers the rethrown
        	// ClassCastException.
        	if (mSendFormTask != null) {
        		mSendFormTask.setActivity((BaseActivity) activity);
        	}
        }
        catch (ClassCastException e) {
        	throw new ClassCastException(activity.toString() + "must implement OnActionListener");
        }
        
    }


	private void setupView(final View view) {
		Log.v(TAG,"setupView(final View view)");
		mFormLayout = (LinearLayout) view.findViewById(R.id.form_layout);
		mTitle = (TextView) view.findViewById(R.id.title_text);
	}

	/**
	 * Encodes a value in application/x-www-form-urlencoded form. For example, "a b&c" becomes
	 * "a+b%26c". Every Java platform must support UTF-8, so the checked exception is rethrown
	 * unchecked.
	 */
	private static String encodeQueryValue(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private void updateTitleBarView() {
		Log.v(TAG,"updateTitleBarView()");
		// A null title leaves whatever text the layout already shows.
		if (mState.title != null) {
			mTitle.setText(mState.title);
		}
	}

	/**
	 * Instance state that must survive recreation. The form and category travel as Serializable
	 * objects and the booleans as ints 1 or 0.
	 */
	private static class State implements Parcelable {
		public boolean addToBackStack = false;
		public OrbjetContentForm form;
		public String title;
		public OrbjetCategory orbjetCategoryInit;
		public boolean isFormSending=false;

		public State() {

		}

		/**
		 * Reads fields in exactly the order writeToParcel writes them; changing one order without
		 * the other misreads every later field.
		 */
		private State(final Parcel in) {
			addToBackStack = in.readInt() == 1;
			title = in.readString();
			isFormSending=in.readInt()==1;
			form= (OrbjetContentForm)in.readSerializable();
			orbjetCategoryInit= (OrbjetCategory)in.readSerializable();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(final Parcel dest, final int flags){
			dest.writeInt(addToBackStack?1:0);
			dest.writeString(title);
			dest.writeInt(isFormSending?1:0);
			dest.writeSerializable(form);
			dest.writeSerializable(orbjetCategoryInit);
		}

		public static final Parcelable.Creator<State> CREATOR = new Parcelable.Creator<State>() {
			@Override
			public State createFromParcel(final Parcel in) {
				return new State(in);
			}

			@Override
			public State[] newArray(final int size) {
				return new State[size];
			}
		};
	}

	private class FormSubmitListener implements View.OnClickListener {
		private final OrbjetContentForm mForm;
		private final FormSubmitInput mSubmit;
		private final BrowserManager mBrowserManager;
		public FormSubmitListener(final OrbjetContentForm form, final FormSubmitInput submit) {
			Log.v(TAG,"FormSubmitListener(OrbjetContentForm form, FormSubmitInput submit)");
			mForm = form;
			mSubmit = submit;
			mBrowserManager = mApp.getBrowserManager();
		}
		@Override
		public void onClick(final View v) {
			Log.v(TAG,"onClick(View v)");
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			for (EditText editText:editTexts){
				if (imm.isActive(editText)){
	            	imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	            }
			}
			String url = mForm.getUrl();
			// Nothing is sent when the form has no URL or no field list.
			if (url!=null){
				ArrayList<FormField> fields= mForm.getFields();
				if (fields!=null){
					for (int i=0;i<fields.size();i++){
						FormField field=fields.get(i);
						if (field instanceof FormCheckBoxInput){
							boolean boolValue  =((CheckBox)  mFormLayout.findViewById(i)).isChecked();
							String value = boolValue?"1":"0";
							// The first parameter gets "?" and later ones get "&". A URL that
							// already has a query therefore always continues with "&".
							url += url.contains("?")?"&":"?";
							url += ((FormCheckBoxInput)field).getName()+"="+value;
						}else if (field instanceof FormInput && !(field instanceof FormSubmitInput)){
							// This cast assumes every non-submit FormInput was rendered as an
							// EditText with id i; a field rendered as something else, or not
							// rendered, fails here.
							String value = ((EditText)  mFormLayout.findViewById(i)).getText().toString();
							url += url.contains("?")?"&":"?";
							url += ((FormInput)field).getName()+"="+encodeQueryValue(value);
						}
					}
					url += url.contains("?")?"&":"?";
					url += mSubmit.getName()+"="+mSubmit.getValue();
					OrbjetContentRequest request=new OrbjetContentRequest( mForm.getId(),url);
					// The flag is set before the task starts, so a recreation during the send
					// triggers onStart's resend.
					mState.isFormSending=true;
					lastSendFormTask=(SendFormTask) new SendFormTask(getActivity(),request,mFinishLoadingHandler,mState.orbjetCategoryInit).execute();
				}
			}
		}
	}
	
	private final class CustomTextWatcher implements TextWatcher {
        private final EditText editText;

        public CustomTextWatcher(EditText et) {
            editText = et;
        }
		@Override
		public void afterTextChanged(Editable s) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The whole current text is checked, not just the change. Text made only of spaces,
			// such as "   ", is cleared. The setText call fires this watcher again with empty
			// text, which the length check then skips, so it does not loop.
			String strInit = editText.getText().toString();
			String strTrimmed = strInit.replace(" ", "");
			if (strInit.length()!=0 && strTrimmed.length()==0){
				editText.setText("");
			}
		}
    }
	
	
	
	// AsyncTask to send a form
	private static class SendFormTask extends AsyncTask<Void, Void, LoadDataResult> {
		private static final String TAG = "SendFromTask";
		
		private static final String DIALOG_TAG = "loginOrbjetDialog";
		
		private WeakReference<BaseActivity> mActivity; 
		private OrbjetContentRequest mRequest;
		private final BrowserManager mBrowserManager;
		private final Handler finishHandler;
		private OrbjetCategory mOrbjetCategoryInit;

		public SendFormTask(Context context, OrbjetContentRequest request, Handler handler,OrbjetCategory orbjetCategoryInit) {
			mActivity = new WeakReference<BaseActivity>((BaseActivity) context);
			mRequest = request;
			mBrowserManager = BrowserManager.getInstance();
			finishHandler=handler;
			mOrbjetCategoryInit=orbjetCategoryInit;
		}
		
		/**
		 * Copies the activity reference, request, handler and category from a task that has
		 * already run, so the same send can be executed again.
		 */
		public SendFormTask(SendFormTask lastSendFormTask) {
			mActivity = lastSendFormTask.mActivity; 
			mRequest = lastSendFormTask.mRequest;
			mBrowserManager = BrowserManager.getInstance();
			finishHandler = lastSendFormTask.finishHandler;
			mOrbjetCategoryInit=lastSendFormTask.mOrbjetCategoryInit;
		}

		public void setActivity(BaseActivity activity) {
			mActivity = new WeakReference<BaseActivity>(activity);
		}
		
		@Override
        protected void onPreExecute() {
			BaseActivity activity = mActivity.get();
			if (activity != null && !activity.isFinishing()) {
	            FragmentManager fm = activity.getSupportFragmentManager();
	            CustomDialogFragment loadingDialog = (CustomDialogFragment) fm.findFragmentByTag(DIALOG_TAG);
	            // A dialog already shown under DIALOG_TAG is reused. A new one is created only
	            // when none exists or the existing one is being removed, so repeated sends do not
	            // stack dialogs.
	            if (loadingDialog == null || loadingDialog.isRemoving()) {
	            	// The category's title, when there is a category, is placed in the progress
	            	// message.
	            	loadingDialog = CustomDialogFragment.newProgressIndeterminateInstance(0, null, activity.getString(R.string.dialog_progress_orbjet_login,mOrbjetCategoryInit!=null?mOrbjetCategoryInit.getTitle():""), false);
	            	loadingDialog.show(activity.getSupportFragmentManager(), DIALOG_TAG);
	            }
			}
		}

		@Override
		protected LoadDataResult doInBackground(Void... paramArrayOfParams) {
			Log.v(TAG,"doInBackground(Void... paramArrayOfParams)");
			LoadDataResult result = null;
			BaseActivity activity = mActivity.get();
			// The result stays null when the activity is gone. Any failure of the fetch is wrapped
			// in the result instead of being thrown, so onPostExecute can show it.
			if (activity != null && !activity.isFinishing()) {
				try {
					IContentModel resultModel = mBrowserManager.getContentResultFromModel(activity,null, mRequest);
					result = new LoadDataResult(resultModel);
				}catch (Exception e) {
					Log.e(TAG, "exception ",e);
					result=new LoadDataResult(e);
				}
			}
			return result;
		}
		
		
		@Override
		protected void onPostExecute(final LoadDataResult result) {
			Log.v(TAG,"onPostExecute(Boolean result)");
			BaseActivity activity = mActivity.get();
			// When the activity is gone or finishing, the handler is not notified and
			// isFormSending stays set.
			if (activity != null && !activity.isFinishing()) {
				finishHandler.sendEmptyMessage(0);
				Fragment loadingDialog = activity.getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
				if (loadingDialog != null){
					if (!loadingDialog.isRemoving() && loadingDialog.isAdded()) {
						FragmentTransaction ft  = activity.getSupportFragmentManager().beginTransaction();
			            ft.remove(loadingDialog);
			            // commitAllowingStateLoss lets the dialog be removed even if the activity
			            // has already saved its state, where a plain commit would throw.
			            ft.commitAllowingStateLoss();
					}
				}
				Exception exception = result.getException();
				if(exception!= null) {
					Log.e(TAG, "Exception when loading content", exception);
					// Any exception shows the generic retry error dialog. On success, the activity
					// must implement OnBrowseListener, which receives the model together with the
					// category this form belongs to.
					activity.showErrorDialog(1, activity.getString(R.string.error_dialog_title), activity.getString(R.string.error_retrieving_data_retry), false, false, true, false,25);
				} else {
					IContentModel resultModel = result.getContentModel();
					((OnBrowseListener)activity).handleOrbjetFormResult(resultModel,mOrbjetCategoryInit);
				}
			}
		}
		
		/**
		 * Called only through launchSendForm(request, category), before the task is copied, so the
		 * copy starts with the new request and category.
		 */
		void setOrbjetContentRequest(OrbjetContentRequest request) {
			mRequest = request;
		}
		
		void setOrbjetCategory(OrbjetCategory orbjetCategoryInit) {
			mOrbjetCategoryInit = orbjetCategoryInit;
		}
		

	}

}
