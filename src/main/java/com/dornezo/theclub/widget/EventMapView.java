/*
 * A MapView that reports zoom changes and the end of touch gestures to one optional delegate. A
 * zoom change is found after each dispatchDraw by comparing the current zoom level with the last
 * one reported. A scroll is reported on every ACTION_UP before the map itself handles the event,
 * so plain taps are reported too.
 */
package com.dornezo.theclub.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.google.android.maps.MapView;

public class EventMapView extends MapView  
{   
    /**
     * Delegate protocol for receiving callbacks from an EventMapView
     */
    public static interface EventMapViewDelegate
    {
        void onMapViewScroll(EventMapView mapView); // called on map scroll
        void onMapViewZoom(EventMapView mapView); // called on map zoom
    }
    
    
    private EventMapViewDelegate mDelegate;
    /**
     * Starts at -1 so the first draw after a delegate is set always fires onMapViewZoom.
     */
    private int mOldZoomLevel;
    
        
    public EventMapView(Context context, AttributeSet set)
    {
        super(context, set);      
        
        mOldZoomLevel = -1;
        mDelegate = null;
    }
    
    
    @Override
    public void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);

        int curZoomLevel = getZoomLevel();
        // The stored level changes only while a delegate is set, so a zoom made with no delegate
        // is reported on the first draw after setDelegate.
        if (mDelegate != null && curZoomLevel != mOldZoomLevel)
        {     
            mOldZoomLevel = curZoomLevel;
            mDelegate.onMapViewZoom(this);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        boolean retval;
        
        try
        {
            // The callback runs before super, so the delegate sees the map as it was before this
            // up event was processed.
            if (mDelegate != null && ev.getAction() == MotionEvent.ACTION_UP)
            {
                mDelegate.onMapViewScroll(this);
            }

            retval = super.onTouchEvent(ev);
        }
        
        catch (Exception e)
        {
            // An exception from the delegate or from the map is logged at verbose level, and the
            // event is reported as unhandled.
            Log.v("TheClub", String.format("Error on EventMapView touch: %s", e.getMessage()));
            retval = false;
        }
        
        return retval;
    }
    

    public void setDelegate(EventMapViewDelegate delegate)
    {
        mDelegate = delegate;       
    }
}
