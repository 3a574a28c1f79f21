/*
 * Gives an activity a custom window title bar. The static helpers first request the custom-title
 * window feature, then set the content layout. If the feature was granted, they install one of
 * several title layouts, chosen by the title text or by the search variant. The left and right
 * button getters look up views by id, so they only work after a title layout is installed.
 */
package com.dornezo.theclub.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dornezo.theclub.R;

public class StandardActivity extends Activity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	/**
	 * Picks the title layout by exact, case-sensitive text: "Home" gets the image bar, "Directory"
	 * the sort bar, "Map" the map bar, and anything else, such as "home", the plain text bar.
	 */
	public static void setContentView(Activity activity, int layout, String titlebartext) {
		// Android rejects window feature requests once content has been added, so this request
		// must come before setContentView.
		boolean supported = StandardActivity.customTitleBarSupported(activity);
	
		activity.setContentView (layout);
		
		// If the feature was refused, the layout shows with no custom title and no title text.
		if (supported) {
			
			if("Home".equals(titlebartext))
				StandardActivity.setCustomImageTitleBar(activity, titlebartext);
			else if("Directory".equals(titlebartext))
				StandardActivity.setCustomSortTitleBar(activity, titlebartext);
			else if("Map".equals(titlebartext))
				StandardActivity.setCustomImageButtonsTitleBar(activity, titlebartext);
			else{
			StandardActivity.setCustomTitleBar(activity, titlebartext);
			}
		}
	}
	
	/**
	 * Same order as setContentView, but it always uses the search title layout and sets no text.
	 */
	public static void setContentViewForSearchBar(Activity activity, int layout) {
		boolean supported = StandardActivity.customTitleBarSupported(activity);
		
		activity.setContentView (layout);
		
		if (supported) {
			StandardActivity.setCustomSearchTitleBar(activity);
		}
	}
	
	public static boolean customTitleBarSupported(Activity activity) {
		return activity.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	}
	
	
	public static void setCustomTitleBar(Activity activity, String titlebartext) {
		// The title views can only be found through the activity after this layout is installed,
		// so the lookup below depends on this line.
		activity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		TextView tv = (TextView) activity.findViewById (R.id.titlebar_title);
		tv.setText(titlebartext);
	}

	
	/**
	 * Each side has one id for both getters, so the caller must use the Button or ImageButton
	 * getter that matches the installed layout, or the cast fails.
	 */
	public static Button getCustomTitleLeftButton(Activity activity) {
		return (Button) activity.findViewById(R.id.titlebar_left_button);
	}
	
	public static ImageButton getCustomTitleLeftImageButton(Activity activity) {
		return (ImageButton) activity.findViewById(R.id.titlebar_left_button);
	}
	
	public static void setCustomSearchTitleBar(Activity activity) {
		activity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlesearchbar);
	}


	public static Button getCustomTitleRightButton(Activity activity) {
		return (Button) activity.findViewById(R.id.titlebar_right_button);
	}
	
	public static ImageButton getCustomTitleRightImageButton(Activity activity) {
		return (ImageButton) activity.findViewById(R.id.titlebar_right_button);
	}
	
	/**
	 * The text argument is unused, so this bar shows no title text.
	 */
	public static void setCustomSortTitleBar(Activity activity, String titlebartext) {
		activity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlesortbar);
	}
	
	public static void setCustomImageTitleBar(Activity activity, String titlebartext) {
		activity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titleimagebar);
		
	}
	
	/**
	 * Sets the text like the plain bar, so this layout must also contain a titlebar_title view.
	 */
	public static void setCustomImageButtonsTitleBar(Activity activity, String titlebartext) {
		activity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_mapview);
	
		TextView tv = (TextView) activity.findViewById (R.id.titlebar_title);
		tv.setText(titlebartext);
	}
	
}
