/*
 * A shared, stateless Consumer that passes each Movie to the static
 * MallRepositoryImpl._lambda$prefetchMovieLogos$28.
 */
package com.dornezo.theclub.repository.impl;

import com.dornezo.theclub.model.Movie;

import java8.util.function.Consumer;

final class PrefetchMovieLogosConsumer implements Consumer<Movie> {
    /**
     * Created at class load and returned by every create call, since the class has no fields.
     */
    private static final PrefetchMovieLogosConsumer instance = new PrefetchMovieLogosConsumer();

    private PrefetchMovieLogosConsumer() { }

    public static Consumer<Movie> create() {
        return instance;
    }

    @Override
    public void accept(Movie movie) {
        MallRepositoryImpl._lambda$prefetchMovieLogos$28(movie);
    }
}
