/*
 * Keeps an in-memory task list in step with a local database and a remote service, and holds the
 * list feeds and fixed options the UI shows. On creation it loads every stored task; submitTask
 * sends a task and records the server id, startSync polls statuses for the user's pending or
 * checking tasks, downloads finished results and prunes deleted or expired rows, and startRefresh
 * resubmits tasks that never got a server id. Two AtomicBoolean flags make a second sync or
 * refresh start a no-op while one is running. Two id maps block submitting the same local id twice
 * and downloading one result concurrently.
 */
package com.pellaren.deepdraw.viewmodel

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.graphics.decodeToImageBitmap
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import com.pellaren.deepdraw.database.AppDatabase
import io.ktor.client.call.body
import io.ktor.client.request.get
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import model.AspectRatioOption
import model.TaskRequest
import model.TaskType
import network.appJson
import okio.FileSystem
import okio.Path.Companion.toPath
import okio.buffer
import org.koin.core.context.GlobalContext
import queue.TaskQueue
import util.Tracker
import repository.AppRepository
import repository.HttpClientProvider
import storage.ImageStorage
import entity.TaskRecordEntity
import task.TaskStatus
import common.currentTimeMillis
import ui.MediaStoreState

@OptIn(DelicateCoroutinesApi::class)
class AppViewModel : ViewModel() {
    /**
     * All three dependencies come from the Koin global context when the object is built, so Koin
     * must already be started or construction throws.
     */
    private val remoteRepository: AppRepository = GlobalContext.get().get<AppRepository>()
    private val database: AppDatabase = GlobalContext.get().get<AppDatabase>()
    private val userLoginViewModel: UserLoginViewModel = GlobalContext.get().get<UserLoginViewModel>()

    /**
     * These feeds start empty and are replaced whole by loadCategory and loadItemsByCode, never
     * appended to.
     */
    val historyState = MutableStateFlow<List<Any>>(ArrayList())
    val recentItemsState = MutableStateFlow<List<Any>>(ArrayList())
    val drawItemsState = MutableStateFlow<List<Any>>(ArrayList())
    val pendingItemsState = MutableStateFlow<List<Any>>(ArrayList())
    val finishedItemsState = MutableStateFlow<List<Any>>(ArrayList())
    /**
     * Snapshot list read by Compose and changed from IO coroutines; new tasks are inserted at
     * index 0, and entries are replaced by new copies rather than edited in place.
     */
    val taskList = mutableStateListOf<TaskRecordEntity>()

    /**
     * Written only by applyShortcutAction, together with shortcutSource.
     */
    private val shortcutFlag = MutableStateFlow(false)
    /** 快捷入口来源，如 "short_cut" */
    var shortcutSource = ""

    // UI 相关状态
    val mediaStore = MediaStoreState()
    val selectedIndex = mutableIntStateOf(0)
    val cardSpacing = mutableStateOf(28.dp)
    /**
     * The same map is also returned by progressMapValues.
     */
    val progressMap = mutableStateMapOf<String, Float>()
    var isFirstLaunch = true
    var hasPendingSync = false
    var isSyncEnabled = false
    var isInitialized = false

    // 任务提交队列
    val submitQueue = TaskQueue()

    // 任务结果处理队列
    val resultQueue = TaskQueue()

    // 标记同步任务是否正在运行中
    val isSyncRunning = AtomicBoolean(false)

    // 标记刷新任务是否正在运行中
    val isRefreshRunning = AtomicBoolean(false)

    val isCancelled = AtomicBoolean(false)

    // 图片比例选项列表
    val aspectRatios = arrayListOf(
        AspectRatioOption(1, 1, "1:1", "头像", 0.32f),
        AspectRatioOption(3, 2, "3:2", "公众号封面", 0.42f),
        AspectRatioOption(3, 4, "3:4", "小红书/抖音/快手", 0.26f),
        AspectRatioOption(4, 3, "4:3", "朋友圈背景", 0.35f),
        AspectRatioOption(5, 8, "5:8", "公众号图文", 0.25f),
        AspectRatioOption(9, 16, "9:16", "微博/视频号封面", 0.22f),
        AspectRatioOption(16, 9, "16:9", "B站", 0.4f),
        AspectRatioOption(9, 21, "9:21", "超长竖版海报", 0.18f),
        AspectRatioOption(21, 9, "21:9", "超宽横版封面", 0.45f),
    )

    // AI标签页标题列表
    val tabTitles = arrayListOf("AI图生图", "AI文生图", "AI视频", "AI特效")

