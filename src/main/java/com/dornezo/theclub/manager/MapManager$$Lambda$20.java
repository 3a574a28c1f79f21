/*
 * Consumer that forwards each MapParkingZone to _lambda$setupParkingZones$27 on the MapManager it
 * was created with.
 */
package com.dornezo.theclub.manager;

import com.dornezo.theclub.view.MapParkingZone;

import java.lang.invoke.LambdaForm$Hidden;

import java8.util.function.Consumer;

final /* synthetic */ class MapManager$$Lambda$20 implements Consumer {
    private final MapManager arg$1;

    private MapManager$$Lambda$20(MapManager mapManager) {
        // Only the manager is stored, so every zone accepted by this consumer reaches that same
        // manager.
        this.arg$1 = mapManager;
    }

    public static Consumer lambdaFactory$(MapManager mapManager) {
        return new MapManager$$Lambda$20(mapManager);
    }

    @Override
    @LambdaForm$Hidden
    public void accept(Object obj) {
        // A non-MapParkingZone argument fails here with ClassCastException.
        this.arg$1._lambda$setupParkingZones$27((MapParkingZone) obj);
    }
}
