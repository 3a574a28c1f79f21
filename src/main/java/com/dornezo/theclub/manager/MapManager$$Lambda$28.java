/*
 * Predicate that checks each MapParkingZone against an int fixed at creation via the static
 * MapManager._lambda$hasParkingOnLevel$31.
 */
package com.dornezo.theclub.manager;

import com.dornezo.theclub.view.MapParkingZone;

import java.lang.invoke.LambdaForm$Hidden;

import java8.util.function.Predicate;

final /* synthetic */ class MapManager$$Lambda$28 implements Predicate {
    private final int arg$1;

    private MapManager$$Lambda$28(int i) {
        // The int is copied by value, so the predicate keeps testing against the same number for
        // its whole life.
        this.arg$1 = i;
    }

    public static Predicate lambdaFactory$(int i) {
        return new MapManager$$Lambda$28(i);
    }

    @Override
    @LambdaForm$Hidden
    public boolean test(Object obj) {
        return MapManager._lambda$hasParkingOnLevel$31(this.arg$1, (MapParkingZone) obj);
    }
}
