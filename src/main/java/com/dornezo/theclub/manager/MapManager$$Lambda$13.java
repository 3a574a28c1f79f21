/*
 * Render callback that passes its stored Activity, ImageView and Bitmap to
 * _lambda$renderTenantImage$15 on the bound MapManager once onRender is invoked.
 */
package com.dornezo.theclub.manager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.zentario.jibestreamandroidlibrary.main.M;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class MapManager$$Lambda$13 implements M.RenderCallback {
    private final MapManager arg$1;
    private final Activity arg$2;
    private final ImageView arg$3;
    private final Bitmap arg$4;

    /**
     * Each field is final and set only here, so one callback always renders with the same
     * activity, view and bitmap, even if it is invoked long after creation.
     */
    private MapManager$$Lambda$13(MapManager mapManager, Activity activity, ImageView imageView, Bitmap bitmap) {
        this.arg$1 = mapManager;
        this.arg$2 = activity;
        this.arg$3 = imageView;
        this.arg$4 = bitmap;
    }

    public static M.RenderCallback lambdaFactory$(MapManager mapManager, Activity activity, ImageView imageView, Bitmap bitmap) {
        return new MapManager$$Lambda$13(mapManager, activity, imageView, bitmap);
    }

    @Override
    @LambdaForm$Hidden
    public void onRender() {
        // Arguments go out in the same order they were captured: activity, image view, then
        // bitmap.
        this.arg$1._lambda$renderTenantImage$15(this.arg$2, this.arg$3, this.arg$4);
    }
}
