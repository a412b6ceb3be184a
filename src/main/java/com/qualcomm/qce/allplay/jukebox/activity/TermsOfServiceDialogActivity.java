/*
 * Shows the terms of service in a non-cancelable alert dialog that holds a title and a WebView
 * loading a bundled HTML asset. The dialog's OK button finishes the activity, returning to
 * whichever screen opened it.
 */
package com.qualcomm.qce.allplay.jukebox.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.qualcomm.qce.allplay.jukebox.R;
import com.qualcomm.qce.allplay.jukebox.app.AllPlayApplication;

public class TermsOfServiceDialogActivity extends Activity {

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent because the dialog supplies the container through setView.
        View v = inflater.inflate(R.layout.activity_start_tos, null);
        v.setBackgroundColor(Color.WHITE);
        
        Typeface regularFont = 
                Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        
        TextView textView = (TextView) v.findViewById(R.id.tos_title);
        textView.setText(R.string.tos_title);
        textView.setTextColor(Color.BLACK);
        textView.setTypeface(regularFont);
        
        WebView wv = (WebView) v.findViewById(R.id.tos_text);
        wv.loadUrl("file:///android_asset/allplayeula.html");
        
        AlertDialog alert = new AlertDialog.Builder(this)
                .setView(v)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create();
        // Back cannot dismiss it, so OK, which finishes the activity, is the only way out.
        alert.setCancelable(false);
        alert.show();
        
        AllPlayApplication app = (AllPlayApplication) getApplicationContext();
        // The window size comes from the application's shared dialog layout params.
        alert.getWindow().setAttributes(app.getDialogLayoutParams());
        // ColorDrawable(0) is fully transparent, so only the view's white background shows.
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }
}
