/*
 * Render callback that, when onRender fires, hands an Activity, ImageView and Bitmap to
 * _lambda$renderParkingImage$13 on the MapManager it was built with.
 */
package com.dornezo.theclub.manager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.zentario.jibestreamandroidlibrary.main.M;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class MapManager$$Lambda$12 implements M.RenderCallback {
    private final MapManager arg$1;
    private final Activity arg$2;
    private final ImageView arg$3;
    private final Bitmap arg$4;

    /**
     * All four values are stored at construction and never reassigned, so the render call uses the
     * objects captured here, not whatever the caller holds by the time rendering finishes.
     */
    private MapManager$$Lambda$12(MapManager mapManager, Activity activity, ImageView imageView, Bitmap bitmap) {
        this.arg$1 = mapManager;
        this.arg$2 = activity;
        this.arg$3 = imageView;
        this.arg$4 = bitmap;
    }

    public static M.RenderCallback lambdaFactory$(MapManager mapManager, Activity activity, ImageView imageView, Bitmap bitmap) {
        return new MapManager$$Lambda$12(mapManager, activity, imageView, bitmap);
    }

    @Override
    @LambdaForm$Hidden
    public void onRender() {
        // The order activity, image view, bitmap matches the target method's parameters and must
        // stay that way.
        this.arg$1._lambda$renderParkingImage$13(this.arg$2, this.arg$3, this.arg$4);
    }
}
