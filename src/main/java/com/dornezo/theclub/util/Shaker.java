package com.dornezo.theclub.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Tells a Callback when the phone starts being shaken (the accelerometer reads more than threshold
 * times gravity) and when it stops (no such reading for gap milliseconds).
 */
public class Shaker implements SensorEventListener {
	private final double mThreshold;
	private final long mGap;
	private final Callback mCallback;
	private final SensorManager mSensorManager;
	private long mLastShakeTimestamp = 0L;

	public Shaker(Context context, double threshold, long gap, Callback callback) {
		mThreshold = threshold;
		mGap = gap;
		mCallback = callback;
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer != null) {
			mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
		}
	}

	/** Stops listening to the accelerometer; the screen that made this Shaker calls it when it is destroyed. */
	public void close() {
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		double netForce = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
		long now = SystemClock.uptimeMillis();
		if (netForce > mThreshold) {
			if (mLastShakeTimestamp == 0L) {
				mCallback.shakingStarted();
			}
			mLastShakeTimestamp = now;
		} else if (mLastShakeTimestamp > 0L && now - mLastShakeTimestamp > mGap) {
			mLastShakeTimestamp = 0L;
			mCallback.shakingStopped();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface Callback {
		public void shakingStarted();

		public void shakingStopped();
	}
}
