/*
 * Adapts a MallRepositoryImpl to Observable.OnSubscribe, so every subscription hands its
 * Subscriber to the repository's _lambda$queryForSales$20.
 */
package com.dornezo.theclub.repository.impl;

import rx.Observable;
import rx.Subscriber;

final class SalesSubscribe implements Observable.OnSubscribe {
    private final MallRepositoryImpl repository;

    private SalesSubscribe(MallRepositoryImpl repository) {
        this.repository = repository;
    }

    public static Observable.OnSubscribe create(MallRepositoryImpl repository) {
        return new SalesSubscribe(repository);
    }

    @Override
    public void call(Object subscriber) {
        // Invoked by RxJava once per subscribe, so each subscriber starts its own call.
        repository._lambda$queryForSales$20((Subscriber) subscriber);
    }
}
