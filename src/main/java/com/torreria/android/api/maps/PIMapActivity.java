package com.torreria.android.api.maps;

import android.app.Activity;

/**
 * Base class of the activities that host a PIMapView.
 */
public class PIMapActivity extends Activity {
}
