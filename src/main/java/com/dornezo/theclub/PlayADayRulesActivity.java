/*
 * Shows the rules text passed in the com.dornezo.theclub.rules extra, parsed as HTML by
 * Html.fromHtml, in a screen titled Rules set up through StandardActivity's layout helper.
 */
package com.dornezo.theclub;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.dornezo.theclub.widget.StandardActivity;

public class PlayADayRulesActivity extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        StandardActivity.setContentView(this, R.layout.rules, "Rules");
        final String rules = this.getIntent().getStringExtra("com.dornezo.theclub.rules");
        TextView rulesView = (TextView)this.findViewById(R.id.rules_text);
        rulesView.setText(Html.fromHtml(rules));
    }
}
