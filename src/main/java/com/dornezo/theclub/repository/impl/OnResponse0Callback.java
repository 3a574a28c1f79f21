/*
 * A QueryCallback that keeps a Retrofit Response and an outer callback. When onComplete delivers a
 * list, all three go to the static method _lambda$onResponse$0 on MallRepositoryImpl$10.
 */
package com.dornezo.theclub.repository.impl;

import com.dornezo.theclub.repository.MallRepository;

import java.util.List;

import retrofit2.Response;

final class OnResponse0Callback implements MallRepository.QueryCallback {
    /**
     * Held from creation, so the handler still sees the Response that preceded this query when the
     * list arrives later.
     */
    private final Response response;
    private final MallRepository.QueryCallback callback;

    private OnResponse0Callback(Response response, MallRepository.QueryCallback callback) {
        this.response = response;
        this.callback = callback;
    }

    public static MallRepository.QueryCallback create(Response response, MallRepository.QueryCallback callback) {
        return new OnResponse0Callback(response, callback);
    }

    @Override
    public void onComplete(Object retrievedCategories) {
        // The order is response, callback, list. A non-List result throws ClassCastException at
        // the cast.
        MallRepositoryImpl$10._lambda$onResponse$0(response, callback, (List) retrievedCategories);
    }
}
