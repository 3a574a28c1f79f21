/*
 * Shows the details of one promotion (title, image, description, date range and linked place) from
 * data carried in the launching intent. The data comes either as an eight-item string list inside
 * a bundle, when opened from a store detail, or as separate extras, and setPromoInfo copies it
 * into fields before the layout is set, because the page header depends on the promotion type.
 * Event and Sale views are recorded as touchstream entries, and a map box, shown only when the
 * place UUID resolves to a venue place, opens the venue map once per resume and closes this
 * screen.
 */
package com.dornezo.theclub;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornezo.theclub.touchstream.PI;
import com.dornezo.theclub.touchstream.PIProvider;
import com.dornezo.theclub.util.DateUtils;
import com.dornezo.theclub.util.ImageUtils;
import com.dornezo.theclub.widget.StandardActivity;
import com.torreria.android.api.PIMapVenue;
import com.torreria.android.api.dao.PIMapPlaceDataCursor;

import java.util.ArrayList;

public class PromoDetailActivity extends Activity {
	
	//Map Venue Object
	private PIMapVenue mVenue;
	
	//Place Name
	private String mPlaceName;
	
	/**
	 * Filled only by setPromoInfo. Each stays null when the source intent lacks it.
	 */
	private String mStartDate;
	private String mEndDate;
	private String mPlaceUUID;
	private String mPromoTitle;
	private String mPromoType;
	private String mImageURL;
	private String mPromoDescription;
	
	/**
	 * Blocks repeated taps on the map box from starting the map more than once. onResume clears
	 * it.
	 */
	private boolean mMapBoxClicked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		


		//Get the Venue !
		mVenue = TheClubApplication.getCurrentVenue();
		
        Intent intent = getIntent();
        
        // Defaults to -1 when the extra is missing, and that value is then recorded as the string
        // "-1".
        long promo_id = intent.getLongExtra("promotion_id", -1);

        boolean promoFromStoreDetail = intent.getBooleanExtra("promo_from_store_detail", false);
        
        // Must run before getPageHeader, which reads mPromoType.
        setPromoInfo (promoFromStoreDetail, intent);

        // mPromoType must be non-null here, since getPageHeader calls equals on it. Any type other
        // than Sale or Event yields null, and the title becomes "At " plus the venue name.
        String pageHeader = getPageHeader(mPromoType);
        
        StandardActivity.setContentView(this, R.layout.eventdetail, 
        		(pageHeader == null)
        			?  String.format("At %s", mVenue.getVenueName()) : pageHeader);
       
        TextView tv = (TextView) findViewById(R.id.title);
        tv.setText(mPromoTitle);
        Bitmap logo = null;
        
        // The image arrives as raw bytes in a nested bundle. A missing bundle or byte array leads
        // to the app icon.
        Bundle image_bundle = intent.getBundleExtra("image_byte_array_bundle");
        
        if (image_bundle != null) {
            byte[] bArray = image_bundle.getByteArray("image_byte_array");
            if (bArray != null) {
                logo = ImageUtils.byteArrayToBitmap(bArray);
            }
        }
        
        //Store image if there is one or a standard icon if there isn't
        if (logo == null) {
            logo = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
        }
        
        ImageView imgView = (ImageView) findViewById(R.id.logo);
        imgView.setImageBitmap(logo);
        
        String info = mPromoDescription;
        // A null or empty description hides the whole info box instead of showing an empty one.
        if (info != null && info.length() > 0) {
            TextView container = (TextView) findViewById(R.id.info);
            container.setText(info);
        } else {
            View box = findViewById(R.id.infobox);
            box.setVisibility(View.GONE);
        }
        
        // Process the Date information
        String startDate, endDate, sMonth, eMonth;
        
        // Empty defaults keep the format below free of the text "null" when a date is missing.
        startDate = "";
        endDate = "";
        sMonth = "";
        eMonth = "";
        
        if (mStartDate != null) {
            sMonth = DateUtils.getMonthForDeals(mStartDate);
            startDate = DateUtils.getDayForDeals(mStartDate);
        }
        
        if (mEndDate != null) {
            eMonth = DateUtils.getMonthForDeals(mEndDate);
            endDate = DateUtils.getDayForDeals(mEndDate);
        }
        
        TextView dates = (TextView) findViewById(R.id.dates);
        // Month and day pairs joined by a dash. With both dates missing, the text is two spaces, a
        // dash and two spaces.
        dates.setText(String.format("%s %s - %s %s", sMonth, startDate, eMonth, endDate));
        
        // Only Event and Sale types are recorded, under different touchstream types. Other types
        // record nothing.
        if (mPromoType.equals("Event")) {
        	PI.addTouchStreamData(	getApplicationContext(), 
        							PIProvider.getSessionId(), 
        							String.valueOf(promo_id),
	   		 						mVenue.getVenueId(),
        							System.currentTimeMillis(), 
        							PI.TouchstreamType.SHOW_EVENT_DETAIL);
        } else if (mPromoType.equals("Sale")) {
        	PI.addTouchStreamData(	getApplicationContext(), 
        							PIProvider.getSessionId(), 
        							String.valueOf(promo_id),
	   		 						mVenue.getVenueId(),
        							System.currentTimeMillis(), 
        							PI.TouchstreamType.SHOW_PROMO_DETAIL);
        }
        
