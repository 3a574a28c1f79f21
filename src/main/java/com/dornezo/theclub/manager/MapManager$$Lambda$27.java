/*
 * Predicate on MapFull objects that delegates each test to _lambda$getAllParkingLevel$30 on the
 * MapManager it holds.
 */
package com.dornezo.theclub.manager;

import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.MapFull;

import java.lang.invoke.LambdaForm$Hidden;

import java8.util.function.Predicate;

final /* synthetic */ class MapManager$$Lambda$27 implements Predicate {
    private final MapManager arg$1;

    private MapManager$$Lambda$27(MapManager mapManager) {
        // Each factory call creates a fresh predicate tied to one manager.
        this.arg$1 = mapManager;
    }

    public static Predicate lambdaFactory$(MapManager mapManager) {
        return new MapManager$$Lambda$27(mapManager);
    }

    @Override
    @LambdaForm$Hidden
    public boolean test(Object obj) {
        // A non-MapFull argument throws ClassCastException here.
        return this.arg$1._lambda$getAllParkingLevel$30((MapFull) obj);
    }
}
