/*
 * Fills the standard About screen with a single text: the app's label, read through the package
 * manager, then on a new line "Version" and the label PIBuild gives.
 */
package com.dornezo.theclub;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.dornezo.theclub.widget.StandardActivity;

/**
 * About the app, opened from the settings: its name and version.
 */
public class AboutActivity extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        StandardActivity.setContentView(this, R.layout.about, "About");
        TextView aboutView = (TextView)this.findViewById(R.id.about_text);
        aboutView.setText(getApplicationInfo().loadLabel(getPackageManager()) + "\nVersion " + PIBuild.getAppVersionLabel(this));
    }
}
