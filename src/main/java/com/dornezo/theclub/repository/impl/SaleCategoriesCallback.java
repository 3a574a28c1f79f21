/*
 * A QueryCallback holding a repository and an outer callback. It passes the callback and the
 * delivered list to the repository's instance method _lambda$queryForSaleCategories$14.
 */
package com.dornezo.theclub.repository.impl;

import com.dornezo.theclub.repository.MallRepository;

import java.util.List;

final class SaleCategoriesCallback implements MallRepository.QueryCallback {
    private final MallRepositoryImpl repository;
    /**
     * The caller's callback is not called here. It is handed on so the repository method decides
     * what finally reaches it.
     */
    private final MallRepository.QueryCallback callback;

    private SaleCategoriesCallback(MallRepositoryImpl repository, MallRepository.QueryCallback callback) {
        this.repository = repository;
        this.callback = callback;
    }

    public static MallRepository.QueryCallback create(MallRepositoryImpl repository, MallRepository.QueryCallback callback) {
        return new SaleCategoriesCallback(repository, callback);
    }

    @Override
    public void onComplete(Object retrievedCategories) {
        // A non-List result throws ClassCastException at this cast, and null passes through
        // unchanged.
        repository._lambda$queryForSaleCategories$14(callback, (List) retrievedCategories);
    }
}
