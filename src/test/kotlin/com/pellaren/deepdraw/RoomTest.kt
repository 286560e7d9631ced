/*
 * Exercises the Room database through its dao and ConvertersImpl; each test opens its own named
 * database file, so rows never cross tests. The task test shows that insert replaces on the same
 * uniqueId, update changes only existing rows, and delete works by key. The md5 test shows
 * repeated inserts being ignored. The last test builds a version-1 file by hand and checks that
 * opening it with Room brings it to version 2 without losing rows.
 */
package com.pellaren.deepdraw

import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.pellaren.deepdraw.database.AppDatabase
import com.pellaren.deepdraw.database.ConvertersImpl
import entity.PictureMd5Entity
import entity.TaskRecordEntity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RoomTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    /**
     * Builds a file-backed database under the given name in the app's database directory.
     */
    private fun open(name: String) = Room.databaseBuilder(context, AppDatabase::class.java, name).build()

    /**
     * Raw row count through the open helper, used where ConvertersImpl offers no query of its own.
     */
    private fun count(db: AppDatabase, table: String) =
        db.openHelper.readableDatabase.query("SELECT COUNT(*) FROM `$table`").use { it.moveToFirst(); it.getInt(0) }

    @Test fun tasksInsertReplaceUpdateDelete() = runBlocking {
        val db = open("tasks.db")
        val dao = db.dao
        dao.insert(TaskRecordEntity(uniqueId = "a", taskId = "", createTime = 1))
        // Same uniqueId: this insert replaces the first one, so there is a single a row and its
        // taskId reads back as t1.
        dao.insert(TaskRecordEntity(uniqueId = "a", taskId = "t1", createTime = 1))
        dao.insert(TaskRecordEntity(uniqueId = "b", createTime = 2))
        // b, with createTime 2, comes before a, with createTime 1.
        assertEquals(listOf("b", "a"), dao.getAll().map { it.uniqueId })
        assertEquals("t1", dao.getAll().last().taskId)
        // The update writes the whole entity for key a, so status becomes 1.
        dao.update(TaskRecordEntity(uniqueId = "a", taskId = "t1", status = 1, finishImagePath = "/x.png"))
        assertEquals(1, dao.getAll().single { it.uniqueId == "a" }.status)
        dao.delete(TaskRecordEntity(uniqueId = "b"))
        // Updating a deleted key inserts nothing.
        dao.update(TaskRecordEntity(uniqueId = "b", status = 1)) // gone rows stay gone
        assertEquals(listOf("a"), dao.getAll().map { it.uniqueId })
        db.close()
    }

    @Test fun pictureMd5IgnoresRepeatsAndDeletes() = runBlocking {
        val db = open("md5.db")
        val md5 = ConvertersImpl(db)
        md5.insert(PictureMd5Entity("abc"))
        // A repeat of the same picMd5 still leaves one row.
        md5.insert(PictureMd5Entity("abc"))
        assertEquals(1, count(db, "PictureMd5"))
        md5.delete(PictureMd5Entity("abc"))
        assertEquals(0, count(db, "PictureMd5"))
        db.close()
    }

    @Test fun version1DatabaseMigratesKeepingRows() = runBlocking {
        val file = context.getDatabasePath("old.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { old ->
            old.execSQL("CREATE TABLE `TaskRecord` (`uniqueId` TEXT NOT NULL, `taskId` TEXT NOT NULL, `status` INTEGER NOT NULL, `isUseTemplate` INTEGER NOT NULL, `originalImage` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `finishTime` INTEGER NOT NULL, `finishImageUrl` TEXT NOT NULL, `finishImagePath` TEXT NOT NULL, `materialInfo` TEXT NOT NULL, `aiConfigInfo` TEXT NOT NULL, `uid` TEXT NOT NULL, `ext` TEXT NOT NULL, PRIMARY KEY(`uniqueId`))")
            old.execSQL("CREATE TABLE `PictureMd5` (`picMd5` TEXT NOT NULL, PRIMARY KEY(`picMd5`))")
            old.execSQL("INSERT INTO `TaskRecord` VALUES ('u1','t1',1,0,'',5,6,'','','','','me','')")
            // Marks the file as version 1, so Room runs its migration when opening it.
            old.version = 1
        }
        val db = open("old.db")
        val row = db.dao.getAll().single()
        // The old row survives, and its progress reads 0.
        assertEquals("u1" to 0, row.uniqueId to row.progress)
        // Opening left the file at version 2.
        assertEquals(2, db.openHelper.readableDatabase.version)
        db.close()
    }
}
