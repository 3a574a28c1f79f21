package com.dornezo.theclub.widget;

import com.google.android.maps.GeoPoint;

import java.util.Comparator;

/**
 * A venue's point on the finder map with the venue's name, city/state and UUID. As a Comparator it
 * orders points by ascending longitude, the order the finder's visible-area scan relies on.
 */
public class VenueGeoPoint extends GeoPoint implements Comparator<VenueGeoPoint>
{
    private final String mVenueName;
    private final String mCityState;
    private final String mVenueUUID;
    private boolean mActive; // true once the point has an overlay item on the map
    
    
    public VenueGeoPoint(int latitudeE6, int longitudeE6, int venueTypeId, String venueName, String cityState, String venueUUID)
    {
        // venueTypeId is not kept: nothing reads it back.
        super(latitudeE6, longitudeE6);
        mVenueName = venueName;
        mCityState = cityState;
        mVenueUUID = venueUUID;
    }
    
    
    @Override
    public int compare(VenueGeoPoint a, VenueGeoPoint b)
    {
        return Integer.compare(a.getLongitudeE6(), b.getLongitudeE6());
    }
    
    
    public boolean getActive()
    {
        return mActive;
    }
    
    
    public void setActive(boolean active)
    {
        mActive = active;
    }
    
    
    public String getVenueName()
    {
        return mVenueName;
    }
    
    
    public String getCityState()
    {
        return mCityState;
    }
    
    
    public String getVenueUUID()
    {
        return mVenueUUID;
    }
}
