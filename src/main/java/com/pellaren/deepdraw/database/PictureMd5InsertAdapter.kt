/*
 * Inserts PictureMd5 rows that hold only the picMd5 text; because the query uses INSERT OR IGNORE,
 * a row that conflicts with a stored one is skipped instead of raising an error.
 */
package com.pellaren.deepdraw.database

import entity.PictureMd5Entity
import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

@Suppress(names = ["RedundantVisibilityModifier", "KotlinRedundantDiagnosticSuppress"])
internal class PictureMd5InsertAdapter : EntityInsertAdapter<PictureMd5Entity>() {

    override fun bind(statement: SQLiteStatement, entity: PictureMd5Entity) {
        statement.bindText(index = 1, value = entity.picMd5)
    }

    override fun createQuery(): String = """
        |INSERT OR IGNORE INTO `PictureMd5` (`picMd5`) VALUES (?)
        """.trimMargin()
}
