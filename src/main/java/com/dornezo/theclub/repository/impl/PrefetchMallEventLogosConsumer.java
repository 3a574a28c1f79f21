/*
 * A shared, stateless Consumer that passes each MallEvent it receives to the static
 * MallRepositoryImpl._lambda$prefetchMallEventLogos$26.
 */
package com.dornezo.theclub.repository.impl;

import com.dornezo.theclub.model.MallEvent;

import java8.util.function.Consumer;

final class PrefetchMallEventLogosConsumer implements Consumer<MallEvent> {
    /**
     * Created at class load and returned by every create call, since there is no state to keep
     * apart.
     */
    private static final PrefetchMallEventLogosConsumer instance = new PrefetchMallEventLogosConsumer();

    private PrefetchMallEventLogosConsumer() { }

    public static Consumer<MallEvent> create() {
        return instance;
    }

    @Override
    public void accept(MallEvent mallEvent) {
        MallRepositoryImpl._lambda$prefetchMallEventLogos$26(mallEvent);
    }
}
