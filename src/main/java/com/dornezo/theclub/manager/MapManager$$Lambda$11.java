/*
 * Tests Destination objects against an int fixed when the predicate is built, handing both to the
 * static MapManager._lambda$getDestinationByLeaseId$11.
 */
package com.dornezo.theclub.manager;

import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Destination;

import java.lang.invoke.LambdaForm$Hidden;

import java8.util.function.Predicate;

final /* synthetic */ class MapManager$$Lambda$11 implements Predicate {
    private final int arg$1;

    /**
     * The int is copied by value, so later changes to the caller's variable never alter what this
     * predicate tests against.
     */
    private MapManager$$Lambda$11(int i) {
        this.arg$1 = i;
    }

    public static Predicate lambdaFactory$(int i) {
        return new MapManager$$Lambda$11(i);
    }

    @Override
    @LambdaForm$Hidden
    public boolean test(Object obj) {
        return MapManager._lambda$getDestinationByLeaseId$11(this.arg$1, (Destination) obj);
    }
}
