/*
 * Consumer that passes each Map.Entry, along with one List captured at creation, to the static
 * MapManager._lambda$getClosestParkingZoneIdsByLeaseId$37.
 */
package com.dornezo.theclub.manager;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.List;
import java.util.Map;

import java8.util.function.Consumer;

final /* synthetic */ class MapManager$$Lambda$33 implements Consumer {
    private final List arg$1;

    private MapManager$$Lambda$33(List list) {
        // The List reference is shared, so every entry is handled against the same list the
        // creator supplied.
        this.arg$1 = list;
    }

    public static Consumer lambdaFactory$(List list) {
        return new MapManager$$Lambda$33(list);
    }

    @Override
    @LambdaForm$Hidden
    public void accept(Object obj) {
        MapManager._lambda$getClosestParkingZoneIdsByLeaseId$37(this.arg$1, (Map.Entry) obj);
    }
}
