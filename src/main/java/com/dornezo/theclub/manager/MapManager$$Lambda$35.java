/*
 * Predicate that tests each MapAmenity by calling _lambda$getParkingAmenities$38 on the MapManager
 * it holds.
 */
package com.dornezo.theclub.manager;

import com.dornezo.theclub.view.MapAmenity;

import java.lang.invoke.LambdaForm$Hidden;

import java8.util.function.Predicate;

final /* synthetic */ class MapManager$$Lambda$35 implements Predicate {
    private final MapManager arg$1;

    private MapManager$$Lambda$35(MapManager mapManager) {
        // Holding the manager lets each test use that manager's state at the moment it runs.
        this.arg$1 = mapManager;
    }

    public static Predicate lambdaFactory$(MapManager mapManager) {
        return new MapManager$$Lambda$35(mapManager);
    }

    @Override
    @LambdaForm$Hidden
    public boolean test(Object obj) {
        return this.arg$1._lambda$getParkingAmenities$38((MapAmenity) obj);
    }
}
