/*
 * Stateless Consumer of Element objects that hands each one to the static
 * MapManager._lambda$setSelection$1.
 */
package com.dornezo.theclub.manager;

import com.zentario.jibestreamandroidlibrary.elements.Element;

import java.lang.invoke.LambdaForm$Hidden;

import java8.util.function.Consumer;

final /* synthetic */ class MapManager$$Lambda$2 implements Consumer {
    private static final MapManager$$Lambda$2 instance = new MapManager$$Lambda$2();

    private MapManager$$Lambda$2() {
    }

    /**
     * The same single instance is returned on every call, since nothing per-call is stored.
     */
    public static Consumer lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public void accept(Object obj) {
        MapManager._lambda$setSelection$1((Element) obj);
    }
}
