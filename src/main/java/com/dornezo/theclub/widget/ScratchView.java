/*
 * Shows a hidden image only where the user has dragged a finger, like a scratch card. Touches
 * build a Path of circles. drawPath paints that path into an offscreen bitmap, then draws the
 * hidden image over it with SRC_IN, so the image survives only inside the path, and onDraw copies
 * that bitmap to the screen. setHiddenImage and setDensity mark the bitmap to be rebuilt on the
 * next draw. Optional rectangular regions are checked at each recorded touch point: the delegate
 * hears of every newly hit region, and hears once when all regions have been hit.
 */
package com.dornezo.theclub.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ScratchView extends View
{
    /**
     * Delegate protocol for receiving messages from a ScratchView
     */
    public static interface ScratchViewDelegate
    {
        /**
         * Parameter indicates how many total regions have been touched, set with addTouchRegion()
         * @param totalRegionsTouchedCount
         */
        void newRegionTouched(int totalRegionsTouchedCount);
        
        /**
         * Called when all regions have been touched
         * @param scratchView
         */
        void allRegionsTouched(ScratchView scratchView);
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////
    
    
    private boolean mNeedsSetupScratchBitmap = false;  // if true, setupScratchBitmap before drawing
    
    /**
     * Offscreen ARGB bitmap the size of the hidden image scaled by density; it is recreated
     * whenever a rebuild is pending.
     */
    private Bitmap mScratchBitmap;
    private Path mPath;
    private Paint mPaint;
    /**
     * Scales the hidden image by mDensity when it is drawn into the scratch bitmap.
     */
    private Matrix mMatrix;
    private Paint mScratchPaint;
    private Canvas mScratchCanvas;

    /**
     * Last point recorded on the path; circles are stamped here, not at the current finger
     * position.
     */
    private float mX, mY;
    
    private Bitmap mHiddenImage; // image drawn behind mask
    private float mDensity;  // used to scale the hidden image and the initial touch radius
    /**
     * Fixed at the first touch as 20 × density, so density 2 gives 40 px; a later setDensity does
     * not change it.
     */
    private float mTouchRadius = -1; // if -1, initialized on finger down event
    
    private ScratchViewDelegate mDelegate;
    
    /**
     * Minimum move in either axis, in pixels, before another circle is stamped; smaller moves are
     * ignored.
     */
    private static final float TOUCH_TOLERANCE = 4;
    
    // touch-regions (if set)
    private Map<Rect, Boolean> mRegionTouches; // maps a touch region to boolean indicating whether it's been touched
    /**
     * setup sets this to true, so no region checks run until addTouchRegion adds a region.
     */
    private boolean mAllRegionsTouched;        // true if all touch regions have been touched
    private int mTotalRegionsTouchedCount = 0; // total number of regions touched, if regions have been set with addTouchRegion()
    
    ////////////////////////////////////////////////////////////////////////////////////////

    
    public ScratchView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setup(context);
    }

    
    public ScratchView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setup(context);
    }

    
    public ScratchView(Context context)
    {
        super(context);
        setup(context);
    }

    
    public void addTouchRegion(Rect touchRect)
    {
        // The first region creates the map and turns checking on; later calls only add entries.
        // Keys use Rect equality, so an equal rect replaces its entry and marks it untouched
        // again.
        if (mRegionTouches == null)
        {
            mRegionTouches = new HashMap<Rect, Boolean>();
            mAllRegionsTouched = false;
        }
        
        mRegionTouches.put(touchRect, false);
    }
    
    
    private void setup(Context context)
    {
        mScratchBitmap = null;
        mPath = new Path();
        mMatrix = new Matrix();
        mAllRegionsTouched = true;
        mDelegate = null;
    }


    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        
        // The rebuild waits for a draw because it needs both mHiddenImage and mDensity, which may
        // be set in either order.
        if (mNeedsSetupScratchBitmap) setupScratchBitmap(canvas);   

        if (mScratchBitmap != null)
        {
            // mPaint is created together with the bitmap, so it is non-null whenever the bitmap
            // is.
            canvas.drawBitmap(mScratchBitmap, 0, 0, mPaint);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                touch_start(x, y);
                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                touch_move(x, y);
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                touch_up();
                invalidate();
                break;
        }

        // Always consumes the event, so the view keeps getting MOVE and UP events for the gesture.
        return true;
    }


    /**
     * Set up and draw scratch bitmap with mask and image
     * @param canvas
     */
    private void setupScratchBitmap(Canvas canvas)
    {
        // Without a hidden image the old bitmap is freed and the view draws nothing.
        if (mHiddenImage != null && mNeedsSetupScratchBitmap)
        {
            mNeedsSetupScratchBitmap = false;
            
            if (mScratchBitmap != null)
            {
                // The old bitmap is recycled before the new one is allocated, so two full-size
                // bitmaps are not held at once.
                mScratchBitmap.recycle();
                mScratchBitmap = null;
            }
            
            // A 200×100 image at density 1.5 gives a 300×150 bitmap; the int cast drops any
            // fraction.
            mScratchBitmap = Bitmap.createBitmap((int) (mHiddenImage.getWidth() * mDensity) , (int) (mHiddenImage.getHeight() * mDensity), Bitmap.Config.ARGB_8888);
            mScratchCanvas = new Canvas(mScratchBitmap);

            mScratchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            // Replays the whole path built so far onto the new bitmap, so earlier scratches
            // survive a rebuild.
            drawPath();
            
            mPaint = new Paint();
        }
        
        else
        {
            // remove bitmap
            if (mScratchBitmap != null) 
            {
                mScratchBitmap.recycle();
                mScratchBitmap = null;
                mScratchCanvas = null;
                mScratchPaint = null;
            }
        }
    }


    private void drawPath()
    {
        // Before the first rebuild mScratchPaint is null, so touches only extend the path and are
        // painted later.
        if (mPath != null && mScratchPaint != null)
        {
            // First pass: the path is painted with no transfer mode to mark where the image may
            // show.
            mScratchPaint.setXfermode(null);
            mScratchCanvas.drawPath(mPath, mScratchPaint);
            // SRC_IN keeps image pixels only where the bitmap is already painted, so the image
            // appears just inside the path.
            mScratchPaint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
            mScratchCanvas.drawBitmap(mHiddenImage, mMatrix, mScratchPaint);
    
            // Each call repaints the full path and the full image, not only the newest circle.
            invalidate();
        }
    }


    public void setHiddenImage(Bitmap bmp)
    {
        mHiddenImage = bmp;
        // Only marks a rebuild and does not invalidate, so the change shows on the next redraw.
        mNeedsSetupScratchBitmap = true;
    }

    
    public void setDensity(float density)
    {
        mDensity = density;
        // This scale must match the bitmap size computed in setupScratchBitmap so the image fills
        // the bitmap.
        mMatrix.setScale(density, density);
        mNeedsSetupScratchBitmap = true;
    }
    
    
    // touch handlers
    private void touch_start(float x, float y)
    {
        // moveTo adds no circle, so a tap without movement is revealed only by touch_up.
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
        
        if (mTouchRadius == -1)
            mTouchRadius = 20 * mDensity;
                    
        // The down point counts toward regions even before anything is revealed.
        checkAllRegionsTouched(mX, mY);
    }

    
    private void touch_move(float x, float y)
    {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        
        // Moving from (100,100) to (103,102) does nothing; moving to (104,100) stamps a circle at
        // (100,100) and moves the last point to (104,100).
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE)
        {
            mPath.addCircle(mX, mY, mTouchRadius, Path.Direction.CW);
            mX = x;
            mY = y;

            drawPath();
            checkAllRegionsTouched(mX, mY);
        }
    }

    
    private void touch_up()
    {
        // The circle goes at the last recorded point; a final finger position within tolerance of
        // it is not added.
        mPath.addCircle(mX, mY, mTouchRadius, Path.Direction.CW);
        // commit the path to our offscreen
        drawPath();

        checkAllRegionsTouched(mX, mY);
    }

    
    private void checkAllRegionsTouched(float x, float y)
    {
        if (!mAllRegionsTouched)
        {
            boolean allTouched = true;
            
            // Every untouched region containing the point is marked and counted, so one point can
            // hit several regions at once.
            for (Map.Entry<Rect, Boolean> entry : mRegionTouches.entrySet())
            {              
                if (entry.getValue() == false)
                {
                    // The cast truncates, so x 10.9 is tested as 10; Rect.contains excludes the
                    // right and bottom edges.
                    if (entry.getKey().contains((int)x, (int)y))
                    {
                        entry.setValue(true);
                        mTotalRegionsTouchedCount++;
                        
                        if (mDelegate != null)
                        {
                            // The count passed is the running total across all calls, not the
                            // number hit by this point.
                            mDelegate.newRegionTouched(mTotalRegionsTouchedCount);
                        }
                    }
                    
                    else
                    {
                        allTouched = false;
                    }
                }
            }
            
            
            // allTouched stays true only if every region was touched earlier or by this point; the
            // flag is then set, so this callback fires once.
            if (allTouched)
            {
                mAllRegionsTouched = true;
                
                if (mDelegate != null)
                    mDelegate.allRegionsTouched(this);
            }
        }
    }
    
    
    public void setDelegate(ScratchViewDelegate delegate)
    {
        mDelegate = delegate;
    }
}
