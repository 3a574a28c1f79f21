/*
 * A stateless QueryCallback shared as one instance. Its onComplete passes the delivered list to
 * the static MallRepositoryImpl._lambda$prefetchData$2.
 */
package com.dornezo.theclub.repository.impl;

import com.dornezo.theclub.repository.MallRepository;

import java.util.List;

final class PrefetchData2Callback implements MallRepository.QueryCallback {
    /**
     * Created once when the class loads. With no fields, one instance serves every caller of
     * create.
     */
    private static final PrefetchData2Callback instance = new PrefetchData2Callback();

    private PrefetchData2Callback() { }

    public static MallRepository.QueryCallback create() {
        return instance;
    }

    @Override
    public void onComplete(Object retrievedData) {
        MallRepositoryImpl._lambda$prefetchData$2((List) retrievedData);
    }
}
