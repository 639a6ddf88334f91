/*
 * Dagger Factory for MeasurementDao. On every call, get takes a Context from the provider and
 * builds a new DAO, and each DAO has its own StorageHelper and database handle.
 */
package app.query.impl;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MeasurementDaoFactory implements Factory<MeasurementDao> {
    private final Provider<Context> provider;

    public MeasurementDaoFactory(Provider<Context> provider) {
        this.provider = provider;
    }

    @Override
    public MeasurementDao get() {
        return newInstance(provider.get());
    }

    public static MeasurementDaoFactory create(Provider<Context> provider) {
        return new MeasurementDaoFactory(provider);
    }

    public static MeasurementDao newInstance(Context context) {
        return new MeasurementDao(context);
    }
}
