/*
 * Consumer bound to a MapManager that hands each Integer it receives to the manager's
 * _lambda$setHighlights$2.
 */
package com.dornezo.theclub.manager;

import java.lang.invoke.LambdaForm$Hidden;

import java8.util.function.Consumer;

final /* synthetic */ class MapManager$$Lambda$3 implements Consumer {
    private final MapManager arg$1;

    private MapManager$$Lambda$3(MapManager mapManager) {
        this.arg$1 = mapManager;
    }

    public static Consumer lambdaFactory$(MapManager mapManager) {
        return new MapManager$$Lambda$3(mapManager);
    }

    @Override
    @LambdaForm$Hidden
    public void accept(Object obj) {
        // Non-Integer arguments throw ClassCastException; null passes the cast and reaches the
        // method.
        this.arg$1._lambda$setHighlights$2((Integer) obj);
    }
}
