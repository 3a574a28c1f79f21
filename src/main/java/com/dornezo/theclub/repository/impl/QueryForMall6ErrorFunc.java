/*
 * A Func1 that casts its argument to Throwable and returns whatever the repository's
 * _lambda$queryForMall$6 returns for it.
 */
package com.dornezo.theclub.repository.impl;

import rx.functions.Func1;

final class QueryForMall6ErrorFunc implements Func1 {
    private final MallRepositoryImpl repository;

    private QueryForMall6ErrorFunc(MallRepositoryImpl repository) {
        this.repository = repository;
    }

    public static Func1 create(MallRepositoryImpl repository) {
        return new QueryForMall6ErrorFunc(repository);
    }

    @Override
    public Object call(Object throwable) {
        // Any argument that is not a Throwable throws ClassCastException here, before the
        // repository is reached.
        return repository._lambda$queryForMall$6((Throwable) throwable);
    }
}
