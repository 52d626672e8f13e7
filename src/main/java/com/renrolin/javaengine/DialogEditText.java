/*
 * Shows a dialog with a header line, an editable text field and up to two buttons, and reports
 * button presses to an OnDialogClickListener. The constructor stores the strings and listener,
 * onCreate finds the views and fills them, and onClick turns a press into a positive or negative
 * callback. Below API 11 the two buttons swap both labels and roles, so button1 is positive there
 * and button2 is positive from API 11 on. The keyboard is hidden on the IME Done action and can be
 * raised by a delayed synthetic tap.
 */
package com.renrolin.javaengine;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class DialogEditText extends Dialog implements android.view.View.OnClickListener {
	private String mTextContent;
    private Button mButton1;
    private Button mButton2;
    private String mButton1Content;
    private String mButton2Content;
    private TextView mText;
    private EditText mEdit;
    private String mDefaultEditText;
    private OnDialogClickListener mListener;
    private Activity mContext;
    
    public DialogEditText(Activity context, int layoutId, String content,
    		String defaultEdit, String button1, String button2, OnDialogClickListener listener) {
        super(context, R.style.EditDialog);
        // The layout is set here rather than in onCreate, so the views exist by the time onCreate
        // looks them up.
        setContentView(layoutId);
        mTextContent = content;
        mDefaultEditText = defaultEdit;
        mButton1Content = button1;
        mButton2Content = button2;
        mListener = listener;
        mContext = context;
        setCancelable(true);
        // The back key can close the dialog, but a touch outside it cannot.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        int osSdkVersion = Build.VERSION.SDK_INT;
        
        this.mButton1 = (Button) findViewById(R.id.btn_button1);
        this.mButton2 = (Button) findViewById(R.id.btn_button2);
        this.mText = (TextView) findViewById(R.id.txt_header);
        this.mEdit  = (EditText) findViewById(R.id.text_dialog_edit);

        
        // The layout may leave out either button; onClick checks the same fields to handle a lone
        // button.
        if(mButton1 != null) {
            mButton1.setOnClickListener(this);

	        // Below API 11 button1 takes button2's label when that label is non-empty. For
	        // example, with button1 "Cancel" and button2 "OK" on API 10, button1 shows "OK", which
	        // matches onClick reporting it as positive.
	        if(osSdkVersion < 11) {
	        	//swapped
	        	if(!TextUtils.isEmpty(mButton2Content))
	        		mButton1.setText(mButton2Content);
	        	else
	        		mButton1.setText(mButton1Content);
	        	
	        } else {
		        mButton1.setText(mButton1Content);
		        
	        }
        }
        
        if(mButton2 != null) {
	        mButton2.setOnClickListener(this);

	        if(osSdkVersion < 11) {
	        	//swapped
	        	if(!TextUtils.isEmpty(mButton1Content))
	        		mButton2.setText(mButton1Content);
	        	else
	        		mButton2.setText(mButton2Content);

	        } else {
		        mButton2.setText(mButton2Content);	        
	        }
        }
        
        
        // Unlike the buttons, the header view is not null-checked, so the layout must contain it.
        mText.setText(mTextContent);
        if(!TextUtils.isEmpty(mDefaultEditText)) {
        	mEdit.setText(mDefaultEditText);            	
        }
        
        
        mEdit.setCursorVisible(true);
        
        mEdit.setFocusable(true);
        mEdit.setFocusableInTouchMode(true);
        // The field is made focusable but starts unfocused, so a tap or showSoftKeyboard gives it
        // focus.
        mEdit.clearFocus();
        mEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done hides the keyboard and consumes the action. Other actions return false so
                // the default handling still runs.
                if(actionId == EditorInfo.IME_ACTION_DONE){
                	hideSoftKeyboard(mContext);
                    return true;
                }
                return false;
            }
        });

    }
    
    public interface OnDialogClickListener {
        public void OnButtonPositiveClick(String inputText);
        public void OnButtonNegativeClick();
        public void OnCancelClick();
    }

    public void onClick(View v) {
        int osSdkVersion = Build.VERSION.SDK_INT;

        if (v.getId() == R.id.btn_button1) {
        	// A lone button1 reports negative on every API level, whatever the label swap.
        	if(mButton1 != null && mButton2 == null) {
            	mListener.OnButtonNegativeClick();
                return;        		
        	}
        	
	        // On these versions button1 carries button2's label, so it reports positive and passes
	        // the typed text.
	        if(osSdkVersion < 11) {
	        	if(mEdit != null && mEdit.getText() != null && !mEdit.getText().toString().isEmpty()) {
            		mListener.OnButtonPositiveClick(mEdit.getText().toString());
            	} else {
            		mListener.OnButtonPositiveClick(null);	            		
            	}
	        } else {
                mListener.OnButtonNegativeClick();
	        }
        	
        } else if (v.getId() == R.id.btn_button2) {
        	// A lone button2 reports positive with null and ignores the edit field.
        	if(mButton2 != null && mButton1 == null) {
        		mListener.OnButtonPositiveClick(null);
                return;
        	}
        	
        	if(osSdkVersion < 11) {
                mListener.OnButtonNegativeClick();
	        } else {
	        	// Non-empty text is passed as a string and empty text as null, so the listener
	        	// never receives "".
	        	if(mEdit != null && mEdit.getText() != null && !mEdit.getText().toString().isEmpty()) {
            		mListener.OnButtonPositiveClick(mEdit.getText().toString());
	            } else {
            		mListener.OnButtonPositiveClick(null);
	            }
	        }
        }
    }
    
    
    
    public void hideSoftKeyboard(Activity activity) {
    	if(mEdit == null || activity == null)
    		return;
    	
        InputMethodManager inputMethodManager = 
            (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The field's window token picks the window whose keyboard is closed. Flag 0 adds no extra
        // conditions.
        inputMethodManager.hideSoftInputFromWindow(
            mEdit.getWindowToken(), 0);    	
    }
    
    
    public void showSoftKeyboard(Activity activity) {
    	if(mEdit == null || activity == null)
    		return;
    	
    	
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the UI thread. The tap runs 100 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                	
                    long eventTime = SystemClock.uptimeMillis();
                    // A down event at (0,0) followed by an up event acts as a tap, which focuses
                    // the field and brings up the keyboard.
                    MotionEvent motionEvent = MotionEvent.obtain(eventTime, eventTime, MotionEvent.ACTION_DOWN, 0, 0, 0);
                    mEdit.dispatchTouchEvent(motionEvent);

                    MotionEvent motionEvent2 = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), 
                            MotionEvent.ACTION_UP, 0, 0, 0);
                    mEdit.dispatchTouchEvent(motionEvent2);
                    
                    // Both events go back to the pool after dispatch and must not be used again.
                    motionEvent.recycle();
                    motionEvent2.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 100);           	
    }    

}
