package com.dornezo.theclub;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.junit.Assert.*;
@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test public void runs() {
		assertEquals("com.dornezo.theclub", RuntimeEnvironment.getApplication().getPackageName());
		assertNotNull(RuntimeEnvironment.getApplication().getResources().getDrawable(com.zentario.jibestreamandroidlibrary.R.drawable.js));
	}
}
