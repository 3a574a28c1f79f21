/*
 * Holds a repository, an earlier list and the outer callback. On completion it passes the list,
 * the callback and the delivered list to the repository's instance method _lambda$null$13, unlike
 * the static targets of the other combine callbacks.
 */
package com.dornezo.theclub.repository.impl;

import com.dornezo.theclub.repository.MallRepository;

import java.util.List;

final class CombineCategories13Callback implements MallRepository.QueryCallback {
    /**
     * Needed because _lambda$null$13 is called on an instance, so that method can use the
     * repository's own fields.
     */
    private final MallRepositoryImpl repository;
    private final List firstList;
    private final MallRepository.QueryCallback callback;

    private CombineCategories13Callback(MallRepositoryImpl repository, List firstList, MallRepository.QueryCallback callback) {
        this.repository = repository;
        this.firstList = firstList;
        this.callback = callback;
    }

    public static MallRepository.QueryCallback create(MallRepositoryImpl repository, List firstList, MallRepository.QueryCallback callback) {
        return new CombineCategories13Callback(repository, firstList, callback);
    }

    @Override
    public void onComplete(Object retrievedCategories) {
        // A null repository fails with NullPointerException only here, when the result arrives,
        // not at creation.
        repository._lambda$null$13(firstList, callback, (List) retrievedCategories);
    }
}
