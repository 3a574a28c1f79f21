/*
 * A QueryCallback that captures only the outer callback. It passes the list delivered to
 * onComplete, together with that callback, to the static
 * MallRepositoryImpl._lambda$queryForMovies$24.
 */
package com.dornezo.theclub.repository.impl;

import com.dornezo.theclub.repository.MallRepository;

import java.util.List;

final class Movies24Callback implements MallRepository.QueryCallback {
    private final MallRepository.QueryCallback callback;

    private Movies24Callback(MallRepository.QueryCallback callback) {
        this.callback = callback;
    }

    public static MallRepository.QueryCallback create(MallRepository.QueryCallback callback) {
        return new Movies24Callback(callback);
    }

    @Override
    public void onComplete(Object retrievedData) {
        // The callback comes first and the list second. A non-List result throws
        // ClassCastException, and null passes through.
        MallRepositoryImpl._lambda$queryForMovies$24(callback, (List) retrievedData);
    }
}
