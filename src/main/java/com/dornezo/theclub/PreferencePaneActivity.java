/*
 * Builds the settings screen for the current venue, which shows four push-notification checkboxes,
 * one removable row per saved favorite, an About entry and, until the user has signed up, an email
 * sign-up entry. onCreate loads favorites and push options for the venue's UUID into fields that
 * the click listeners then change in memory, and onPause writes both back under the same UUID. The
 * favorite rows are stacked tiles whose top, middle, bottom or single backgrounds are set when
 * each row is built and set again after each removal, and the favorites header is shown only while
 * favorites exist.
 */
package com.dornezo.theclub;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dornezo.theclub.util.FavoriteHelper;
import com.dornezo.theclub.util.PIDataUtils;
import com.dornezo.theclub.util.PushOptionsHelper;
import com.dornezo.theclub.widget.StandardActivity;
import com.torreria.android.api.PIMapVenue;
import com.torreria.android.api.dao.PIMapPlaceDataCursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PreferencePaneActivity extends Activity {
	
	//Map Venue Object 
	private PIMapVenue mVenue;
	
	//Layouts
	private LinearLayout mFavoritesLayout;
	/**
	 * The About and email tiles are restyled together: when the email tile is hidden, the About
	 * tile is drawn as a single tile.
	 */
	private RelativeLayout mAboutTheClubRelativeLayout;
	private RelativeLayout mJoinOurEmailListRelativeLayout;
	
	//Favorites
    private HashMap<String, String> mFavorites;
    /**
     * Holds the same entries as mFavorites, ordered by the comparator built over mFavorites, so
     * the rows follow that order and not the hash order.
     */
    private TreeMap<String, String> mSortedFavorites;
    
    //Push Options
    private ArrayList<Boolean> mPushOptions;
    /**
     * The four checkboxes match, in order, indices 0 to 3 of mPushOptions.
     */
    private CheckBox mMallNewsToggleButton;
    private CheckBox mNewMallEventsToggleButton;
    private CheckBox mNewSaleAtFavoriteToggleButton;
    private CheckBox mNewEventAtFavoriteToggleButton;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// Set Content View and perform any other inflation project-wide
        StandardActivity.setContentView(this, R.layout.preference_pane, "Settings");
        
		// The venue's UUID keys both the favorites and the push options that are read here and
		// written in onPause, so the same venue must stay current for the whole visit.
		mVenue = TheClubApplication.getCurrentVenue();
		
		
        //Favorites
		mFavoritesLayout = (LinearLayout) findViewById(R.id.favorites);
		
		//Push Options Check Boxes
		mMallNewsToggleButton = (CheckBox) findViewById(R.id.mall_news_toggle_button);
		mNewMallEventsToggleButton = (CheckBox) findViewById(R.id.new_mall_events_toggle_button);
		mNewSaleAtFavoriteToggleButton = (CheckBox) findViewById(R.id.new_sale_at_favorite_toggle_button);
		mNewEventAtFavoriteToggleButton = (CheckBox) findViewById(R.id.new_event_at_favorite_toggle_button);
				
        //Get the layouts
        mAboutTheClubRelativeLayout = (RelativeLayout) findViewById(R.id.about_the_club_relative_layout);
        mJoinOurEmailListRelativeLayout = (RelativeLayout) findViewById(R.id.join_email_list_relative_layout);
        
        //Add Check box listeners
        mMallNewsToggleButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "Mall News Toggled", Toast.LENGTH_SHORT).show();
				// mPushOptions is read when the click happens, not when the listener is made, so
				// assigning it further down in onCreate still comes before any click can reach
				// here.
				PushOptionsHelper.togglePushOption(mPushOptions, 0);
			}
		});
        
        mNewMallEventsToggleButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "New Mall Events Toggled", Toast.LENGTH_SHORT).show();
				PushOptionsHelper.togglePushOption(mPushOptions, 1);
			}
		});
        
        mNewSaleAtFavoriteToggleButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "New Sales at Favorite Toggled", Toast.LENGTH_SHORT).show();
				PushOptionsHelper.togglePushOption(mPushOptions, 2);
			}
		});
        
        mNewEventAtFavoriteToggleButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "New Event at Favorite Toggled", Toast.LENGTH_SHORT).show();
				PushOptionsHelper.togglePushOption(mPushOptions, 3);
			}
		});
        
        //Favorites
        mFavorites = FavoriteHelper.readFavorites(getApplicationContext(), mVenue.getVenueUUID()); 
        
        //Push Options
        mPushOptions = PushOptionsHelper.readPushOptions(getApplicationContext(), mVenue.getVenueUUID());
        
        //Set Toggle Buttons To Saved States
        mMallNewsToggleButton.setChecked(mPushOptions.get(0));
        // readPushOptions must return at least four entries, or these get calls fail.
        mNewMallEventsToggleButton.setChecked(mPushOptions.get(1));
        mNewSaleAtFavoriteToggleButton.setChecked(mPushOptions.get(2));
        mNewEventAtFavoriteToggleButton.setChecked(mPushOptions.get(3));
        
        // The comparator gets the unsorted map so it can look up values while the TreeMap orders
        // the keys.
        FavoriteHelper.ValueComparator valueComparator = new FavoriteHelper.ValueComparator(mFavorites);
        
        mSortedFavorites = new TreeMap<String, String>(valueComparator);
        // Copies every favorite into the sorted map. If the comparator reports two keys as equal,
        // the TreeMap keeps only one of them.
        mSortedFavorites.putAll(mFavorites);
        
        // Copies the sorted entries into a list so the loop below can reach them by index.
        List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>(mSortedFavorites.entrySet());
        
        //Build a row for each favorite, last sorted entry first
        	PIMapPlaceDataCursor cursor = null;
        	// Runs from the last index down to 0, so the last sorted entry is added first and
        	// appears at the top. With three favorites, i runs 2, 1, 0. An empty favorites map
        	// skips the loop, so no row is built and the cursor stays null.
        	for (int i = mFavorites.size() - 1; i >= 0; i--) {
        		// Resolves the favorite's stored key to a place id within this venue, then uses
        		// that id to fetch the cursor for that place.
        		final long placeId = PIDataUtils.getPlaceId(mVenue, list.get(i).getKey());
        		// The cursor from the previous pass goes back in, so the helper can reuse it. Only
        		// the final cursor is closed, after the loop.
        		cursor = PIDataUtils.getPIMapPlaceDataCursorForPlace(mVenue, cursor, placeId);
            	
            	//Inflate the standard cell row layout...
        		final View favorite = View.inflate(getApplicationContext(), R.layout.settings_row_item_favorite, null);
        		// Uses the same index as the loop, so index 0, built last at the bottom, gets the
        		// bottom tile, and the highest index, built first, gets the top tile.
        		setFavoriteCellBackground(favorite, i);
            	
            	Drawable TMContestIcon = getResources().getDrawable(R.drawable.icon);
            	
            	ImageView mLogo = (ImageView) favorite.findViewById(R.id.icon);
            	TextView mTitle = (TextView) favorite.findViewById(R.id.title);
            	Button mRemoveFavorite = (Button) favorite.findViewById(R.id.removeButton);
            	
            	// Falls back to the app icon when the place has no logo bitmap.
            	Bitmap logoBitmap = cursor.getLogo(mVenue);
            	
	    		if (logoBitmap != null) {
	    			mLogo.setImageBitmap(logoBitmap);
	    		}
	    		else
	    		{
	    			mLogo.setBackgroundDrawable(TMContestIcon);
	    		}
	    		
	    		mTitle.setText(cursor.getName());
	    			    		
	    		// Copied into final locals so the remove button's listener can capture this row's
	    		// own place UUID and name.
	    		final String id = cursor.getUUID();
	    		final String name = cursor.getName();
	    		
	    		mRemoveFavorite.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Passes the row view itself, so exactly this row is detached from the
						// layout.
						removeFavorite(id, name, favorite);
					}
				});
	            
	    		mFavoritesLayout.addView(favorite);
        	}
        	// The null check covers the empty-favorites case, where no cursor was ever created.
        	if (cursor != null) {
        		cursor.close();
        	}
        
        //About the Club Button
        mAboutTheClubRelativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent aboutIntent = new Intent (getApplicationContext(), AboutActivity.class);
				startActivity(aboutIntent);
			}
		});
        
        //Remove the button if the user has already signed up
    	if (TheClubApplication.hasSignedUpForEmailNotifications()) {
        	// Once the user has signed up, the email tile is hidden and gets no click listener.
        	mJoinOurEmailListRelativeLayout.setVisibility(View.GONE);
			Drawable singleTile = getResources().getDrawable(R.drawable.table_single);
			mAboutTheClubRelativeLayout.setBackgroundDrawable(singleTile);
        } else {
        	mJoinOurEmailListRelativeLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					boolean fromSettings = true;
					// The boolean extra tells the sign-up screen that it was opened from settings.
					Intent aboutIntent = new Intent (getApplicationContext(), SignupActivity.class).putExtra("from settings", fromSettings);
					startActivity(aboutIntent);
				}
			});
        }
    	
    	// Runs after the rows are built, so the header reflects the loaded favorites count.
    	setFavoritesHeader();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Changes to favorites and push options live only in memory until this point. Saving in
		// onPause also persists them when the user just leaves the screen.
		super.onPause();
		
		//Write the favorites list to the user's phone
		FavoriteHelper.writeFavorites(getApplicationContext(), mFavorites, mVenue.getVenueUUID());
		
		//Write the push options to user's phone
		PushOptionsHelper.writePushOptions(getApplicationContext(), mPushOptions, mVenue.getVenueUUID());
	}
	
	/**
	 * Calls the helper with the in-memory map, the place's UUID and name, and the venue id, and
	 * removes the row view. It then restyles the remaining rows and the header, both of which read
	 * mFavorites.size() afterwards.
	 */
	private void removeFavorite(String id, String name, View favorite) {
		Toast.makeText(getApplicationContext(), name + " removed from Favorites", Toast.LENGTH_SHORT).show();
		FavoriteHelper.toggleFavorites(mFavorites, id, name, mVenue.getVenueId(), getApplicationContext());
		
		// Must happen before setFavoritesLayoutBackgrounds, which indexes the layout's children by
		// mFavorites.size().
		mFavoritesLayout.removeView(favorite);
		
		//set the favorites table view backgrounds
		setFavoritesLayoutBackgrounds();
		
		//set Faves Header view
		setFavoritesHeader();
	}
	
	/**
	 * Requires the layout to hold exactly mFavorites.size() rows. With three rows, child 0 gets
	 * the top tile, child 1 a middle tile, and the loop stops at i = 2, which gets the bottom
	 * tile. With two rows the loop never runs and child 1 gets the bottom tile. With zero rows
	 * nothing is changed.
	 */
	private void setFavoritesLayoutBackgrounds() {
		if (mFavorites.size() == 1) {
			View firstLayout	= mFavoritesLayout.getChildAt(0);
			Drawable singleTile = getResources().getDrawable(R.drawable.table_single);
			firstLayout.setBackgroundDrawable(singleTile);
		} else if (mFavorites.size() > 1) {
			View firstLayout	= mFavoritesLayout.getChildAt(0);
			View layout;
			
			Drawable topTile		= getResources().getDrawable(R.drawable.table_top);
			firstLayout.setBackgroundDrawable(topTile);
			
			int i;
			// Starts at 1 and stops before the last row, leaving i at size - 1 for the bottom
			// tile.
			for (i = 1; i < mFavorites.size()-1; i++) {
				layout = mFavoritesLayout.getChildAt(i);
    			Drawable middleTile 	= getResources().getDrawable(R.drawable.table_middle);
    			layout.setBackgroundDrawable(middleTile);
			}
			
			View lastLayout	= mFavoritesLayout.getChildAt(i);
			Drawable bottomTile		= getResources().getDrawable(R.drawable.table_bottom);
			lastLayout.setBackgroundDrawable(bottomTile);
		}
	}
	
	/**
	 * Chooses the tile by the index the row had when it was built. Index 0 alone gives a single
	 * tile, index 0 with others gives bottom, the highest index gives top, and anything between
	 * gives middle. For size 3 this yields 2 top, 1 middle, 0 bottom.
	 */
	private void setFavoriteCellBackground(View Favorite,int i) {
		if ( i == 0 && mFavorites.size() == 1) {
			Drawable singleTile = getResources().getDrawable(R.drawable.table_single);
			Favorite.setBackgroundDrawable(singleTile);
		} else if (i == 0 ) {
			Drawable bottomTile = getResources().getDrawable(R.drawable.table_bottom);
			Favorite.setBackgroundDrawable(bottomTile);
		}
		else if (i == mFavorites.size() - 1 ) {
			Drawable topTile = getResources().getDrawable(R.drawable.table_top);
			Favorite.setBackgroundDrawable(topTile);
		} else  {
			Drawable middleTile = getResources().getDrawable(R.drawable.table_middle);
			Favorite.setBackgroundDrawable(middleTile);
		} 
	}
	
	/**
	 * Looked up on each call, so it serves both the initial build and later removals.
	 */
	private void setFavoritesHeader() {
		TextView favHeader =(TextView) findViewById(R.id.favorites_header);
		
		if (mFavorites.size() > 0) {
			favHeader.setVisibility(View.VISIBLE);
		} else {
			favHeader.setVisibility(View.GONE);
		} 
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {	
		// Inflates this screen's own menu resource, and both items below must exist in it.
		// Returning true from a click handler marks the click as handled.
		getMenuInflater().inflate(R.menu.preference_pane, menu);

		MenuItem itemHome = menu.findItem(R.id.homeMenuItem);
		itemHome.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	
			@Override
			public boolean onMenuItemClick(MenuItem arg0) {
				
				Intent homeScreenIntent = new Intent(getApplicationContext(), VenueOverviewActivity.class);
				startActivity(homeScreenIntent);
				return true;
			}
		});	
		
		MenuItem itemShare = menu.findItem(R.id.shareMenuItem);
		itemShare.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem arg0) {
				String share = "I'm using The Club for Android!";
				
				// A plain-text ACTION_SEND inside a chooser lets the user pick any app that can
				// share text.
				Intent fbshare = new Intent(Intent.ACTION_SEND);
				fbshare.setType("text/plain");
				fbshare.putExtra(Intent.EXTRA_SUBJECT, String.format(share));
				fbshare.putExtra(Intent.EXTRA_TEXT, "Check it out on Facebook!!: http://www.facebook.com/apps/application.php?id=YOUR_FACEBOOK_APP_ID&sk=wall&filter=2");
				startActivity(Intent.createChooser(fbshare, "Share with..."));
				
				return true;
			}
		});

		return true;
	}
	
}
