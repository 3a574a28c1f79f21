package com.dornezo.theclub.domain;

import java.util.ArrayList;

/**
 * The movies a theater shows on one day; the date is the day key of the movie-times reply.
 */
public class DailyScreening {

	private String date;
	private ArrayList<Movie> movies = new ArrayList<Movie>();

	public void add(Movie movie) {
		movies.add(movie);
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public ArrayList<Movie> getMovies() {
		return movies;
	}
}
