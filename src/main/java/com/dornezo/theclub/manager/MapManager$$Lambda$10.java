/*
 * Turns a MapManager into a Function: apply casts its argument to Element and returns whatever the
 * manager's _lambda$getLevelsByLeaseId$10 gives back for it.
 */
package com.dornezo.theclub.manager;

import com.zentario.jibestreamandroidlibrary.elements.Element;

import java.lang.invoke.LambdaForm$Hidden;

import java8.util.function.Function;

final /* synthetic */ class MapManager$$Lambda$10 implements Function {
    private final MapManager arg$1;

    private MapManager$$Lambda$10(MapManager mapManager) {
        this.arg$1 = mapManager;
    }

    public static Function lambdaFactory$(MapManager mapManager) {
        return new MapManager$$Lambda$10(mapManager);
    }

    @Override
    @LambdaForm$Hidden
    public Object apply(Object obj) {
        // A non-Element argument throws ClassCastException here, while null passes the cast and
        // reaches the method.
        return this.arg$1._lambda$getLevelsByLeaseId$10((Element) obj);
    }
}