    /**
     * The load runs on GlobalScope, not tied to this ViewModel's lifetime, so taskList can be
     * empty until it finishes; isInitialized turns true only after the stored rows are added.
     */
    init {
        GlobalScope.launch(Dispatchers.IO) {
            taskList.addAll(database.dao.getAll())
            isInitialized = true
        }
    }

    /** 记录已提交的任务，避免重复提交 */
    private val submittedIds = LinkedHashMap<String, Boolean>()

    /** 记录已处理的下载id，防止并发下载 */
    private val processedIds = LinkedHashMap<String, Boolean>()

    /**
     * Called with no arguments, it sets the flag to true and clears the source.
     */
    fun applyShortcutAction(isLaunch: Boolean = true, source: String = "") {
        shortcutFlag.value = isLaunch
        shortcutSource = source
    }

    /** 删除本地文件，空路径直接忽略 */
    fun deleteFile(path: String) {
        if (path.isEmpty())
            return
        FileSystem.SYSTEM.delete(path.toPath())
    }

    /**
     * Asks the server for the status of every given task, applies changes to the local copies,
     * then prunes expired tasks. The callback gets true after any successful query, even if
     * nothing changed, and false on empty input or failure.
     */
    suspend fun syncTaskStatuses(
        tasks: ArrayList<TaskRecordEntity>,
        callback: (Boolean) -> Unit
    ) {
        // 1. 提取所有任务的线上唯一ID
        val onlineIds = tasks.map { it.taskId }
        // The sync flag is cleared here directly as well as through the callback.
        if (onlineIds.isEmpty()) {
            // 没有需要同步的任务，重置同步运行标记
            isSyncRunning.set(false)
            callback(false)
            return
        }

        // 2. 调用仓库接口并安全接收结果Result
        val result = remoteRepository.queryTaskStatuses(onlineIds)
        Tracker.trackApi("2011", "", result.exceptionOrNull())

        result.onSuccess { remoteList ->
            // 3. 遍历批量返回的线上任务列表
            for (remoteTask in remoteList) {
                // 4. 在本地列表中根据ID查找对应任务
                val localItem = tasks.firstOrNull { remoteTask.id.toString() == it.taskId } ?: continue
                val status = remoteTask.status
                val finishTime = remoteTask.finishTime
                val resultUrl = remoteTask.resultUrl
                // 5. 状态未变化则跳过
                if (status == localItem.status) continue
                // A finished task is not saved here. downloadTaskResult writes the Finish status
                // and local path, and only when the image is saved.
                val newStatus = TaskStatus.fromCode(status)
                if (newStatus == TaskStatus.Finish) {
                    // 6. 已完成：记录结果地址并下载结果图片
                    localItem.resultUrl = resultUrl
                    localItem.finishTime = finishTime
                    downloadTaskResult(localItem)
                } else if (newStatus != TaskStatus.Deleted) {
                    // 7. 其他状态：写入数据库并替换列表中的记录
                    val updated = localItem.copy()
                    updated.status = status
                    updated.resultUrl = resultUrl
                    updated.finishTime = finishTime
                    database.dao.update(updated)
                    val index = taskList.indexOfFirst { it.taskId == updated.taskId }
                    if (index >= 0) {
                        taskList[index] = updated
                    }
                } else {
                    // A deleted task only gets its status set in memory; cleanExpiredTasks below
                    // then removes its files, its row and its list entry.
                    localItem.status = status
                }
            }
            cleanExpiredTasks()
            callback(true)
        }.onFailure {
            // On failure nothing is changed locally.
            callback(false)
        }
    }

