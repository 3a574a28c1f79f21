/*
 * Stateless Predicate on Path objects that answers through the static
 * MapManager._lambda$setupPeopleMovers$20.
 */
package com.dornezo.theclub.manager;

import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Path;

import java.lang.invoke.LambdaForm$Hidden;

import java8.util.function.Predicate;

final /* synthetic */ class MapManager$$Lambda$18 implements Predicate {
    private static final MapManager$$Lambda$18 instance = new MapManager$$Lambda$18();

    private MapManager$$Lambda$18() {
    }

    /**
     * Every call returns the same shared instance, which works because the predicate holds no
     * fields.
     */
    public static Predicate lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public boolean test(Object obj) {
        // A non-Path argument fails the cast with ClassCastException.
        return MapManager._lambda$setupPeopleMovers$20((Path) obj);
    }
}
