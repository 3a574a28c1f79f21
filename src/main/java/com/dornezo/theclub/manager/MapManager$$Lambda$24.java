/*
 * Predicate on Integer values that asks the bound MapManager's hasParkingOnLevel about each one.
 */
package com.dornezo.theclub.manager;

import java.lang.invoke.LambdaForm$Hidden;

import java8.util.function.Predicate;

final /* synthetic */ class MapManager$$Lambda$24 implements Predicate {
    private final MapManager arg$1;

    private MapManager$$Lambda$24(MapManager mapManager) {
        this.arg$1 = mapManager;
    }

    public static Predicate lambdaFactory$(MapManager mapManager) {
        return new MapManager$$Lambda$24(mapManager);
    }

    @Override
    @LambdaForm$Hidden
    public boolean test(Object obj) {
        // The argument must be an Integer or null; any other type throws ClassCastException at
        // this cast.
        return this.arg$1.hasParkingOnLevel((Integer) obj);
    }
}
