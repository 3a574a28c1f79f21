/*
 * A shared, stateless Consumer that passes each Sale to the static
 * MallRepositoryImpl._lambda$prefetchSaleLogos$27.
 */
package com.dornezo.theclub.repository.impl;

import com.dornezo.theclub.model.Sale;

import java8.util.function.Consumer;

final class PrefetchSaleLogosConsumer implements Consumer<Sale> {
    /**
     * Created at class load and returned by every create call, since the class has no fields.
     */
    private static final PrefetchSaleLogosConsumer instance = new PrefetchSaleLogosConsumer();

    private PrefetchSaleLogosConsumer() { }

    public static Consumer<Sale> create() {
        return instance;
    }

    @Override
    public void accept(Sale sale) {
        MallRepositoryImpl._lambda$prefetchSaleLogos$27(sale);
    }
}
