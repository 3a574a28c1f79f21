/*
 * Holds four shared bitmaps and releases them together: kill recycles each one's pixel memory,
 * then drops the references, so every field must be set before kill runs.
 */
package com.zentario.jibestreamandroidlibrary.main;

import android.graphics.Bitmap;

public class BitmapLib {

    //---------------------------------------------------------------------
    //  Fields
    //---------------------------------------------------------------------

    public Bitmap zentario;
    public Bitmap youAreHere;
    public Bitmap pin;
    public Bitmap userLocationIcon;

    //---------------------------------------------------------------------
    //  Public Methods
    //---------------------------------------------------------------------

    public void kill(){
        zentario.recycle();
        youAreHere.recycle();
        pin.recycle();
        userLocationIcon.recycle();

        // With the fields nulled, a second kill call throws NullPointerException at the first
        // recycle.
        zentario = null;
        youAreHere = null;
        pin = null;
        userLocationIcon = null;
    }
}
