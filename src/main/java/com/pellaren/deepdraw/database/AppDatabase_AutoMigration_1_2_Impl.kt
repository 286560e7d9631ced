/*
 * Room migration from schema version 1 to 2 that adds a non-null integer progress column to
 * TaskRecord, filling every existing row with 0.
 */
package com.pellaren.deepdraw.database

import androidx.compose.runtime.internal.StabilityInferred
import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

@Suppress(names = ["RedundantVisibilityModifier", "KotlinRedundantDiagnosticSuppress"])
@StabilityInferred(parameters = 0)
internal class AppDatabase_AutoMigration_1_2_Impl : Migration(1, 2) {

    override fun migrate(connection: SQLiteConnection) {
        connection.execSQL("ALTER TABLE `TaskRecord` ADD COLUMN `progress` INTEGER NOT NULL DEFAULT 0")
    }
}
