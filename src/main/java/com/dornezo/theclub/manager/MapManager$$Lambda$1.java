/*
 * Lets a MapManager serve as an M.OnElementClickListener by holding one manager and passing each
 * clicked Element straight to its _lambda$new$0 method.
 */
package com.dornezo.theclub.manager;

import com.zentario.jibestreamandroidlibrary.elements.Element;
import com.zentario.jibestreamandroidlibrary.main.M;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class MapManager$$Lambda$1 implements M.OnElementClickListener {
    private final MapManager arg$1;

    private MapManager$$Lambda$1(MapManager mapManager) {
        this.arg$1 = mapManager;
    }

    /**
     * Each call builds a new listener bound to the given manager, so separate managers never share
     * a listener.
     */
    public static M.OnElementClickListener lambdaFactory$(MapManager mapManager) {
        return new MapManager$$Lambda$1(mapManager);
    }

    @Override
    @LambdaForm$Hidden
    public void onElementClick(Element element) {
        this.arg$1._lambda$new$0(element);
    }
}
