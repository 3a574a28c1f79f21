/*
 * Reads the app's version name and debuggable flag from PackageManager once and caches them in
 * static fields for later calls.
 */
package com.dornezo.theclub;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PIBuild {
	static private boolean sBuildInfoCollected = false;
	static private String sAppVersionLabel;
	static private String sBaseVersionName;
	static private final int BUILD_NUMBER = 0;
	
	static private boolean sIsDebuggable;

	/**
	 * The lookup repeats until it first succeeds; a NameNotFoundException is rethrown unchecked
	 * and leaves sBuildInfoCollected false, so the next call tries again.
	 */
	static private void ensureBuildInfo(Context context) {
		if (!sBuildInfoCollected) {
			try {
				final PackageManager pm = context.getPackageManager();
				final PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
				sBaseVersionName = pi.versionName;
				final ApplicationInfo ai = pi.applicationInfo;
				sIsDebuggable = (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
				sBuildInfoCollected = true;
			} catch (PackageManager.NameNotFoundException e) {
				throw new RuntimeException(e);
			}
		}
	}
	
	static public boolean isDebuggable(Context context) {
		ensureBuildInfo(context);
		return sIsDebuggable;
	}

	/**
	 * Get the application version label, using the Android system.
	 * The label is the package's version name and is cached after the first call.
	 */
	static public String getAppVersionLabel(Context context) {
		ensureBuildInfo(context);
		// The label is built on the first call only; the "" + concatenation turns a null
		// versionName into the text "null".
		if (sAppVersionLabel == null) {
			String label = sBaseVersionName;
			isDebuggable(context);
			sAppVersionLabel = "" + label;
		}
		return sAppVersionLabel;
	}

}
