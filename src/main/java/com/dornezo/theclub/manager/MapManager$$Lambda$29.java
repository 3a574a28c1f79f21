/*
 * Consumer that passes each MapParkingZone, together with one Map captured at creation, to the
 * static MapManager._lambda$highlightParkingZones$33.
 */
package com.dornezo.theclub.manager;

import com.dornezo.theclub.view.MapParkingZone;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.Map;

import java8.util.function.Consumer;

final /* synthetic */ class MapManager$$Lambda$29 implements Consumer {
    private final Map arg$1;

    private MapManager$$Lambda$29(Map map) {
        // Only the reference is kept, so every call works on the same Map object the creator
        // supplied.
        this.arg$1 = map;
    }

    public static Consumer lambdaFactory$(Map map) {
        return new MapManager$$Lambda$29(map);
    }

    @Override
    @LambdaForm$Hidden
    public void accept(Object obj) {
        MapManager._lambda$highlightParkingZones$33(this.arg$1, (MapParkingZone) obj);
    }
}
