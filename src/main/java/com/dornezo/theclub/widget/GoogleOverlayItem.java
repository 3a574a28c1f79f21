/*
 * A map overlay item tied to one venue UUID, whose markers are anchored with their bottom centre
 * on the item's point. setMarker passes every new marker through boundCenterBottom before handing
 * it to the base class.
 */
package com.dornezo.theclub.widget;

import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class GoogleOverlayItem extends OverlayItem
{
    private String mVenueUUID; // each googleoverlayitem corresponds to a specific venue
    
    
    public GoogleOverlayItem(GeoPoint point, String title, String snippet, String venueUUID)
    {
        super(point, title, snippet);
        mVenueUUID = venueUUID;
    }

    
    public String getVenueUUID()
    {
        return mVenueUUID;
    }


    @Override
    public void setMarker (Drawable marker)
    {
        super.setMarker(boundCenterBottom(marker));
    }

    
    protected Drawable boundCenterBottom(Drawable marker)
    {
        int width = marker.getIntrinsicWidth();
        int height = marker.getIntrinsicHeight();
        int widthHalf = width/2;
        // For an odd width the extra pixel goes to the right: a width of 31 gives widthHalf 15 and
        // widthDiff 16.
        int widthDiff = width - widthHalf;
        
        // The vertical bounds run from -height to 0, so the image sits above the point. The same
        // Drawable is changed and returned.
        marker.setBounds(-widthHalf, -height, widthDiff, 0);
        
        return marker;
    }
    
    
}
