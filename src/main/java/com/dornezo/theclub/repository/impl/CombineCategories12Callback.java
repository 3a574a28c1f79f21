/*
 * A QueryCallback that holds two lists from earlier steps. When onComplete delivers a third, it
 * passes all three lists and the outer callback to the static MallRepositoryImpl._lambda$null$12.
 */
package com.dornezo.theclub.repository.impl;

import com.dornezo.theclub.repository.MallRepository;

import java.util.List;

final class CombineCategories12Callback implements MallRepository.QueryCallback {
    private final List firstList;
    /**
     * Stored as given, with no copy made here. Changes the owner makes before onComplete are what
     * the combining method sees.
     */
    private final List secondList;
    private final MallRepository.QueryCallback callback;

    private CombineCategories12Callback(List firstList, List secondList, MallRepository.QueryCallback callback) {
        this.firstList = firstList;
        this.secondList = secondList;
        this.callback = callback;
    }

    public static MallRepository.QueryCallback create(List firstList, List secondList, MallRepository.QueryCallback callback) {
        return new CombineCategories12Callback(firstList, secondList, callback);
    }

    @Override
    public void onComplete(Object retrievedCategories) {
        // The order is firstList, secondList, callback, then the delivered list. Swapping the two
        // fields would change which list the combining method receives first.
        MallRepositoryImpl._lambda$null$12(firstList, secondList, callback, (List) retrievedCategories);
    }
}
