/*
 * Runnable that, when run, calls _lambda$setStartWaypoint$16 on a MapManager with two ints fixed
 * at creation.
 */
package com.dornezo.theclub.manager;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class MapManager$$Lambda$14 implements Runnable {
    private final MapManager arg$1;
    private final int arg$2;
    private final int arg$3;

    /**
     * i is kept as arg$2 and i2 as arg$3 and they are passed in that order, so swapping either
     * pair would swap the values the method receives.
     */
    private MapManager$$Lambda$14(MapManager mapManager, int i, int i2) {
        this.arg$1 = mapManager;
        this.arg$2 = i;
        this.arg$3 = i2;
    }

    public static Runnable lambdaFactory$(MapManager mapManager, int i, int i2) {
        return new MapManager$$Lambda$14(mapManager, i, i2);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        this.arg$1._lambda$setStartWaypoint$16(this.arg$2, this.arg$3);
    }
}