        /***************************
         * "View on Map" functionality 
         *************************/
        PIMapPlaceDataCursor relatedPlaceDataCursor = mVenue.getMapPlaceForUUID(mPlaceUUID);
        // The place UUID is resolved against the venue, and a null result hides the map box.
        View mapContainer = findViewById(R.id.mapbox);
        if (relatedPlaceDataCursor != null) {
        	//There is a related place!  Create an intent for the Map View
        	final long placeId = mVenue.getMapPlaceForUUID(mPlaceUUID).getId();
            TextView linked = (TextView) findViewById(R.id.map);
            linked.setText(mPlaceName);
            
            //Set the map view!
            mapContainer.setOnClickListener(new View.OnClickListener() {
    			
    			public void onClick(View v) {
    				// The flag is set before the activity starts, so a second tap arriving before
    				// onResume does nothing.
    				if(!mMapBoxClicked)	{	
    					mMapBoxClicked = true;
    					Intent intent = new Intent(getApplicationContext(), VenueMapActivity.class);
    					intent.putExtra("place_uuid", mPlaceUUID);
    					intent.putExtra("place_has_promo", true);

    					intent.putExtra("place_id", placeId);
    					startActivity(intent);
    					
    	    	    	// Finishing removes this detail screen from the back stack once the map
    	    	    	// opens.
    	    	    	finish();
    				}
    			}
    		});
        } else {
            mapContainer.setVisibility(View.GONE);
        }
        /***************************
         * End "view on map" stuff
         *************************/
	}
	
	 @Override
	 protected void onResume() {
		 super.onResume();
		 // Cleared here so the map box works again when the user comes back to this screen.
		 mMapBoxClicked = false;
	 }
	
	/**
	 * Reads from the store-detail bundle or from individual extras, chosen by fromStoreDetail.
	 */
	private void setPromoInfo(boolean fromStoreDetail, Intent intent) {
		if (fromStoreDetail) {
			ArrayList<String> eventInfo = null;
            // The event bundle wins when present. The sale bundle is only checked when it is
            // absent.
            Bundle eventBundle = intent.getBundleExtra("event_bundle");
            if (eventBundle != null) {
            	eventInfo = eventBundle.getStringArrayList("event_info");
            } else {
                Bundle saleBundle = intent.getBundleExtra("sale_bundle");
                if (saleBundle != null) {
                	eventInfo = saleBundle.getStringArrayList("sale_info");
                }
            }
            // With neither bundle, or no list inside one, every field stays null.
            if (eventInfo != null) {
	            	
            	// The list's positions are fixed: 0 UUID, 1 title, 2 start, 3 end, 4 place name, 5
            	// type, 6 image URL, 7 description. It needs at least eight entries.
            	mPlaceUUID = eventInfo.get(0);
            	mPromoTitle = eventInfo.get(1);
            	mStartDate = eventInfo.get(2);
            	mEndDate = eventInfo.get(3);
            	mPlaceName = eventInfo.get(4);
            	mPromoType = eventInfo.get(5); 
            	mImageURL = eventInfo.get(6);
            	mPromoDescription = eventInfo.get(7);
            }
		}
		else {
        	// Each missing extra leaves its field null.
        	mPlaceUUID = intent.getStringExtra("place_uuid");
        	mPromoTitle = intent.getStringExtra("promotion_title");
        	mStartDate = intent.getStringExtra("promotion_start_date");
        	mEndDate = intent.getStringExtra("promotion_end_date");
        	mPlaceName = intent.getStringExtra("place_name");
        	mPromoType = intent.getStringExtra("promotion_type"); 
        	mImageURL = intent.getStringExtra("promotion_display_image");
        	mPromoDescription = intent.getStringExtra("promotion_description");
		}
	}
	
	/**
	 * Maps codes 1 to 4 to header words. Any other code returns null.
	 */
	private String getPageHeader(int promoType) {
		String header = null;
		switch(promoType) {
			case 1:
				header = "Event";
				break;
			case 2:
				header = "Sale";
				break;
			case 3:
				header = "Application";
				break;
			case 4:
				header = "Information";
				break;
		}
		
		return header;
	}
	
	/**
	 * Only Sale and Event produce a header. Anything else returns null, which the caller replaces
	 * with the venue-name title.
	 */
	private String getPageHeader(String promoType) {
		String header = null;
		if (promoType.equals("Sale")) {
			header = "Sale";
		} else if (promoType.equals("Event")) {
			header = "Event";
		}
		
		return header;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {	
		getMenuInflater().inflate(R.menu.global, menu);

		MenuItem itemHome = menu.findItem(R.id.homeMenuItem);
		itemHome.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	
			@Override
			public boolean onMenuItemClick(MenuItem arg0) {
				
				Intent homeScreenIntent = new Intent(getApplicationContext(), VenueOverviewActivity.class);
				startActivity(homeScreenIntent);
				
    	    	// Finishing after the launch removes this detail screen from the back stack.
    	    	finish();
				
				return true;
			}
		});
		
		MenuItem itemShare = menu.findItem(R.id.shareMenuItem);
		itemShare.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem arg0) {
				String share = "I'm using The Club for Android!";
				
				Intent fbshare = new Intent(Intent.ACTION_SEND);
				fbshare.setType("text/plain");
				fbshare.putExtra(Intent.EXTRA_SUBJECT, String.format(share));
				fbshare.putExtra(Intent.EXTRA_TEXT, "Check it out on Facebook!!: http://www.facebook.com/apps/application.php?id=YOUR_FACEBOOK_APP_ID&sk=wall&filter=2");
				startActivity(Intent.createChooser(fbshare, "Share with..."));
				
				return true;
			}
		});
		
		MenuItem itemPreferences = menu.findItem(R.id.preferencesMenuItem);
		itemPreferences.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	
			@Override
			public boolean onMenuItemClick(MenuItem arg0) {
				Intent preferencesIntent = new Intent(getApplicationContext(), PreferencePaneActivity.class);
				startActivity(preferencesIntent);
				
    	    	// Like the home item, it ends this screen once the settings screen is launched.
    	    	finish();
				
				return true;
			}
		});

		return true;
	}

}
