/*
 * Groups public references to the text, image and container views of one row, which callers fill
 * in and read directly.
 */
package com.dornezo.theclub.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder{
	public TextView name;
	public TextView summary;
	public TextView summary2;
	public TextView header;
	public TextView dateRange;
	public TextView rightMonth;
	public TextView leftMonth;
	public ImageView image;
	public View view; // row view (container)
}
