/*
 * A QueryCallback that holds a list from an earlier step and the outer callback. When onComplete
 * delivers a new list, it passes all three to the static MallRepositoryImpl._lambda$null$10.
 */
package com.dornezo.theclub.repository.impl;

import com.dornezo.theclub.repository.MallRepository;

import java.util.List;

final class CombineCategories10Callback implements MallRepository.QueryCallback {
    /**
     * Kept until onComplete fires so that both lists reach the combining method in the same call.
     */
    private final List firstList;
    private final MallRepository.QueryCallback callback;

    private CombineCategories10Callback(List firstList, MallRepository.QueryCallback callback) {
        this.firstList = firstList;
        this.callback = callback;
    }

    public static MallRepository.QueryCallback create(List firstList, MallRepository.QueryCallback callback) {
        return new CombineCategories10Callback(firstList, callback);
    }

    @Override
    public void onComplete(Object retrievedCategories) {
        // The arguments go in the order held list, callback, new list. A non-List result throws
        // ClassCastException at this cast, and a null result passes through unchanged.
        MallRepositoryImpl._lambda$null$10(firstList, callback, (List) retrievedCategories);
    }
}
