/*
 * Covers UserLoginViewModel: login persistence and restore at the next start, token refresh and
 * logout on rejection, once-a-day sign-in and feature points, paged point records, account
 * cancellation, and the generating and completed task lists. Every test logs in through
 * BackendCase.login, and results are checked both in the view model's flows and in DataStoreHelper
 * keys.
 */
package com.pellaren.deepdraw.data

import app.model.PointBean
import com.pellaren.deepdraw.viewmodel.UserLoginViewModel
import kotlinx.coroutines.runBlocking
import model.FeaturePoints
import model.TaskItem
import model.TaskRequest
import model.TaskType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import repository.AppRepository
import util.DataStoreHelper as store

class UserLoginViewModelTest : BackendCase() {
    private val phone = "13812345678"

    @Test fun loginIsRestoredAtTheNextStartAndUpdatesPoints() = runBlocking {
        val vm = login(phone)
        assertEquals(phone, vm.userState.value?.phone)
        // updateUserAndPoints, run after the login, fetches the feature points
        assertEquals(FeaturePoints("AI-video", 20, 12), vm.videoPoints.value)
        // The points are stored asynchronously, so the test waits before reading the key.
        waitUntil { store.getInt("video_current_points", 0) == 12 }
        // A new instance restores the user from the stored login on its own, so the test waits for
        // userState.
        val restored = UserLoginViewModel()
        waitUntil { restored.userState.value != null }
        assertEquals(phone, restored.userState.value?.phone)
        assertEquals(vm.userState.value?.tokenInfo, restored.userState.value?.tokenInfo)
        assertTrue(vm.fetchAccountInfo(vm.userState.value!!.tokenInfo!!.accessToken).isSuccess)
    }

    @Test fun refreshKeepsTheUserUntilTheTokenIsRejected() = runBlocking {
        val vm = login(phone)
        val first = vm.userState.value!!.tokenInfo!!
        // A successful refresh replaces the token pair in userState.
        assertTrue(vm.refreshToken(first.refreshToken).isSuccess)
        assertNotEquals(first, vm.userState.value!!.tokenInfo)
        // Queues a 500 for the next /user/refresh request.
        backend.failures["/user/refresh"] = mutableListOf(500)
        assertTrue(vm.refreshToken(vm.userState.value!!.tokenInfo!!.refreshToken).isFailure)
        assertEquals(phone, vm.userState.value?.phone) // other errors keep the user
        // A refresh token that was already used is rejected with a business error. The user is
        // then cleared, and the stored login becomes an empty string.
        vm.refreshToken(first.refreshToken) // used already: 12015006
        assertNull(vm.userState.value)
        assertEquals("", store.getString("user_login"))

        val again = login(phone)
        // A 401 from refresh also logs out.
        backend.failures["/user/refresh"] = mutableListOf(401)
        again.refreshToken(again.userState.value!!.tokenInfo!!.refreshToken)
        assertNull(again.userState.value)
    }

    @Test fun signInOnceADayAndFeaturePoints() = runBlocking {
        val vm = login(phone)
        val added = mutableListOf<Int>()
        // The first call earns 10. The second returns 0 from the cached date without a request.
        // After clearCachedDates the server refuses, which also gives 0.
        vm.signInToday { added += it }
        vm.signInToday { added += it } // signed in today: no request
        vm.clearCachedDates()
        vm.signInToday { added += it } // the server says already signed in
        assertEquals(listOf(10, 0, 0), added)
        // The balance is signUpPoints plus the single 10, both in the flow and in the user_points
        // key.
        assertEquals(backend.signUpPoints + 10, vm.userPoints.value.points)
        assertEquals(backend.signUpPoints + 10, store.getInt("user_points", -1))
        assertTrue(vm.isSignedInToday())

        val token = vm.userState.value!!.tokenInfo!!.accessToken
        assertEquals(backend.signUpPoints + 10, vm.fetchPointsBalance(token, 0))
        // An unknown task id gives null.
        assertNull(vm.fetchTaskPoints("404", 0))
        // Each type's flow ends up with the backend's pair of original and current points for that
        // type.
        for ((kind, flow) in listOf("image-to-image" to vm.imageToImagePoints, "text-to-image" to vm.textToImagePoints, "AI-effects" to vm.effectPoints)) {
            vm.updatePointsForType(kind)
            assertEquals(backend.featurePoints[kind], flow.value.originalPoints to flow.value.currentPoints)
        }
        assertEquals(6, store.getInt("text_current_points", 0))
    }

