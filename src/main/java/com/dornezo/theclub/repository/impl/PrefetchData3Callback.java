/*
 * A stateless QueryCallback shared as one instance. Its onComplete passes the delivered list to
 * the static MallRepositoryImpl._lambda$prefetchData$3.
 */
package com.dornezo.theclub.repository.impl;

import com.dornezo.theclub.repository.MallRepository;

import java.util.List;

final class PrefetchData3Callback implements MallRepository.QueryCallback {
    /**
     * Created once when the class loads. With no fields, one instance serves every caller of
     * create.
     */
    private static final PrefetchData3Callback instance = new PrefetchData3Callback();

    private PrefetchData3Callback() { }

    public static MallRepository.QueryCallback create() {
        return instance;
    }

    @Override
    public void onComplete(Object retrievedData) {
        MallRepositoryImpl._lambda$prefetchData$3((List) retrievedData);
    }
}
