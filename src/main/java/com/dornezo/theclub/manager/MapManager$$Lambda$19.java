/*
 * Consumer bound to a MapManager that passes each Path it receives to the manager's
 * _lambda$setupPeopleMovers$23.
 */
package com.dornezo.theclub.manager;

import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Path;

import java.lang.invoke.LambdaForm$Hidden;

import java8.util.function.Consumer;

final /* synthetic */ class MapManager$$Lambda$19 implements Consumer {
    private final MapManager arg$1;

    private MapManager$$Lambda$19(MapManager mapManager) {
        // A new consumer is built per factory call, each tied to the manager given here.
        this.arg$1 = mapManager;
    }

    public static Consumer lambdaFactory$(MapManager mapManager) {
        return new MapManager$$Lambda$19(mapManager);
    }

    @Override
    @LambdaForm$Hidden
    public void accept(Object obj) {
        // The cast throws ClassCastException for any argument that is not a Path.
        this.arg$1._lambda$setupPeopleMovers$23((Path) obj);
    }
}
