/*
 * Feeds each MapParkingZone, together with a Waypoint array and a TreeMap captured at creation, to
 * _lambda$getClosestParkingZoneIdsByLeaseId$36 on the bound MapManager.
 */
package com.dornezo.theclub.manager;

import com.dornezo.theclub.view.MapParkingZone;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Waypoint;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.TreeMap;

import java8.util.function.Consumer;

final /* synthetic */ class MapManager$$Lambda$32 implements Consumer {
    private final MapManager arg$1;
    private final Waypoint[] arg$2;
    private final TreeMap arg$3;

    /**
     * Only references are stored, so every accepted zone sees the same array and the same TreeMap;
     * whatever one call puts into them is visible to the next call and to the creator of this
     * consumer.
     */
    private MapManager$$Lambda$32(MapManager mapManager, Waypoint[] waypointArr, TreeMap treeMap) {
        this.arg$1 = mapManager;
        this.arg$2 = waypointArr;
        this.arg$3 = treeMap;
    }

    public static Consumer lambdaFactory$(MapManager mapManager, Waypoint[] waypointArr, TreeMap treeMap) {
        return new MapManager$$Lambda$32(mapManager, waypointArr, treeMap);
    }

    @Override
    @LambdaForm$Hidden
    public void accept(Object obj) {
        // Arguments go out as waypoints, map, then the zone, matching the target method's
        // parameter order.
        this.arg$1._lambda$getClosestParkingZoneIdsByLeaseId$36(this.arg$2, this.arg$3, (MapParkingZone) obj);
    }
}
