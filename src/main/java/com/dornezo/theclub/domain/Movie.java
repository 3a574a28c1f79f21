/*
 * Holds one movie's details as plain fields set one at a time; the id and genre can be set but are
 * never read back here.
 */
package com.dornezo.theclub.domain;

import java.util.ArrayList;

/**
 * A movie of one day's screenings, filled by Theater.loadJson. Showings are "HH:MM" times.
 */
public class Movie {

	private int id;
	private String title;
	private String genre;
	private String photoUrl;
	private String rating;
	private String runningTime;
	/**
	 * Null until setShowings runs; the setter keeps the caller's list itself, so later changes to
	 * it show through getShowings.
	 */
	private ArrayList<String> showings;

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public String getRunningTime() {
		return runningTime;
	}

	public void setRunningTime(String runningTime) {
		this.runningTime = runningTime;
	}

	public ArrayList<String> getShowings() {
		return showings;
	}

	public void setShowings(ArrayList<String> showings) {
		this.showings = showings;
	}
}