    /** 提交任务，同一个任务只提交一次 */
    fun submitTask(
        uniqueId: String,
        taskType: TaskType?,
        request: TaskRequest?,
        imageList: List<Any>
    ) {
        // Without a logged-in user the call does nothing and the id is not marked.
        val userId = userLoginViewModel.userState.value?.userId ?: return
        // The id is marked before the request and not unmarked on failure, so the same id is not
        // sent again in this ViewModel's lifetime, even by retryUnfinishedTasks.
        if (submittedIds[uniqueId] == true) return
        submittedIds[uniqueId] = true
        GlobalScope.launch(Dispatchers.IO) {
            // A failed request, or a response with no data, leaves the list and database
            // unchanged.
            remoteRepository.submitTask(uniqueId, taskType, request, userId, imageList).onSuccess { response ->
                val remote = response.data ?: return@onSuccess
                // The server's id is kept on the task (a new row when the caller has none yet) so sync tracks it.
                val index = taskList.indexOfFirst { it.localId == uniqueId }
                // A new row stores the request as JSON, with its kind replaced by taskType's kind
                // when a type is given; with no request it stores an empty string.
                val task = (if (index >= 0) taskList[index] else null) ?: TaskRecordEntity(
                    uniqueId = uniqueId, uid = userId, createTime = currentTimeMillis(),
                    aiConfigInfo = request?.let { appJson.encodeToString(TaskRequest.serializer(), it.copy(kind = taskType?.kind ?: it.kind)) } ?: "",
                )
                val updated = task.copy(taskId = remote.id.toString(), status = remote.status)
                // An existing row is updated and its slot replaced, and a new row is inserted and
                // put at the top of the list.
                if (index >= 0) database.dao.update(updated) else database.dao.insert(updated)
                if (index >= 0) taskList[index] = updated else taskList.add(0, updated)
            }
        }
    }

    /** 登录后刷新用户积分与四种功能积分 */
    suspend fun updateUserAndPoints(phone: String?) {
        // The total is refreshed first, then the points for each of the four kinds, one after
        // another.
        userLoginViewModel.refreshUserPoints()
        for (kind in listOf("AI-video", "image-to-image", "text-to-image", "AI-effects")) {
            userLoginViewModel.updatePointsForType(kind)
        }
    }

    /** 下载任务结果图片并保存到本地 */
    suspend fun downloadTaskResult(task: TaskRecordEntity) {
        // The mark is set to false again after every attempt, whether it succeeded or failed, so a
        // later sync can try the same task again.
        if (processedIds[task.taskId] == true) return
        processedIds[task.taskId] = true
        // Any failure in fetching, saving or writing the row is caught and printed, so the
        // caller's sync loop goes on.
        runCatching {
            // The whole response body is read into memory before saving.
            val bytes = HttpClientProvider.client.get(task.resultUrl).body<ByteArray>()
            val localPath = ImageStorage.saveImage(task.taskId, bytes)
            // An empty path from saveImage leaves the task unchanged in the database and the list.
            if (localPath.isNotEmpty()) {
                val updated = task.copy()
                updated.status = TaskStatus.Finish.code
                updated.localPath = localPath
                database.dao.update(updated)
                val index = taskList.indexOfFirst { it.taskId == updated.taskId }
                if (index >= 0) {
                    taskList[index] = updated
                }
            }
        }.exceptionOrNull()?.printStackTrace()
        processedIds[task.taskId] = false
    }

