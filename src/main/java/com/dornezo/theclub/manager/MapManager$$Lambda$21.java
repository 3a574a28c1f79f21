/*
 * Function that casts each argument to the Class given at construction.
 */
package com.dornezo.theclub.manager;

import com.zentario.jibestreamandroidlibrary.elements.Element;

import java.lang.invoke.LambdaForm$Hidden;

import java8.util.function.Function;

final /* synthetic */ class MapManager$$Lambda$21 implements Function {
    private final Class arg$1;

    private MapManager$$Lambda$21(Class cls) {
        this.arg$1 = cls;
    }

    public static Function lambdaFactory$(Class cls) {
        return new MapManager$$Lambda$21(cls);
    }

    @Override
    @LambdaForm$Hidden
    public Object apply(Object obj) {
        // Class.cast returns the object itself, or null for null, and throws ClassCastException
        // when it is not an instance; the argument must first pass the Element cast too.
        return this.arg$1.cast((Element) obj);
    }
}
