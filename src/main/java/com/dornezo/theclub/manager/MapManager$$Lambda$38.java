/*
 * Stateless Consumer that sends each MapAmenity to the static
 * MapManager._lambda$resetAmenityFilters$41.
 */
package com.dornezo.theclub.manager;

import com.dornezo.theclub.view.MapAmenity;

import java.lang.invoke.LambdaForm$Hidden;

import java8.util.function.Consumer;

final /* synthetic */ class MapManager$$Lambda$38 implements Consumer {
    private static final MapManager$$Lambda$38 instance = new MapManager$$Lambda$38();

    private MapManager$$Lambda$38() {
    }

    /**
     * Returns the single shared instance on every call, since nothing is captured.
     */
    public static Consumer lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public void accept(Object obj) {
        MapManager._lambda$resetAmenityFilters$41((MapAmenity) obj);
    }
}
