/*
 * Adapts a MallRepositoryImpl to Observable.OnSubscribe, so every subscription hands its
 * Subscriber to the repository's _lambda$queryForMallEvents$18.
 */
package com.dornezo.theclub.repository.impl;

import rx.Observable;
import rx.Subscriber;

final class MallEventsSubscribe implements Observable.OnSubscribe {
    private final MallRepositoryImpl repository;

    private MallEventsSubscribe(MallRepositoryImpl repository) {
        this.repository = repository;
    }

    public static Observable.OnSubscribe create(MallRepositoryImpl repository) {
        return new MallEventsSubscribe(repository);
    }

    @Override
    public void call(Object subscriber) {
        // Invoked by RxJava once per subscribe, so each subscriber triggers its own call on the
        // shared repository.
        repository._lambda$queryForMallEvents$18((Subscriber) subscriber);
    }
}
