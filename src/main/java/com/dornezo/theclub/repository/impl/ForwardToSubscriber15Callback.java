/*
 * Bridges a callback-style query into RxJava: the Subscriber captured at creation and the list
 * later delivered to onComplete both go to the static MallRepositoryImpl._lambda$null$15.
 */
package com.dornezo.theclub.repository.impl;

import com.dornezo.theclub.repository.MallRepository;

import java.util.List;

import rx.Subscriber;

final class ForwardToSubscriber15Callback implements MallRepository.QueryCallback {
    /**
     * Kept so that a result arriving after the subscription began still reaches the same
     * subscriber.
     */
    private final Subscriber subscriber;

    private ForwardToSubscriber15Callback(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    public static MallRepository.QueryCallback create(Subscriber subscriber) {
        return new ForwardToSubscriber15Callback(subscriber);
    }

    @Override
    public void onComplete(Object retrievedData) {
        // A non-List result throws ClassCastException here, and null passes the cast unchanged.
        MallRepositoryImpl._lambda$null$15(subscriber, (List) retrievedData);
    }
}
