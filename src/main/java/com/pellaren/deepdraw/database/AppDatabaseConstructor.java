/*
 * Room database constructor whose initialize call builds a new AppDatabase_Impl each time it is
 * called. The private constructor stops other classes from creating instances.
 */
package com.pellaren.deepdraw.database;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseConstructor;

/**
 * @see AppDatabase
 */
@StabilityInferred(parameters = 1)
public final class AppDatabaseConstructor implements RoomDatabaseConstructor {
    static {
        new AppDatabaseConstructor();
    }

    private AppDatabaseConstructor() {}

    @Override
    public final RoomDatabase initialize() {
        return new AppDatabase_Impl();
    }
}
