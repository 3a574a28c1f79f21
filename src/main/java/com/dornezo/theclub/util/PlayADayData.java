package com.dornezo.theclub.util;

import java.io.Serializable;
import java.util.Date;

/**
 * The outcome of today's Play-A-Day game: when it was played, whether the play was valid and won,
 * and the ticket image. TheClubApplication keeps it across restarts.
 */
public class PlayADayData implements Serializable {
	private static final long serialVersionUID = 1L;

	private Date mDate;
	private boolean mValid;
	private boolean mWon;
	private String mImageUrl;

	public Date getDate() {
		return mDate;
	}

	public void setDate(Date date) {
		mDate = date;
	}

	public boolean isValid() {
		return mValid;
	}

	public void setValid(boolean valid) {
		mValid = valid;
	}

	public boolean isWon() {
		return mWon;
	}

	public void setWon(boolean won) {
		mWon = won;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		mImageUrl = imageUrl;
	}
}
