/*
 * Deletes PictureMd5 rows by key: bind writes the entity's picMd5 into the single placeholder of
 * the DELETE query, so only the row with that exact text is removed.
 */
package com.pellaren.deepdraw.database

import entity.PictureMd5Entity
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

@Suppress(names = ["RedundantVisibilityModifier", "KotlinRedundantDiagnosticSuppress"])
internal class PictureMd5DeleteOrUpdateAdapter : EntityDeleteOrUpdateAdapter<PictureMd5Entity>() {

    override fun bind(statement: SQLiteStatement, entity: PictureMd5Entity) {
        statement.bindText(index = 1, value = entity.picMd5)
    }

    override fun createQuery(): String = """
        |DELETE FROM `PictureMd5` WHERE `picMd5` = ?
        """.trimMargin()
}
