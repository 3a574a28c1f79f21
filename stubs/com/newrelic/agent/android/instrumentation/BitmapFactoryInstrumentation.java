// Stand-in for the New Relic agent's instrumentation wrapper of BitmapFactory (no registry serves the agent):
// each call hands on to BitmapFactory.
package com.newrelic.agent.android.instrumentation;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapFactoryInstrumentation {
	public static Bitmap decodeResource(Resources res, int id, BitmapFactory.Options opts) {
		return BitmapFactory.decodeResource(res, id, opts);
	}

	public static Bitmap decodeByteArray(byte[] data, int offset, int length) {
		return BitmapFactory.decodeByteArray(data, offset, length);
	}
}
