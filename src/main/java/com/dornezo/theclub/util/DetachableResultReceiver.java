package com.dornezo.theclub.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * A ResultReceiver that hands results on to a Receiver which can be attached and detached (an
 * activity detaches itself when it goes away); results that arrive while none is attached are dropped.
 */
public class DetachableResultReceiver extends ResultReceiver {
	private Receiver mReceiver;

	public DetachableResultReceiver(Handler handler) {
		super(handler);
	}

	public void setReceiver(Receiver receiver) {
		mReceiver = receiver;
	}

	public void clearReceiver() {
		mReceiver = null;
	}

	public interface Receiver {
		public void onReceiveResult(int resultCode, Bundle resultData);
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		Receiver receiver = mReceiver;
		if (receiver != null) {
			receiver.onReceiveResult(resultCode, resultData);
		}
	}
}
