/*
 * Stateless Consumer that sends each MapAmenity to the static
 * MapManager._lambda$showParkingZones$34.
 */
package com.dornezo.theclub.manager;

import com.dornezo.theclub.view.MapAmenity;

import java.lang.invoke.LambdaForm$Hidden;

import java8.util.function.Consumer;

final /* synthetic */ class MapManager$$Lambda$30 implements Consumer {
    private static final MapManager$$Lambda$30 instance = new MapManager$$Lambda$30();

    private MapManager$$Lambda$30() {
    }

    /**
     * The same shared instance comes back from every call, since it stores nothing.
     */
    public static Consumer lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public void accept(Object obj) {
        MapManager._lambda$showParkingZones$34((MapAmenity) obj);
    }
}
