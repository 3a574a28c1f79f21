/*
 * A shared, stateless Consumer that passes each Tenant to the static
 * MallRepositoryImpl._lambda$prefetchTenantLogos$25.
 */
package com.dornezo.theclub.repository.impl;

import com.dornezo.theclub.model.Tenant;

import java8.util.function.Consumer;

final class PrefetchTenantLogosConsumer implements Consumer<Tenant> {
    /**
     * Created at class load and returned by every create call, since the class has no fields.
     */
    private static final PrefetchTenantLogosConsumer instance = new PrefetchTenantLogosConsumer();

    private PrefetchTenantLogosConsumer() { }

    public static Consumer<Tenant> create() {
        return instance;
    }

    @Override
    public void accept(Tenant tenant) {
        MallRepositoryImpl._lambda$prefetchTenantLogos$25(tenant);
    }
}
