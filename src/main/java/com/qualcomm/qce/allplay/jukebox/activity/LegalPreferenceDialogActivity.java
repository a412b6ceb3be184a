/*
 * Shows the legal notice as a dialog and nothing else. It inflates a layout, sets the title and
 * message in black Roboto text on a white background, and shows a non-cancelable alert with a
 * single OK button. The dialog window is then sized with layout parameters from the application
 * and given a transparent background. The activity stays open until OK is pressed, which finishes
 * it.
 */
package com.qualcomm.qce.allplay.jukebox.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qualcomm.qce.allplay.jukebox.R;
import com.qualcomm.qce.allplay.jukebox.app.AllPlayApplication;

public class LegalPreferenceDialogActivity extends Activity {
    
    // --------------------------------------------------
    // Lifecycle
    // --------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        LayoutInflater dialogView = LayoutInflater.from(this);
        // Inflated without a parent because the view is handed to the dialog builder rather than
        // attached to a layout.
        View legalPreferenceContentView = dialogView.inflate(R.layout.activity_legal_preference, null);
        legalPreferenceContentView.setBackgroundColor(Color.WHITE);
        
        // Loaded from the app's assets; the same typeface is applied to both text views.
        Typeface robotoRegularFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        
        TextView titleTextView = (TextView) legalPreferenceContentView.findViewById(R.id.legal_preference_title);
        titleTextView.setText(R.string.preference_legal_title);
        titleTextView.setTextColor(Color.BLACK);
        titleTextView.setTypeface(robotoRegularFont);
        TextView messageTextView = (TextView) legalPreferenceContentView.findViewById(R.id.legal_preference_text);
        messageTextView.setText(R.string.preference_legal_message);
        messageTextView.setTextColor(Color.BLACK);
        messageTextView.setTypeface(robotoRegularFont);
        
        AlertDialog legalPreferenceDialog = new AlertDialog.Builder(this)
        .setView(legalPreferenceContentView)
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Finishing here ties the activity's lifetime to the dialog, so OK closes both.
                finish();
            }
        }).create();
        // Back presses and outside touches don't dismiss the dialog, which leaves OK as the way
        // out.
        legalPreferenceDialog.setCancelable(false);
        legalPreferenceDialog.show();
        
        // Supplies the layout parameters used below to size the dialog window after it is shown.
        AllPlayApplication app = (AllPlayApplication) getApplicationContext();
        
        // customize size to open/show the dialog
        legalPreferenceDialog.getWindow().setAttributes(app.getDialogLayoutParams());
        // transparent window background for the dialog
        legalPreferenceDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
