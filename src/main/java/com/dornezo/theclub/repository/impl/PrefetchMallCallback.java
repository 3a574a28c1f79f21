/*
 * A QueryCallback bound to one repository. It casts the result to Mall and passes it to that
 * repository's instance method _lambda$prefetchMall$5.
 */
package com.dornezo.theclub.repository.impl;

import com.dornezo.theclub.model.Mall;
import com.dornezo.theclub.repository.MallRepository;

final class PrefetchMallCallback implements MallRepository.QueryCallback {
    private final MallRepositoryImpl repository;

    private PrefetchMallCallback(MallRepositoryImpl repository) {
        this.repository = repository;
    }

    public static MallRepository.QueryCallback create(MallRepositoryImpl repository) {
        return new PrefetchMallCallback(repository);
    }

    @Override
    public void onComplete(Object retrievedData) {
        // Unlike the list callbacks, this one expects a Mall. Any other type throws
        // ClassCastException here, and null passes through.
        repository._lambda$prefetchMall$5((Mall) retrievedData);
    }
}
