/*
 * Function that casts each argument to the Class supplied when it was built.
 */
package com.dornezo.theclub.manager;

import com.zentario.jibestreamandroidlibrary.elements.Element;

import java.lang.invoke.LambdaForm$Hidden;

import java8.util.function.Function;

final /* synthetic */ class MapManager$$Lambda$34 implements Function {
    private final Class arg$1;

    private MapManager$$Lambda$34(Class cls) {
        this.arg$1 = cls;
    }

    public static Function lambdaFactory$(Class cls) {
        return new MapManager$$Lambda$34(cls);
    }

    @Override
    @LambdaForm$Hidden
    public Object apply(Object obj) {
        // Class.cast returns the argument unchanged, passes null through and throws
        // ClassCastException for a non-instance; the Element cast runs first.
        return this.arg$1.cast((Element) obj);
    }
}
