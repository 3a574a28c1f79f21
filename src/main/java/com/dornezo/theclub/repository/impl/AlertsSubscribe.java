/*
 * Adapts a MallRepositoryImpl to RxJava's Observable.OnSubscribe, so every subscription passes its
 * own Subscriber to the repository's _lambda$queryForAlerts$21.
 */
package com.dornezo.theclub.repository.impl;

import rx.Observable;
import rx.Subscriber;

final class AlertsSubscribe implements Observable.OnSubscribe {
    private final MallRepositoryImpl repository;

    private AlertsSubscribe(MallRepositoryImpl repository) {
        this.repository = repository;
    }

    public static Observable.OnSubscribe create(MallRepositoryImpl repository) {
        return new AlertsSubscribe(repository);
    }

    @Override
    public void call(Object subscriber) {
        // RxJava calls this once per subscribe, so each new subscriber starts a separate call on
        // the shared repository.
        repository._lambda$queryForAlerts$21((Subscriber) subscriber);
    }
}
