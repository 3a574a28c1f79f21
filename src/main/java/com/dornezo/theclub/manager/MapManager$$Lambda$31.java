/*
 * Stateless Consumer that sends each MapAmenity to the static
 * MapManager._lambda$hideParkingZones$35.
 */
package com.dornezo.theclub.manager;

import com.dornezo.theclub.view.MapAmenity;

import java.lang.invoke.LambdaForm$Hidden;

import java8.util.function.Consumer;

final /* synthetic */ class MapManager$$Lambda$31 implements Consumer {
    private static final MapManager$$Lambda$31 instance = new MapManager$$Lambda$31();

    private MapManager$$Lambda$31() {
    }

    /**
     * Hands out one shared instance on every call because no state is captured.
     */
    public static Consumer lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public void accept(Object obj) {
        MapManager._lambda$hideParkingZones$35((MapAmenity) obj);
    }
}
