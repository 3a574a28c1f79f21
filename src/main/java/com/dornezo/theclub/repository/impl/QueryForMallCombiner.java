/*
 * A stateless Func2 shared as one instance. It casts its two arguments to Mall and List and
 * returns the result of the static MallRepositoryImpl._lambda$queryForMall$8.
 */
package com.dornezo.theclub.repository.impl;

import com.dornezo.theclub.model.Mall;

import java.util.List;

import rx.functions.Func2;

final class QueryForMallCombiner implements Func2 {
    private static final QueryForMallCombiner instance = new QueryForMallCombiner();

    private QueryForMallCombiner() { }

    public static Func2 create() {
        return instance;
    }

    @Override
    public Object call(Object mall, Object categories) {
        // The argument order matters: the Mall must come first and the List second, or a cast
        // fails.
        return MallRepositoryImpl._lambda$queryForMall$8((Mall) mall, (List) categories);
    }
}
