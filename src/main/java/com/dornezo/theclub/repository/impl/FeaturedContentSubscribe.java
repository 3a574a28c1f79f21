/*
 * Adapts a MallRepositoryImpl to Observable.OnSubscribe, so every subscription hands its
 * Subscriber to the repository's _lambda$queryForFeaturedContent$22.
 */
package com.dornezo.theclub.repository.impl;

import rx.Observable;
import rx.Subscriber;

final class FeaturedContentSubscribe implements Observable.OnSubscribe {
    private final MallRepositoryImpl repository;

    private FeaturedContentSubscribe(MallRepositoryImpl repository) {
        this.repository = repository;
    }

    public static Observable.OnSubscribe create(MallRepositoryImpl repository) {
        return new FeaturedContentSubscribe(repository);
    }

    @Override
    public void call(Object subscriber) {
        // Runs once per subscribe, so two subscribers cause two separate calls to the repository
        // method.
        repository._lambda$queryForFeaturedContent$22((Subscriber) subscriber);
    }
}