    @Test fun recordsPageUntilAShortPage() = runBlocking {
        val vm = login(phone)
        // Seventeen sign-ins, each on its own backend day; the refresh after every advance keeps
        // an access token valid.
        repeat(17) {
            vm.signIn().getOrThrow()
            backend.advance(86_400_000L) // the access token expires meanwhile
            vm.refreshToken(vm.userState.value!!.tokenInfo!!.refreshToken)
        }
        val token = vm.userState.value!!.tokenInfo!!.accessToken
        // The first page holds 10 and the second adds 7. Seven is short of a page, so
        // signRecordsEnded is set.
        vm.loadSignRecords(token, "", true)
        assertEquals(10, vm.signRecords.value!!.size)
        vm.loadSignRecords(token, "", false)
        val records = vm.signRecords.value!!
        assertEquals(17, records.size)
        assertEquals("每日签到", (records.first() as PointBean).actionName)
        assertEquals(records.map { (it as PointBean).createTime }.sortedDescending(), records.map { (it as PointBean).createTime })
        assertTrue(vm.signRecordsEnded) // a short page: no more
        vm.loadSpendRecords(token, "", true)
        assertEquals(emptyList<Any>(), vm.spendRecords.value)
        // A load with a rejected token, run as a reset, leaves earnRecords null.
        vm.loadEarnRecords("expired", "", true)
        assertNull(vm.earnRecords.value) // a failed reset
    }

    @Test fun cancellingTheAccountLogsOut() = runBlocking {
        val vm = koin<UserLoginViewModel>()
        // Before login there is no phone, so no request is made.
        assertTrue(vm.cancelAccount("t").isFailure) // no phone: no request
        login(phone)
        vm.signInToday { }
        // Cancellation needs a freshly sent code.
        koin<network.UserRepository>().sendCode(phone)
        assertTrue(vm.cancelAccount("000000").isFailure) // a wrong code
        assertTrue(vm.cancelAccount(backend.codeFor(phone)!!).isSuccess)
        assertNull(vm.userState.value)
        // Logging in again creates a new account, so the balance returns to signUpPoints.
        login(phone) // a new account
        vm.refreshUserPoints()
        assertEquals(backend.signUpPoints, vm.userPoints.value.points)
    }

    @Test fun taskListsPageAndCacheTheirDetails() = runBlocking {
        val vm = login(phone)
        val repo = koin<AppRepository>()
        suspend fun submit(id: String, prompt: String) =
            repo.submitTask(id, TaskType.TextToImage, TaskRequest("text-to-image", prompt), "u1", emptyList()).getOrThrow()
        // Tasks 1–23 finish once the clock advances; task 24 is submitted afterwards and is still
        // generating.
        repeat(23) { submit("c$it", "done $it") }
        backend.advance(backend.finishAfterMs)
        submit("g", "going")
        vm.loadTasks(true)
        assertEquals(listOf(24), vm.generatingTasks.value.map { it.id })
        assertEquals("going", vm.taskById[24]?.prompt)
        vm.loadCompletedRecords(true)
        // Pages hold 20, so the second load adds the last 3.
        assertEquals(20, vm.completedTasks.value.size)
        vm.loadCompletedRecords(false)
        assertEquals((23 downTo 1).toList(), vm.completedTasks.value.map { it.id }) // newest first
        vm.loadCompletedRecords(false) // a short page: no more
        // taskById caches the 23 completed tasks plus the generating task 24.
        assertEquals(23, vm.taskById.size - 1)
        assertEquals(6, vm.fetchTaskPoints("24", 0))

        // Adding an id that is already present changes nothing, and a new id goes to the front.
        vm.addGeneratingTask(TaskItem(24))
        vm.addGeneratingTask(TaskItem(99))
        assertEquals(listOf(99, 24), vm.generatingTasks.value.map { it.id })
        vm.removeGeneratingTask(99)
        vm.addCompletedTask(TaskItem(24))
        // Removes id 1; addCompletedTask put 24 in front of 23.
        vm.removeCompletedTask(1)
        assertEquals(listOf(24, 23), vm.completedTasks.value.take(2).map { it.id })
    }
}
