/*
 * Supplier bound to a MapManager whose get returns the result of the manager's
 * _lambda$getBestParkingLevel$29.
 */
package com.dornezo.theclub.manager;

import java.lang.invoke.LambdaForm$Hidden;

import java8.util.function.Supplier;

final /* synthetic */ class MapManager$$Lambda$26 implements Supplier {
    private final MapManager arg$1;

    private MapManager$$Lambda$26(MapManager mapManager) {
        this.arg$1 = mapManager;
    }

    public static Supplier lambdaFactory$(MapManager mapManager) {
        return new MapManager$$Lambda$26(mapManager);
    }

    @Override
    @LambdaForm$Hidden
    public Object get() {
        // Nothing is cached: every get call runs the manager method again, so results reflect the
        // manager's state at that time.
        return this.arg$1._lambda$getBestParkingLevel$29();
    }
}
