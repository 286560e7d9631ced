/*
 * Supplies the concrete Room database behind AppDatabase for two tables, PictureMd5 and
 * TaskRecord. Room calls these overrides to build the open delegate, the invalidation tracker,
 * table clearing, converter requirements and the auto-migration list.
 */
package com.pellaren.deepdraw.database

import storage.AppConverters
import storage.AppDao
import storage.OpenDelegate
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegateMarker
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import kotlin.reflect.KClass

@Suppress("ktlint:standard:class-naming")
class AppDatabase_Impl : AppDatabase() {

    private val lazyConverters: Lazy<AppConverters> = lazy { ConvertersImpl(this) }

    /**
     * The DAO is built on the first read of dao and then reused for the life of this database
     * instance.
     */
    private val lazyDao: Lazy<AppDao> = lazy { DaoImpl(this) }
    override val dao: AppDao
        get() = lazyDao.value

    override fun createOpenDelegate(): RoomOpenDelegateMarker {
        return OpenDelegate(this)
    }

    override fun createInvalidationTracker(): InvalidationTracker {
        // Both maps stay empty, so the tracker observes only the two named tables, with no shadow
        // tables or views.
        val shadowTablesMap = mutableMapOf<String, String>()
        val viewTables = mutableMapOf<String, Set<String>>()
        return InvalidationTracker(this, shadowTablesMap, viewTables, "PictureMd5", "TaskRecord")
    }

    override fun clearAllTables() {
        performClear(false, "PictureMd5", "TaskRecord")
    }

    override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        return mapOf(AppConverters::class to emptyList(), AppDao::class to emptyList())
    }

    override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
        val set = mutableSetOf<KClass<out AutoMigrationSpec>>()
        return set
    }

    /**
     * Only the version 1 to 2 auto-migration is returned; the spec map is not read, since no spec
     * classes are required.
     */
    override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        val migrations = mutableListOf<Migration>()
        migrations.add(AppDatabase_AutoMigration_1_2_Impl())
        return migrations
    }
}
