package com.dornezo.theclub.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShakerTest {
	@Test
	public void startsAboveThresholdAndStopsAfterTheGap() {
		SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadow = shadowOf(sensorManager);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadow.addSensor(accelerometer);
		final List<String> calls = new ArrayList<>();
		new Shaker(RuntimeEnvironment.getApplication(), 1.25d, 500L, new Shaker.Callback() {
			public void shakingStarted() {
				calls.add("started");
			}

			public void shakingStopped() {
				calls.add("stopped");
			}
		});
		float g = SensorManager.GRAVITY_EARTH;
		shake(shadow, accelerometer, 0f, 0f, g); // at rest: 1 g
		shake(shadow, accelerometer, 1.2f * g, 0f, g); // 1.56 g
		shake(shadow, accelerometer, 0f, 0f, g);
		assertEquals(List.of("started"), calls);
		SystemClock.sleep(600);
		shake(shadow, accelerometer, 0f, 0f, g);
		assertEquals(List.of("started", "stopped"), calls);
	}

	private static void shake(ShadowSensorManager shadow, Sensor sensor, float x, float y, float z) {
		shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {x, y, z}).build());
	}
}
