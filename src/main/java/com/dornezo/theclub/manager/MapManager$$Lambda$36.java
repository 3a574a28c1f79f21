/*
 * Predicate that checks each MapAmenity against a List captured at creation, delegating to the
 * static MapManager._lambda$setFilteredAmenities$39.
 */
package com.dornezo.theclub.manager;

import com.dornezo.theclub.view.MapAmenity;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.List;

import java8.util.function.Predicate;

final /* synthetic */ class MapManager$$Lambda$36 implements Predicate {
    private final List arg$1;

    private MapManager$$Lambda$36(List list) {
        // The List is held by reference, so any changes made to it after creation affect later
        // tests.
        this.arg$1 = list;
    }

    public static Predicate lambdaFactory$(List list) {
        return new MapManager$$Lambda$36(list);
    }

    @Override
    @LambdaForm$Hidden
    public boolean test(Object obj) {
        return MapManager._lambda$setFilteredAmenities$39(this.arg$1, (MapAmenity) obj);
    }
}
