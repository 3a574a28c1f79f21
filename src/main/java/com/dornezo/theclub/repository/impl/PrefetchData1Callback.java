/*
 * A stateless QueryCallback shared as one instance. Its onComplete passes the delivered list to
 * the static MallRepositoryImpl._lambda$prefetchData$1.
 */
package com.dornezo.theclub.repository.impl;

import com.dornezo.theclub.repository.MallRepository;

import java.util.List;

final class PrefetchData1Callback implements MallRepository.QueryCallback {
    /**
     * Created once when the class loads. With no fields, one instance serves every caller of
     * create.
     */
    private static final PrefetchData1Callback instance = new PrefetchData1Callback();

    private PrefetchData1Callback() { }

    public static MallRepository.QueryCallback create() {
        return instance;
    }

    @Override
    public void onComplete(Object retrievedData) {
        MallRepositoryImpl._lambda$prefetchData$1((List) retrievedData);
    }
}
