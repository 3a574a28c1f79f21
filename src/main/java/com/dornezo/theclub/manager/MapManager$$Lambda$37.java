/*
 * Consumer that applies one MapAmenityFilter, fixed when the consumer is built, to each MapAmenity
 * through the static MapManager._lambda$setFilteredAmenities$40.
 */
package com.dornezo.theclub.manager;

import com.dornezo.theclub.model.MapAmenityFilter;
import com.dornezo.theclub.view.MapAmenity;

import java.lang.invoke.LambdaForm$Hidden;

import java8.util.function.Consumer;

final /* synthetic */ class MapManager$$Lambda$37 implements Consumer {
    private final MapAmenityFilter arg$1;

    private MapManager$$Lambda$37(MapAmenityFilter mapAmenityFilter) {
        // The same filter object is reused for every amenity, so all amenities in one pass receive
        // that single filter.
        this.arg$1 = mapAmenityFilter;
    }

    public static Consumer lambdaFactory$(MapAmenityFilter mapAmenityFilter) {
        return new MapManager$$Lambda$37(mapAmenityFilter);
    }

    @Override
    @LambdaForm$Hidden
    public void accept(Object obj) {
        // Filter goes first and the amenity second, matching the static method's parameters.
        MapManager._lambda$setFilteredAmenities$40(this.arg$1, (MapAmenity) obj);
    }
}
