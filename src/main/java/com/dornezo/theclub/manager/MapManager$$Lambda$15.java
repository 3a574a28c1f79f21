/*
 * Holds a MapManager and one int; run calls the manager's _lambda$setEndWaypoint$17 with that int,
 * so the call can be handed off and run later.
 */
package com.dornezo.theclub.manager;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class MapManager$$Lambda$15 implements Runnable {
    private final MapManager arg$1;
    private final int arg$2;

    private MapManager$$Lambda$15(MapManager mapManager, int i) {
        this.arg$1 = mapManager;
        // The int is copied at creation, so the value used at run time is the one given here.
        this.arg$2 = i;
    }

    public static Runnable lambdaFactory$(MapManager mapManager, int i) {
        return new MapManager$$Lambda$15(mapManager, i);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        this.arg$1._lambda$setEndWaypoint$17(this.arg$2);
    }
}
