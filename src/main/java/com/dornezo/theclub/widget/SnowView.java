/*
 * Animates snowflake bitmaps falling across the view. startAnimation starts a background thread.
 * The thread creates 100 flakes with random start points, end points, delays and durations,
 * publishes the list, then loops, moving each flake by elapsed time. onDraw, on the UI thread,
 * draws each flake at its position scaled to the view size, and keeps invalidating while
 * mAnimating is true. The loop ends when no flake is still valid or when a cancel clears
 * mAnimating.
 */
package com.dornezo.theclub.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.dornezo.theclub.R;
import com.dornezo.theclub.TheClubApplication;
import com.dornezo.theclub.util.CancelableThread;
import com.dornezo.theclub.util.NumberUtilities;

import java.util.ArrayList;
import java.util.List;

public class SnowView extends View
{    
    private static final int NUMBER_SNOW_FLAKES = 100;
    /**
     * A flake is dropped once mRepeatCount exceeds 5, so it falls six times in all.
     */
    private static final int MAX_REPEAT_COUNT = 5; // max times each flake restarts its fall
    
    /**
     * Read and written by both the worker and the UI thread; the worker clearing it also stops
     * onDraw's redraw loop.
     */
    private volatile boolean mAnimating;
    /**
     * Set only after mFlakes is assigned, so onDraw reads the list only once it is complete.
     */
    private volatile boolean mFlakesSet = false;
    private int mWidth;
    private int mHeight;
    /**
     * Flake positions are fractions of the view's width and height.
     */
    private volatile List<SnowFlake> mFlakes;
    private SnowFlakesThread mSnowFlakesThread;
    private List<Bitmap> mSnowflakeImages = null;
    private int mSnowflakeImagesCount = 0;
    
    
    public SnowView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        
        setupView(context);
    }

    
    public SnowView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        setupView(context);
    }

    
    public SnowView(Context context) 
    {
        super(context);
        
        setupView(context);
    }

    
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        
        if (mFlakesSet)
        {
            int count = mFlakes.size();
            
            for (int i = 0; i < count; i++)
            {
                SnowFlake flake = mFlakes.get(i);
                
                // Skips finished flakes, and also flakes whose delayed start has not come, whose
                // progress is still zero or negative.
                if (!flake.mValid || flake.mProgress <= 0.0f) continue;

                Bitmap bmp = getSnowFlake(flake.mBitmapIndex);
                // x 0.5 in a 480-px-wide view draws the bitmap's top-left corner at 240.
                int posX = (int) (flake.mCurrentPoint.x * mWidth);
                int posY = (int) (flake.mCurrentPoint.y * mHeight);
                
                canvas.drawBitmap(bmp, posX, posY, null);
            }
        }
        
        if (mAnimating)
        {
            // Requests another frame at once, so drawing repeats until the worker clears
            // mAnimating.
            this.invalidate();
        }  
    }
    

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        
        mWidth = w;
        mHeight = h;
    }

    
    private void setupView(Context context)
    {       
        mAnimating = false;
        mWidth = 0;
        mHeight = 0;

        // Field initialisers run before the constructor body, so this is null on every
        // construction, and each view decodes its own five bitmaps.
        if (mSnowflakeImages == null)
        {       
            mSnowflakeImages = new ArrayList<Bitmap>(5);
            mSnowflakeImages.add(BitmapFactory.decodeResource(TheClubApplication.getContext().getResources(), R.drawable.small_snowflake));
            mSnowflakeImages.add(BitmapFactory.decodeResource(TheClubApplication.getContext().getResources(), R.drawable.medium_small_snowflake));
            mSnowflakeImages.add(BitmapFactory.decodeResource(TheClubApplication.getContext().getResources(), R.drawable.medium_snowflake));
            mSnowflakeImages.add(BitmapFactory.decodeResource(TheClubApplication.getContext().getResources(), R.drawable.medium_large_snowflake));
            mSnowflakeImages.add(BitmapFactory.decodeResource(TheClubApplication.getContext().getResources(), R.drawable.large_snowflake));
            
            mSnowflakeImagesCount = mSnowflakeImages.size();
        }
    }
 

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
    }

    
    private Bitmap getSnowFlake(int index)
    {
        return mSnowflakeImages.get(index);
    }
    
    
    private int getSnowFlakeIndex()
    {
        int index = NumberUtilities.randomInt(mSnowflakeImagesCount);
        
        return index;
    }
    

    public void startAnimation()
    {
        mAnimating = true;
        
        // A worker starts when none exists or the last one has finished; otherwise the running
        // worker carries on.
        if (mSnowFlakesThread == null || !mSnowFlakesThread.isAlive())
        {
            mSnowFlakesThread = new SnowFlakesThread();
            mSnowFlakesThread.start();
        }
        
        invalidate();
    }

    
    public void cancelAnimation()
    {
        mSnowFlakesThread.requestCancel();
    }

    
    private PointF getRandomStartPoint()
    {
        
        PointF newPoint;
        
        int point = NumberUtilities.randomInt(9);
        // Adds a small vertical jitter: a value of 3 gives 0.03.
        float yOffset = (float)(NumberUtilities.randomInt(5)/100.0f);
        
        newPoint = new PointF();
        
        switch (point)
        {
            // With a jitter of 0.03 this case starts the flake at (0.5, 0.05).
            case 0:
                newPoint.x = 0.5f;
                newPoint.y = 0.020f + yOffset;
                break;
                
            case 1:
                newPoint.x = 0.4f;
                newPoint.y = 0.050f + yOffset;
                break;
                
            case 2:
                newPoint.x = 0.6f;
                newPoint.y = 0.050f + yOffset;
                break;
                
            case 3:
                newPoint.x = 0.3f;
                newPoint.y = 0.085f + yOffset;
                break;
                
            case 4:
                newPoint.x = 0.7f;
                newPoint.y = 0.085f + yOffset;
                break;
                
            case 5:
                newPoint.x = 0.2f;
                newPoint.y = 0.150f + yOffset;
                break;
                
            case 6:
                newPoint.x = 0.8f;
                newPoint.y = 0.170f + yOffset;
                break;
                
            case 7:
                newPoint.x = 0.1f;
                newPoint.y = 0.290f + yOffset;
                break;
                
            case 8:
                newPoint.x = 0.86f;
                newPoint.y = 0.340f + yOffset;
                break;
                
            default:
                break;
        }
        
        return newPoint;
    }
    
    
    /**
     * Owns the flake simulation: it builds the flakes and then updates, from this thread, the
     * positions that onDraw reads.
     */
    private class SnowFlakesThread extends CancelableThread
    {
        public SnowFlakesThread()
        {
        }
        
        
        @Override
        protected void onRequestCancel()
        {
            // stop the animation loop and wake up anything waiting on this thread
            synchronized(this)
            {
                // Clearing mAnimating ends the update loop after its current pass and stops onDraw
                // from requesting more frames.
                mAnimating = false;
                notify();
            }
        }

        
        public void run()
       {          
            // Android priority 1 is slightly lower than the default of 0.
            android.os.Process.setThreadPriority(1);          
            List<SnowFlake> flakes = new ArrayList<SnowFlake>(NUMBER_SNOW_FLAKES);
                        
            long startTime = SystemClock.elapsedRealtime();
            
            for (int i = 0; i < NUMBER_SNOW_FLAKES; i++)
            {
                SnowFlake flake = new SnowFlake();
                flake.mStartPoint = getRandomStartPoint();
                // A random value of 50 gives 0.5 × 0.665 = 0.3325, so the end x is 0.130 + 0.3325
                // = 0.4625.
                float xEndOffset = (float) (((NumberUtilities.randomInt(100)/100.0f)*0.665f));
                // Stores end minus start: a start of (0.5, 0.05) with that end x gives (-0.0375,
                // 0.8), and every fall ends at y 0.85.
                flake.mDiffPoint = new PointF(0.130f + xEndOffset  - flake.mStartPoint.x, 0.850f - flake.mStartPoint.y);
                flake.mCurrentPoint = new PointF(flake.mStartPoint.x, flake.mStartPoint.y);
                flake.mBitmapIndex = getSnowFlakeIndex();
                // All flakes share one base time, each delayed by a random number of milliseconds;
                // the duration is also in milliseconds.
                flake.mStartTime = startTime + NumberUtilities.randomInt(3000);
                flake.mDuration = 1000 + NumberUtilities.randomInt(5000);
                flakes.add(flake);
            }
            // The list is built privately and published in one assignment before mFlakesSet is
            // set, so onDraw never sees a partly built list.
            mFlakes = flakes;
            mFlakesSet = true;
            
            // animate
            int count = mFlakes.size();
           
            do
            {
                int changeCount = 0;
                
                for (int i = 0; i < count; i++)
                {
                    SnowFlake flake = mFlakes.get(i);
                    
                    // Once mAnimating is false the remaining flakes are skipped, and the do-while
                    // ends after this pass.
                    if (!flake.mValid || !mAnimating) continue;

                    ++changeCount;
                    
                    long timeTaken = SystemClock.elapsedRealtime() - flake.mStartTime;
                    
                    // 500 ms elapsed of a 2000 ms duration gives 0.25. Before the delayed start
                    // the value is negative, so the flake sits above its start point and is not
                    // drawn.
                    flake.mProgress = (float)timeTaken / flake.mDuration;

                    flake.mCurrentPoint.x = flake.mStartPoint.x + (flake.mDiffPoint.x * flake.mProgress);
                    flake.mCurrentPoint.y = flake.mStartPoint.y + (flake.mDiffPoint.y * flake.mProgress);
                
                    // Progress can pass 1 a little before this check, so for that pass the
                    // position overshoots the end point.
                    if (flake.mProgress > 1.0f)
                    {
                        ++flake.mRepeatCount;
                        
                        // The flake restarts at once with no new delay, on the same path and with
                        // the same duration.
                        flake.mStartTime = SystemClock.elapsedRealtime();
                        flake.mProgress = 0.0f;
                        
                        if (flake.mRepeatCount > MAX_REPEAT_COUNT)
                        {
                            flake.mValid = false;
                        }
                    }
                }
                
                // No valid flake was updated on this pass, so the loop stops.
                if (changeCount == 0)
                    mAnimating = false;
                
            } while (mAnimating);

        }
    }

    
    /**
     * State for one flake, written by the worker and read by onDraw; the points are fractions of
     * the view size.
     */
    private class SnowFlake
    {
        protected int mBitmapIndex;
        protected PointF mStartPoint;
        protected PointF mDiffPoint;
        protected PointF mCurrentPoint;
        protected int mRepeatCount;
        protected Long mStartTime;
        protected float mProgress;
        protected int mDuration;
        /**
         * Cleared after the last fall; an invalid flake is neither updated nor drawn.
         */
        protected boolean mValid = true;
    }

    
}
