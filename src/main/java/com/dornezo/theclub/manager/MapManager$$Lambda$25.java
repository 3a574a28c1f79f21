/*
 * Stateless Comparator that orders Integer values ascending.
 */
package com.dornezo.theclub.manager;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.Comparator;

final /* synthetic */ class MapManager$$Lambda$25 implements Comparator {
    private static final MapManager$$Lambda$25 instance = new MapManager$$Lambda$25();

    private MapManager$$Lambda$25() {
    }

    public static Comparator lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public int compare(Object obj, Object obj2) {
        // compare(3, 5) is negative, compare(5, 3) positive and equal values give 0; a null
        // argument throws NullPointerException when unboxed.
        return Integer.compare((Integer) obj, (Integer) obj2);
    }
}
