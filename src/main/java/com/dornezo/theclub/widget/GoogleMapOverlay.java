/*
 * Keeps map overlay items in a list and also maps each venue UUID to its list index, so an item
 * can be fetched by position for drawing or by venue. Items added with addOverlay reach the
 * overlay only after populateOverlays calls populate(), which calls createItem for each index.
 */
package com.dornezo.theclub.widget;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class GoogleMapOverlay extends ItemizedOverlay<GoogleOverlayItem>
{
    final private ArrayList<GoogleOverlayItem> mOverlays = new ArrayList<GoogleOverlayItem>();
    /**
     * Maps a venue UUID to its index in mOverlays. With a duplicate UUID both items stay in the
     * list, but the map points only at the later one.
     */
    final private Map<String, Integer> mOverlaysCodeMap = new HashMap<String, Integer>();
    

    public GoogleMapOverlay(Drawable defaultMarker)
    {
        // ItemizedOverlay's boundCenterBottom sets the default marker's bounds so that its bottom
        // centre sits on each item's point.
        super(boundCenterBottom(defaultMarker));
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
        // The index is size-1 right after the add, so the third item added gets index 2.
        mOverlaysCodeMap.put(venueUUID, mOverlays.size()-1);
    }
    
    
    public void populateOverlays()
    {
        populate();
    }


    public void clear()
    {
        // The overlay keeps the item count from the last populate() until populateOverlays runs
        // again.
        mOverlays.clear();
        mOverlaysCodeMap.clear();
    }
    

    public int size()
    {
        return mOverlays.size();
    }
    
    
    public GoogleOverlayItem getItem(String venueUUID)
    {
        // An unknown UUID makes get return null, and unboxing it into int throws
        // NullPointerException, so callers check containsVenueUUID first.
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
        return super.onTouchEvent(event, mapView);
    }

    
}
