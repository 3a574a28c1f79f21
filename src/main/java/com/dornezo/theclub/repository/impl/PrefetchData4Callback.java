/*
 * A stateless QueryCallback shared as one instance. Its onComplete passes the delivered list to
 * the static MallRepositoryImpl._lambda$prefetchData$4.
 */
package com.dornezo.theclub.repository.impl;

import com.dornezo.theclub.repository.MallRepository;

import java.util.List;

final class PrefetchData4Callback implements MallRepository.QueryCallback {
    /**
     * Created once when the class loads. With no fields, one instance serves every caller of
     * create.
     */
    private static final PrefetchData4Callback instance = new PrefetchData4Callback();

    private PrefetchData4Callback() { }

    public static MallRepository.QueryCallback create() {
        return instance;
    }

    @Override
    public void onComplete(Object retrievedData) {
        MallRepositoryImpl._lambda$prefetchData$4((List) retrievedData);
    }
}
