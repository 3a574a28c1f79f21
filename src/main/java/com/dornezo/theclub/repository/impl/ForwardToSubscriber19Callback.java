/*
 * Bridges a callback-style query into RxJava by passing the captured Subscriber and the list
 * delivered to onComplete to the static MallRepositoryImpl._lambda$null$19.
 */
package com.dornezo.theclub.repository.impl;

import com.dornezo.theclub.repository.MallRepository;

import java.util.List;

import rx.Subscriber;

final class ForwardToSubscriber19Callback implements MallRepository.QueryCallback {
    /**
     * Held from creation so a later result reaches the subscriber that started the query.
     */
    private final Subscriber subscriber;

    private ForwardToSubscriber19Callback(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    public static MallRepository.QueryCallback create(Subscriber subscriber) {
        return new ForwardToSubscriber19Callback(subscriber);
    }

    @Override
    public void onComplete(Object retrievedData) {
        // A non-List result throws ClassCastException at this cast, while null is passed on as is.
        MallRepositoryImpl._lambda$null$19(subscriber, (List) retrievedData);
    }
}
