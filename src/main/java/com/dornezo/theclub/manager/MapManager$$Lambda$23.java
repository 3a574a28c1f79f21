package com.dornezo.theclub.manager;

import com.dornezo.theclub.model.MapLevel;

import java.lang.invoke.LambdaForm$Hidden;

import java8.util.function.Function;

/**
 * Stateless Function that maps each MapLevel to the value of its getLevel method.
 */
final /* synthetic */ class MapManager$$Lambda$23 implements Function {
    private static final MapManager$$Lambda$23 instance = new MapManager$$Lambda$23();

    private MapManager$$Lambda$23() {
    }

    /**
     * Returns one shared instance on every call.
     */
    public static Function lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public Object apply(Object obj) {
        // A non-MapLevel argument throws ClassCastException, and null would fail when getLevel is
        // called.
        return ((MapLevel) obj).getLevel();
    }
}
