package com.qualcomm.qce.allplay.jukebox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The system's permission screen, the host's part: Host starts it for an app's permission request.
 * It asks the user to allow or deny the permissions; the system grants or denies them and hands
 * the answer to the activity that asked (its onRequestPermissionsResult). After a denial the
 * system advises the app to explain itself first (shouldShowRequestPermissionRationale), as a
 * phone does.
 */
public class PermissionScreen extends Activity {

    /** Whom the system's answer is for: the requesting activity itself. */
    static final String WHO = "@android:requestPermissions:";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies. Translucent keeps the
        // requesting activity visible behind the question, as the system dialog does.
        setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        super.onCreate(savedInstanceState);
        List<String> names = new ArrayList<>();
        for (String permission : permissions()) {
            // The text after the last dot: "android.permission.CAMERA" gives "CAMERA". A name with
            // no dot stays whole, because -1 + 1 is 0.
            names.add(permission.substring(permission.lastIndexOf('.') + 1));
        }
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        box.setPadding(24, 24, 24, 24);
        TextView question = new TextView(this);
        question.setTextColor(Color.BLACK);
        question.setText("Allow " + getApplicationInfo().loadLabel(getPackageManager()) + " to use "
                + String.join(", ", names) + "?");
        box.addView(question);
        for (String answer : new String[] {"Deny", "Allow"}) {
            Button button = new Button(this);
            button.setText(answer);
            button.setOnClickListener(view -> answer("Allow".equals(answer)));
            box.addView(button);
        }
        LinearLayout screen = new LinearLayout(this);
        screen.setGravity(Gravity.CENTER);
        // Alpha 0x99 (153 of 255, about 60 %) dims the screen behind the box.
        screen.setBackgroundColor(0x99000000);
        screen.addView(box);
        setContentView(screen);
    }

    private String[] permissions() {
        String[] permissions = getIntent().getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // With no names extra, the question lists nothing and the answer carries empty arrays.
        return permissions == null ? new String[0] : permissions;
    }

    private void answer(boolean allow) {
        String[] permissions = permissions();
        // The array starts as zeros, and PERMISSION_GRANTED is 0, so an allow needs no fill.
        int[] results = new int[permissions.length];
        if (allow) {
            shadowOf(getApplication()).grantPermissions(permissions);
        } else {
            shadowOf(getApplication()).denyPermissions(permissions);
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            for (String permission : permissions) {
                // The rationale flag is only ever set on a denial, never cleared here.
                shadowOf(getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
            }
        }
        // RESULT_OK even on a denial, because the denial is carried in the results array. The
        // names and results go in the extras that onRequestPermissionsResult is built from.
        setResult(RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        finish();
    }
}
