/*
 * Runs AppViewModel against the Koin graph, the Room dao and the AppBackend that BackendCase
 * installs. The tests cover task submission and sync, retrying unsubmitted rows from the database,
 * expiry cleanup together with file deletion, and the material lists. Each test prepares its state
 * first (a login, dao inserts, files in filesDir) and only then asks Koin for the view model,
 * whose taskList then fills from the dao and is awaited with waitUntil. Backend time moves only
 * through backend.advance, so every status change is triggered on purpose before a sync observes
 * it.
 */
package com.pellaren.deepdraw.data

import android.graphics.Bitmap
import androidx.test.core.app.ApplicationProvider
import com.pellaren.deepdraw.database.AppDatabase
import com.pellaren.deepdraw.viewmodel.AppViewModel
import common.currentTimeMillis
import entity.TaskRecordEntity
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import model.Item
import model.TaskRequest
import model.TaskType
import network.appJson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import task.TaskStatus

class AppViewModelTest : BackendCase() {
    /**
     * The app's filesDir, where inputs and results are written so that the cleanup test can check
     * they are deleted.
     */
    private val files = ApplicationProvider.getApplicationContext<android.content.Context>().filesDir
    private val dao get() = koin<AppDatabase>().dao
    /**
     * Writes one byte so exists() stays true until the view model removes the file.
     */
    private fun file(name: String) = File(files, name).apply { writeText("x") }
    /**
     * Encodes a TaskRequest with the shared appJson into the string form that TaskRecordEntity
     * keeps in aiConfigInfo.
     */
    private fun request(kind: String, prompt: String) = appJson.encodeToString(TaskRequest.serializer(), TaskRequest(kind, prompt))

    /**
     * Starts one sync and blocks until isSyncRunning clears, so the next assertion sees a finished
     * pass; call it once for each backend step you want observed.
     */
    private fun sync(app: AppViewModel) {
        app.startSync()
        waitUntil { !app.isSyncRunning.get() }
    }

    @Test fun submittedTaskIsSyncedAndItsResultDownloadedOnce() = runBlocking {
        login()
        val app = koin<AppViewModel>()
        repeat(2) { app.submitTask("loc1", TaskType.TextToImage, TaskRequest("", "a red fox"), emptyList()) }
        // taskId stays empty until the backend has accepted the submission.
        waitUntil { app.taskList.any { it.taskId.isNotEmpty() } }
        assertEquals(1, backend.tasks.size)
        assertEquals(app.taskList.single().taskId, dao.getAll().single().taskId)
        assertTrue(dao.getAll().single().isTextToImage)
        app.submitTask("loc2", TaskType.TextToImage, TaskRequest("", "违规"), emptyList()) // refused at checking
        waitUntil { app.taskList.size == 2 }

        // Moves the backend clock past checkingAfterMs so the next sync sees both tasks in
        // Checking, the refused one included.
        backend.advance(backend.checkingAfterMs)
        sync(app)
        assertEquals(listOf(TaskStatus.Checking), dao.getAll().map { it.taskStatus() }.distinct())
        backend.advance(backend.finishAfterMs)
        sync(app)
        sync(app)
        val task = app.taskList.single() // the refused task is gone
        assertEquals(TaskStatus.Finish, task.taskStatus())
        assertTrue(File(task.localPath).length() > 0)
        assertEquals(task.localPath, dao.getAll().single().finishImagePath)
        assertEquals(1, backend.downloads[1])
    }

    @Test fun theUsersUnsubmittedTasksAreRetriedFromRoom() = runBlocking {
        val input = File(files, "in.png").apply { outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        val mine = "u1" // the stand-in's first account
        dao.insert(TaskRecordEntity("mine", uid = mine, originalImage = "${input.path},https://x.example/b.png", aiConfigInfo = request("image-to-image", "cat")))
        dao.insert(TaskRecordEntity("other", uid = "u9", aiConfigInfo = request("image-to-image", "dog")))
        // login() must produce "u1" for the "mine" row to count as the current user's.
        assertEquals(mine, login().userState.value!!.userId)
        val app = koin<AppViewModel>()
        waitUntil { app.taskList.size == 2 }
        // startRefresh resubmits only the logged-in user's rows that still have no taskId.
        app.startRefresh()
        waitUntil { app.taskList.single { it.localId == "mine" }.taskId.isNotEmpty() }
        val sent = backend.tasks.single().body
        assertEquals("mine", sent["uniqueId"]!!.jsonPrimitive.content)
        val images = sent["images"]!!.jsonArray.map { it.jsonPrimitive.content }
        assertTrue(images[0].startsWith("data:image/png;base64,"))
        assertEquals("https://x.example/b.png", images[1])
        assertEquals("", app.taskList.single { it.localId == "other" }.taskId)
        waitUntil { !app.isRefreshRunning.get() } // a later refresh runs again
    }

    @Test fun deletedAndExpiredTasksGoWithTheirFiles() = runBlocking {
        val now = currentTimeMillis()
        val day = 86_400_000L
        val (a, b, c) = listOf(file("a"), file("b"), file("c"))
        // Unfinished rows expire 10 days after createTime, and finished rows 7 days after
        // finishTime. Each pair sits one minute on either side of its limit: "old" is 10 days and
        // 1 minute old and goes, while "young" is 1 minute short and stays.
        dao.insert(TaskRecordEntity("old", createTime = now - 10 * day - 60_000, originalImage = a.path))
        dao.insert(TaskRecordEntity("young", createTime = now - 10 * day + 60_000, originalImage = c.path))
        dao.insert(TaskRecordEntity("doneOld", status = 1, createTime = now, finishTime = now - 7 * day - 60_000, finishImagePath = b.path))
        dao.insert(TaskRecordEntity("done", status = 1, createTime = now, finishTime = now - 7 * day + 60_000))
        // A row in Deleted status goes regardless of its age.
        dao.insert(TaskRecordEntity("deleted", status = TaskStatus.Deleted.code, createTime = now))
        val app = koin<AppViewModel>()
        waitUntil { app.taskList.size == 5 }
        // Removes the expired rows from both taskList and the dao, and deletes their originalImage
        // and finishImagePath files (a and b).
        app.cleanExpiredTasks()
        assertEquals(setOf("young", "done"), app.taskList.map { it.localId }.toSet())
        assertEquals(setOf("young", "done"), dao.getAll().map { it.uniqueId }.toSet())
        assertFalse(a.exists() || b.exists())
        // deleteTask also deletes the row's file c and its dao row, which leaves only "done".
        app.deleteTask(app.taskList.first { it.localId == "young" })
        assertFalse(c.exists())
        assertEquals(listOf("done"), dao.getAll().map { it.uniqueId })
    }

    @Test fun materialListsByCodeAndCategory() = runBlocking {
        val app = koin<AppViewModel>()
        app.loadItemsByCode("269")
        assertEquals(listOf(102, 202), app.finishedItemsState.value.map { (it as Item).id })
        app.loadItemsByCode(null)
        assertEquals(5, app.recentItemsState.value.size)
        // loadCategory fills historyState.
        app.loadCategory("2")
        assertEquals(6, app.historyState.value.size)
    }
}
