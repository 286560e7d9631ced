/*
 * Writes PictureMd5 rows for AppConverters. Each insert or delete is a suspending call that gets a
 * connection from the Room database and hands it, with the entity, to a statement adapter.
 */
package com.pellaren.deepdraw.database

import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import entity.PictureMd5Entity
import storage.AppConverters

@Suppress(names = ["RedundantVisibilityModifier", "KotlinRedundantDiagnosticSuppress"])
class ConvertersImpl(private val __db: RoomDatabase) : AppConverters {

    private val __insertAdapterOfPictureMd5Entity = PictureMd5InsertAdapter()

    private val __deleteAdapterOfPictureMd5Entity = PictureMd5DeleteOrUpdateAdapter()

    /**
     * Runs on a writable connection inside a transaction (read-only false, in-transaction true).
     */
    override suspend fun insert(entity: PictureMd5Entity) = performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfPictureMd5Entity.insert(_connection, entity)
    }

    override suspend fun delete(entity: PictureMd5Entity) {
        performSuspending(__db, false, true) { _connection ->
            __deleteAdapterOfPictureMd5Entity.handle(_connection, entity)
        }
    }
}
