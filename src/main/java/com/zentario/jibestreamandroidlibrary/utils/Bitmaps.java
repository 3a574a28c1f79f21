/*
 * Turns URL-safe Base64 text, which uses - and _ in place of + and /, into a Bitmap through an
 * instrumented BitmapFactory decode.
 */
package com.zentario.jibestreamandroidlibrary.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

public class Bitmaps {
    public static Bitmap getBitmap(String base64EncodedImage) {
        byte[] decodedString = Base64.decode(base64EncodedImage, Base64.URL_SAFE);
        return BitmapFactoryInstrumentation.decodeByteArray(decodedString, 0, decodedString.length);
    }
}
