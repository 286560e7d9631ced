/*
 * Declares the Room database: the TaskRecord and PictureMd5 tables at schema version 2, with Room
 * working out the step from version 1. It is built through AppDatabaseConstructor.
 */
package com.pellaren.deepdraw.database

import androidx.room.AutoMigration
import androidx.room.ConstructedBy
import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.sqlite.SQLiteConnection
import entity.PictureMd5Entity
import entity.TaskRecordEntity
import storage.AppDao

/** The app's database; its Room code (`AppDatabase_Impl` and the classes it names) is hand-written. */
@Database(
    entities = [TaskRecordEntity::class, PictureMd5Entity::class],
    version = 2,
    autoMigrations = [AutoMigration(from = 1, to = 2)],
)
@ConstructedBy(AppDatabaseConstructor::class)
abstract class AppDatabase : RoomDatabase() {
    /**
     * The access object for TaskRecord rows, of type AppDao, the interface DaoImpl implements.
     */
    abstract val dao: AppDao

    /** Lets the open delegate start the invalidation tracker once the database is open. */
    fun initInvalidationTracker(connection: SQLiteConnection) = internalInitInvalidationTracker(connection)
}
