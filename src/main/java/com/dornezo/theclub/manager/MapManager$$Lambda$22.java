/*
 * Predicate that decides for each MapParkingZone by calling the bound MapManager's
 * _lambda$getParkingZones$28.
 */
package com.dornezo.theclub.manager;

import com.dornezo.theclub.view.MapParkingZone;

import java.lang.invoke.LambdaForm$Hidden;

import java8.util.function.Predicate;

final /* synthetic */ class MapManager$$Lambda$22 implements Predicate {
    private final MapManager arg$1;

    private MapManager$$Lambda$22(MapManager mapManager) {
        // Because the manager is held, the test can depend on that manager's current state at the
        // moment each zone is checked.
        this.arg$1 = mapManager;
    }

    public static Predicate lambdaFactory$(MapManager mapManager) {
        return new MapManager$$Lambda$22(mapManager);
    }

    @Override
    @LambdaForm$Hidden
    public boolean test(Object obj) {
        return this.arg$1._lambda$getParkingZones$28((MapParkingZone) obj);
    }
}
