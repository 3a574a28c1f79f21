/*
 * Adapts a MallRepositoryImpl to Observable.OnSubscribe, so every subscription hands its
 * Subscriber to the repository's _lambda$queryForTenants$16.
 */
package com.dornezo.theclub.repository.impl;

import rx.Observable;
import rx.Subscriber;

final class TenantsSubscribe implements Observable.OnSubscribe {
    private final MallRepositoryImpl repository;

    private TenantsSubscribe(MallRepositoryImpl repository) {
        this.repository = repository;
    }

    public static Observable.OnSubscribe create(MallRepositoryImpl repository) {
        return new TenantsSubscribe(repository);
    }

    @Override
    public void call(Object subscriber) {
        // Invoked by RxJava once per subscribe, so each subscriber starts its own call.
        repository._lambda$queryForTenants$16((Subscriber) subscriber);
    }
}
