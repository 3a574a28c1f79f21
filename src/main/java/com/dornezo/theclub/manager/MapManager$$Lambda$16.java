/*
 * Predicate over PathPerFloor entries that compares each against an int captured at creation
 * through the static MapManager._lambda$getWayfindPathPositionByLevel$18.
 */
package com.dornezo.theclub.manager;

import com.zentario.jibestreamandroidlibrary.mapBuilderV3.astar.PathPerFloor;

import java.lang.invoke.LambdaForm$Hidden;

import java8.util.function.Predicate;

final /* synthetic */ class MapManager$$Lambda$16 implements Predicate {
    private final int arg$1;

    private MapManager$$Lambda$16(int i) {
        this.arg$1 = i;
    }

    public static Predicate lambdaFactory$(int i) {
        return new MapManager$$Lambda$16(i);
    }

    @Override
    @LambdaForm$Hidden
    public boolean test(Object obj) {
        // The cast throws ClassCastException for anything that is not a PathPerFloor.
        return MapManager._lambda$getWayfindPathPositionByLevel$18(this.arg$1, (PathPerFloor) obj);
    }
}
