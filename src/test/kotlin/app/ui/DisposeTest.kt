/*
 * Verifies that each dispose result built by the listed makers removes exactly the observer it was
 * given from the owner's lifecycle. For each maker, a fresh owner holds two observers. Disposing
 * with a new, unregistered observer must leave both, and disposing with mine must leave one.
 * Re-adding mine then brings the count back to two, which proves mine was the one removed, because
 * adding an observer that is already present would leave the count unchanged.
 */
package app.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.pellaren.deepdraw.ui.`AICreativePageKt$TopBannerView$lambda$14$0$$inlined$onDispose$1` as TopBanner
import com.pellaren.deepdraw.ui.`AICreativePageKt$UserTaskListView$lambda$1$0$$inlined$onDispose$1` as UserTaskList
import com.pellaren.deepdraw.ui.LifecycleObserverRemover
import com.pellaren.deepdraw.view.`AICreativeWallDialogKt$AICreativeWallDialog$lambda$82$0$$inlined$onDispose$1` as WallDialog
import com.pellaren.deepdraw.view.`UpdateDialogKt$UpdateDialog$lambda$6$0$$inlined$onDispose$1` as UpdateDialog
import org.junit.Assert.assertEquals
import org.junit.Test

class DisposeTest {
    @Test fun disposeRemovesExactlyItsObserver() {
        val makers = listOf<(LifecycleOwner, LifecycleObserver) -> DisposableEffectResult>(
            ::TopBanner, ::UserTaskList, ::LifecycleObserverRemover, ::WallDialog, ::UpdateDialog,
        )
        for (make in makers) {
            // createUnsafe skips the main-thread check, so the registry can run on the test
            // thread.
            val owner = object : LifecycleOwner { override val lifecycle = LifecycleRegistry.createUnsafe(this) }
            val mine = LifecycleEventObserver { _, _ -> }
            val other = LifecycleEventObserver { _, _ -> }
            owner.lifecycle.addObserver(mine)
            owner.lifecycle.addObserver(other)
            make(owner, LifecycleEventObserver { _, _ -> }).dispose() // an equal-looking new one removes nothing
            assertEquals(2, owner.lifecycle.observerCount)
            make(owner, mine).dispose()
            assertEquals(1, owner.lifecycle.observerCount)
            owner.lifecycle.addObserver(mine) // it was `mine` that went
            assertEquals(2, owner.lifecycle.observerCount)
        }
    }
}
