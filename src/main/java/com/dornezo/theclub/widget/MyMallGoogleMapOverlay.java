/*
 * Keeps the same item list and UUID-to-index bookkeeping as GoogleMapOverlay, and can also open an
 * external map at fixed coordinates. When built with a Context and coordinates, each ACTION_DOWN
 * delivered to the overlay starts an ACTION_VIEW intent for a geo: URI. The one-argument
 * constructor leaves the context null, so touches only pass through to the base class.
 */
package com.dornezo.theclub.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MotionEvent;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyMallGoogleMapOverlay extends ItemizedOverlay<GoogleOverlayItem>
{
    final private ArrayList<GoogleOverlayItem> mOverlays = new ArrayList<GoogleOverlayItem>();
    final private Map<String, Integer> mOverlaysCodeMap = new HashMap<String, Integer>();
    /**
     * The coordinates are kept as strings and pasted into the geo: URI unchanged; they are empty
     * when the overlay is built without a context.
     */
    private String mLatitude;
    private String mLongitude;
    /**
     * Stays null with the one-argument constructor, which turns off the map launch in
     * onTouchEvent.
     */
    private Context mContext;
    

    public MyMallGoogleMapOverlay(Drawable defaultMarker)
    {
        super(boundCenterBottom(defaultMarker));
        
        mLatitude = "";
        mLongitude =  "";
    }

    // used for open google maps on tap 
    public MyMallGoogleMapOverlay(Drawable defaultMarker, Context context, String latitude, String longitude)
    {
        super(boundCenterBottom(defaultMarker));
        
        mLatitude = latitude;
        mLongitude = longitude;
        mContext = context;
    }
    
    
    @Override
    protected GoogleOverlayItem createItem(int i)
    {
        return mOverlays.get(i);
    }

    
    public void addOverlay(GoogleOverlayItem overlay)
    {              
        String venueUUID = overlay.getVenueUUID();

        mOverlays.add(overlay);
        // A duplicate UUID leaves both items in the list, and the map points at the later one.
        mOverlaysCodeMap.put(venueUUID, mOverlays.size()-1);
    }
    
    
    public void populateOverlays()
    {
        populate();
    }


    public void clear()
    {
        mOverlays.clear();
        mOverlaysCodeMap.clear();
    }
    

    public int size()
    {
        return mOverlays.size();
    }
    
    
    public GoogleOverlayItem getItem(String venueUUID)
    {
        // An unknown UUID unboxes null into int and throws NullPointerException.
        int index = mOverlaysCodeMap.get(venueUUID);
        return mOverlays.get(index);
    }
    
    
    public boolean containsVenueUUID(String venueUUID)
    {
        return mOverlaysCodeMap.containsKey(venueUUID);
    }

    
    @Override
    public boolean onTouchEvent(MotionEvent event, MapView mapView)
    {       
        if (event.getAction() == MotionEvent.ACTION_DOWN && mContext != null)
        {
            // Latitude "12.5" and longitude "-3.25" give geo:12.5,-3.25?z=15, which asks for zoom
            // 15.
            String uriBegin = "geo:" + mLatitude + "," + mLongitude + "?z=15"; 
            Uri geoLocation = Uri.parse(uriBegin); 

            Intent mapCall = new Intent(android.content.Intent.ACTION_VIEW, geoLocation); 
            mContext.startActivity(mapCall); 
        }
        
        
        // The base class still receives the event after the launch, so the overlay's normal
        // handling also runs.
        return super.onTouchEvent(event, mapView);
    }   
}
