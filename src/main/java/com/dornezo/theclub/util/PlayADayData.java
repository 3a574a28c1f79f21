package com.dornezo.theclub.util;

import java.io.Serializable;
import java.util.Date;

/**
 * The outcome of today's Play-A-Day game: when it was played, whether the play was valid and won,
 * the ticket image and the game session (to redeem a win). TheClubApplication keeps it across restarts.
 */
public class PlayADayData implements Serializable {
	private static final long serialVersionUID = 1L;

	private Date mDate;
	private boolean mValid;
	private boolean mWon;
	private String mImageUrl;
	private String mSessionId;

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

	public String getSessionId() {
		return mSessionId;
	}

	public void setSessionId(String sessionId) {
		mSessionId = sessionId;
	}
}