    /** 删除任务及其本地文件 */
    suspend fun deleteTask(task: TaskRecordEntity) {
        // The task is matched by localId. Its local input files, its result file and its database
        // row are deleted, then it is removed from the list, and the loop stops after the first
        // match.
        val iterator = taskList.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (item.localId != task.localId) continue
            for (path in item.inputPaths()) {
                // Inputs starting with "http" are remote and have no local file.
                if (!path.startsWith("http")) {
                    deleteFile(path)
                }
            }
            deleteFile(item.localPath)
            database.dao.delete(item)
            iterator.remove()
            return
        }
    }

    // 仓库加载列表数据的函数，加载完成后更新历史列表
    suspend fun loadCategory(category: String) {
        val result = remoteRepository.fetchCategory(category)
        Tracker.trackApi("2037", "", result.exceptionOrNull())
        result.onSuccess {
            // A response with no data clears the history feed rather than keeping the old list.
            val items = it.data ?: ArrayList()
            historyState.value = items
        }
    }

    suspend fun loadItemsByCode(code: String?) {
        val result = remoteRepository.fetchMaterials(code)
        Tracker.trackApi("2019", "", result.exceptionOrNull())
        result.onSuccess { response ->
            // 取出响应中的列表，为空时用空数组兜底
            val items = response.data?.items ?: ArrayList()
            // 根据传入的编号把列表更新到对应的状态中
            when (code) {
                "269" -> finishedItemsState.value = items
                "224" -> drawItemsState.value = items
                "222" -> pendingItemsState.value = items
                else -> recentItemsState.value = items
            }
        }
    }

    fun progressMapValues(): SnapshotStateMap<String, Float> = progressMap

    fun startSync() {
        // 如果同步任务已经在运行，直接返回
        if (!isSyncRunning.compareAndSet(false, true)) return

        GlobalScope.launch(Dispatchers.IO) {
            checkPendingTasks { isSyncRunning.set(false) }
        }
    }

    fun startRefresh() {
        if (!isRefreshRunning.compareAndSet(false, true)) return

        GlobalScope.launch(Dispatchers.IO) {
            // The finally block clears the flag even on an exception. retryUnfinishedTasks only
            // launches the submissions, so the flag clears before they finish.
            try {
                retryUnfinishedTasks()
            } finally {
                isRefreshRunning.set(false)
            }
        }
    }

    /**
     * 重新提交当前用户尚未提交成功的任务
     */
    fun retryUnfinishedTasks() {
        val profile = userLoginViewModel.userState.value ?: return
        val userId = profile.userId ?: return

        // Iterates over a copy, because submitTask coroutines may change taskList during the loop.
        for (task in taskList.toList()) {
            // Only tasks with no server id, not already sent and owned by the current user are
            // retried.
            if (task.taskId.isEmpty() &&
                submittedIds[task.localId] != true &&
                task.userId == userId
            ) {
                // Each task runs in its own runCatching, so a missing request (the !! throws) or
                // an unreadable file skips only that task.
                runCatching {
                    if (task.isTextToImage) {
                        submitTask(task.localId, task.taskType(), task.request()!!, emptyList())
                        return@runCatching
                    }
                    val imageList = ArrayList<Any>()
                    val paths = task.inputPaths()
                    if (paths.isEmpty()) {
                        submitTask(task.localId, task.taskType(), task.request()!!, imageList)
                        return@runCatching
                    }
                    // Local paths are read and decoded to ImageBitmap, and remote URLs are passed
                    // on as strings.
                    paths.forEach { path ->
                        val isRemote = path.startsWith("http")
                        if (!isRemote) {
                            // 本地图片读取后解码为位图
                            FileSystem.SYSTEM.source(path.toPath()).use { source ->
                                source.buffer().use { buffered ->
                                    imageList.add(buffered.readByteArray().decodeToImageBitmap())
                                }
                            }
                        } else {
                            imageList.add(path)
                        }
                    }
                    submitTask(
                        task.localId,
                        task.taskType(),
                        task.request()!!,
                        imageList
                    )
                }
            }
        }
    }

    // 清理已删除或过期的任务
    suspend fun cleanExpiredTasks() {
        // Removes a task that is marked Deleted, was created more than 864,000,000 ms (10 days)
        // ago, or finished more than 604,800,000 ms (7 days) ago. A time of zero skips that check.
        // For example, a task that finished 8 days ago has an age of 691,200,000 ms, which is over
        // the 7-day limit, so it is removed.
        val iterator = taskList.iterator()
        while (iterator.hasNext()) {
            val task = iterator.next()
            val createTime = task.createTime
            val isDeleted = TaskStatus.fromCode(task.status) == TaskStatus.Deleted
            val currentTime = currentTimeMillis()
            // 创建超过 10 天
            val isOverTenDays = createTime > 0 && currentTime - createTime > 864_000_000L
            // 完成超过 7 天
            val isOverSevenDays = task.finishTime > 0 && currentTime - task.finishTime > 604_800_000L
            if (isDeleted || isOverSevenDays || isOverTenDays) {
                // 删除本地输入图片
                for (path in task.inputPaths()) {
                    if (!path.startsWith("http")) {
                        deleteFile(path)
                    }
                }
                deleteFile(task.localPath)
                // 从数据库中删除该条任务记录
                database.dao.delete(task)
                iterator.remove()
            }
        }
    }

    suspend fun checkPendingTasks(callback: (Boolean) -> Unit) {
        // With no logged-in user, the callback reports false and no request is made.
        val userId = userLoginViewModel.userState.value?.userId
        if (userId == null) {
            callback(false)
            return
        }
        runCatching {
            // 筛选出当前用户的待处理或检查中任务
            val filtered = taskList.filterTo(ArrayList()) {
                // 过滤条件：有服务器ID、必须是当前用户、且状态为待处理或检查中
                it.taskId.isNotEmpty() &&
                        it.userId == userId &&
                        (it.taskStatus() == TaskStatus.Pending ||
                                it.taskStatus() == TaskStatus.Checking)
            }
            // A throw anywhere in the sync, including database writes inside its success block, is
            // caught below, so the callback still runs.
            syncTaskStatuses(filtered, callback)
        }.onFailure {
            it.printStackTrace()
            // The callback still runs, so the sync running flag is released.
            callback(false)
        }
    }
}
