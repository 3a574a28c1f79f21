/*
 * Adapts a MapManager to M.CallbackPathPerFloors: the PathPerFloor array delivered to callback
 * goes unchanged to the manager's _lambda$startWayfind$19.
 */
package com.dornezo.theclub.manager;

import com.zentario.jibestreamandroidlibrary.main.M;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.astar.PathPerFloor;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class MapManager$$Lambda$17 implements M.CallbackPathPerFloors {
    private final MapManager arg$1;

    private MapManager$$Lambda$17(MapManager mapManager) {
        this.arg$1 = mapManager;
    }

    public static M.CallbackPathPerFloors lambdaFactory$(MapManager mapManager) {
        return new MapManager$$Lambda$17(mapManager);
    }

    @Override
    @LambdaForm$Hidden
    public void callback(PathPerFloor[] pathPerFloorArr) {
        // The array reference itself is passed, not a copy, so the manager receives exactly what
        // the caller supplied, including null or an empty array.
        this.arg$1._lambda$startWayfind$19(pathPerFloorArr);
    }
}
