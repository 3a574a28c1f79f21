/*
 * Fills a theater, with its screenings grouped by day, from a JSON string. loadJson reads the
 * "theater" object's fields, takes the keys of its "screenings" object as day names, sorts them,
 * and turns each day's array of movie objects into Movie entries in a DailyScreening tagged with
 * that key. Days are appended to the screenings list, so a second call adds to earlier days
 * instead of replacing them.
 */
package com.dornezo.theclub.domain;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Theater {

	private int id;
	private String name;
	private String phone;
	private int numScreens;
	/**
	 * The no-argument constructor creates this list; loadJson needs it non-null, so an instance
	 * built with the other constructor must get a non-null list.
	 */
	private ArrayList<DailyScreening> screenings;
	
	public Theater(){
		screenings = new ArrayList<DailyScreening>();
	}
	
	public Theater(int id, String name, String phone, int numScreens, ArrayList<DailyScreening> screenings) {
		this.id = id;
		this.name = name;
		this.phone = phone;
		this.numScreens = numScreens;
		this.screenings = screenings;
	}	
	
	/**
	 * Any missing key or wrong type throws JSONException partway through, leaving this object
	 * partly filled. It returns this, so a call such as new Theater().loadJson(s) gives the filled
	 * theater.
	 */
	public Theater loadJson(String json) throws JSONException {
		JSONObject jsonTheatre = new JSONObject(json);
		jsonTheatre = jsonTheatre.getJSONObject("theater");
		
		this.id = jsonTheatre.getInt("theaterId");
		this.name = jsonTheatre.getString("theaterName");
		this.phone = jsonTheatre.getString("movieline");
		this.numScreens = jsonTheatre.getInt("numScreens");
		
		JSONObject screeningsObj = jsonTheatre.getJSONObject("screenings");
		JSONArray days = screeningsObj.names();
		// names() returns null for an empty object; an empty array makes the day loop run zero
		// times.
		if(days == null){
			days = new JSONArray();
		}
		
		//I have to parse it first into an array 
		//so I can get them back in chronological order

		days = getSortedDays(days);
		
		for(int j=0; j<days.length(); j++){
			JSONArray screeningDayArray = screeningsObj.getJSONArray(days.getString(j));
			DailyScreening screeningDay = new DailyScreening();
			
			for(int i=0; i<screeningDayArray.length(); i++){
				Movie movie = new Movie();
				// The cast needs each element to be a JSON object; any other value throws
				// ClassCastException.
				JSONObject jsonMovie = (JSONObject)screeningDayArray.get(i);
				movie.setId(jsonMovie.getInt("id"));
				movie.setTitle(jsonMovie.getString("title"));
				movie.setGenre(jsonMovie.getString("genre"));
				movie.setPhotoUrl(jsonMovie.getString("photo"));
				movie.setRating(jsonMovie.getString("rating"));
				movie.setRunningTime(jsonMovie.getString("runningTime"));
				ArrayList<String> showings = new ArrayList<String>();
				JSONArray jsonShowings = jsonMovie.getJSONArray("showings");
				for(int k=0; k<jsonShowings.length(); k++){
					showings.add(jsonShowings.getString(k));
				}
				movie.setShowings(showings);
				screeningDay.add(movie);
			}
			
			// The date is the raw key from the "screenings" object, stored unchanged.
			screeningDay.setDate(days.getString(j));
			screenings.add(screeningDay);
		}

		return this;
	}
	
	
	/**
	 * Sorts by string order: keys "b", "c", "a" come back as "a", "b", "c". This matches
	 * chronological order only when the keys are fixed-width, year-first strings.
	 */
	private JSONArray getSortedDays(JSONArray days) throws JSONException {

		JSONArray sortedDays = new JSONArray();
		String[] sortedArray = new String[days.length()];
		
		for(int i=0; i<days.length(); i++){
			sortedArray[i] = days.getString(i);
		}
		
		Arrays.sort(sortedArray);
		
		for(int i=0; i<days.length(); i++){
			sortedDays.put(sortedArray[i]);
		}
		
		return sortedDays;
	}

	public int getId() {
		return id;
	}


	public void setId(int id) {
		this.id = id;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public String getPhone() {
		return phone;
	}


	public void setPhone(String phone) {
		this.phone = phone;
	}


	public int getNumScreens() {
		return numScreens;
	}


	public void setNumScreens(int numScreens) {
		this.numScreens = numScreens;
	}


	public ArrayList<DailyScreening> getScreenings() {
		return screenings;
	}


	public void setScreenings(ArrayList<DailyScreening> screenings) {
		this.screenings = screenings;
	}
	
}
