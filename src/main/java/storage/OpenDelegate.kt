/*
 * Tells Room how to build, drop and verify the version-2 schema. createAllTables issues the CREATE
 * statements and records the identity hash in room_master_table, which Room compares with the hash
 * passed to the superclass. onOpen hooks the invalidation tracker to the connection.
 * onValidateSchema rebuilds the expected TableInfo for both tables and compares it with what
 * SQLite reports, so the DDL, the TableInfo lists and the hash must change together.
 */
package storage

import androidx.room.RoomOpenDelegate
import androidx.room.util.TableInfo
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import com.pellaren.deepdraw.database.AppDatabase

/** Creates and checks the version-2 schema of [AppDatabase]: `TaskRecord` and `PictureMd5`. */
class OpenDelegate(private val db: AppDatabase) : RoomOpenDelegate(2, IDENTITY_HASH, IDENTITY_HASH) {

    override fun createAllTables(connection: SQLiteConnection) {
        // progress carries DEFAULT 0, which onValidateSchema mirrors as the default value "0"; if
        // one changes without the other, validation fails.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `TaskRecord` (`uniqueId` TEXT NOT NULL, `taskId` TEXT NOT NULL, `status` INTEGER NOT NULL, `isUseTemplate` INTEGER NOT NULL, `originalImage` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `finishTime` INTEGER NOT NULL, `finishImageUrl` TEXT NOT NULL, `finishImagePath` TEXT NOT NULL, `materialInfo` TEXT NOT NULL, `aiConfigInfo` TEXT NOT NULL, `uid` TEXT NOT NULL, `ext` TEXT NOT NULL, `progress` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`uniqueId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `PictureMd5` (`picMd5` TEXT NOT NULL, PRIMARY KEY(`picMd5`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on the fixed row id 42 keeps a single hash row, however often the
        // tables are created.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '$IDENTITY_HASH')")
    }

    /**
     * Drops only the two entity tables; room_master_table stays.
     */
    override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `TaskRecord`")
        connection.execSQL("DROP TABLE IF EXISTS `PictureMd5`")
    }

    override fun onCreate(connection: SQLiteConnection) {}

    override fun onOpen(connection: SQLiteConnection) {
        // Runs on every open so Room's invalidation tracker watches this connection and observers
        // learn of writes.
        db.initInvalidationTracker(connection)
    }

    override fun onPreMigrate(connection: SQLiteConnection) {}

    override fun onPostMigrate(connection: SQLiteConnection) {}

    /** Both tables must have the columns the adapters bind, with the types created above. */
    override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        // Every TaskRecord column is NOT NULL; uniqueId alone has primary-key position 1, the rest
        // 0. Neither table expects foreign keys or indices.
        val expected = listOf(
            TableInfo(
                "TaskRecord",
                listOf(
                    "uniqueId" to "TEXT", "taskId" to "TEXT", "status" to "INTEGER", "isUseTemplate" to "INTEGER",
                    "originalImage" to "TEXT", "createTime" to "INTEGER", "finishTime" to "INTEGER",
                    "finishImageUrl" to "TEXT", "finishImagePath" to "TEXT", "materialInfo" to "TEXT",
                    "aiConfigInfo" to "TEXT", "uid" to "TEXT", "ext" to "TEXT", "progress" to "INTEGER",
                ).associate { (name, type) ->
                    name to TableInfo.Column(
                        name, type, true, if (name == "uniqueId") 1 else 0,
                        if (name == "progress") "0" else null, TableInfo.CREATED_FROM_ENTITY,
                    )
                },
                emptySet(),
                emptySet(),
            ),
            TableInfo(
                "PictureMd5",
                mapOf("picMd5" to TableInfo.Column("picMd5", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY)),
                emptySet(),
                emptySet(),
            ),
        )
        for (table in expected) {
            val existing = TableInfo.read(connection, table.name)
            // TableInfo equality covers the columns, foreign keys and indices, so a missing, extra
            // or retyped column fails; the message prints both sides.
            if (table != existing) {
                return ValidationResult(false, "${table.name}(storage.OpenDelegate).\n Expected:\n$table\n Found:\n$existing")
            }
        }
        // A passing result lets Room go on to open the database.
        return ValidationResult(true, null)
    }

    private companion object {
        const val IDENTITY_HASH = "5d1f7c0b9b7e4a3c8e2f6a1d0c9b8a72"
    }
}
