package com.dornezo.theclub.util;

/**
 * A thread that can be asked to stop: requestCancel() marks it canceled (run() polls hasCanceled())
 * and calls onRequestCancel(), where a subclass wakes up whatever it waits on.
 */
public abstract class CancelableThread extends Thread {
	private volatile boolean mCanceled;

	public boolean hasCanceled() {
		return mCanceled;
	}

	public void requestCancel() {
		mCanceled = true;
		onRequestCancel();
	}

	protected void onRequestCancel() {
	}
}
