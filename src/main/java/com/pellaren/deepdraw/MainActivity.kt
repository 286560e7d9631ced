/*
 * Hosts the app's Compose screen and routes incoming "deepdraw" scheme links into
 * DeepLinkHolder.store. On creation it styles the window and captures any link on the launching
 * intent. It then publishes launcher shortcuts whose intents point back to this activity with such
 * a link, and finally sets the content. onNewIntent sends later intents through the same
 * handleDeepLink path, so shortcut taps reach the holder whether the activity is starting or
 * already running.
 */
package com.pellaren.deepdraw

import compat.NavigationBarCompat
import navigation.DeepLinkHolder
import navigation.ShortcutItem
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.core.view.WindowCompat

class MainActivity : ComponentActivity() {

    companion object {

        @JvmStatic
        fun handleDeepLink(intent: Intent?) {
            if (intent == null) return

            val uri = intent.data ?: return

            if (uri.scheme != "deepdraw") return

            DeepLinkHolder.store.setLink(uri.toString())

            // Consume the link so it is not handled again.
            intent.data = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme and window setup run before super.onCreate and before setContent.
        setTheme(R.style.Theme_DeepDraw)

        enableEdgeToEdge()
        WindowCompat.getInsetsController(window, window.decorView).apply {
            // False requests light status bar icons, suited to a dark background drawn behind the
            // edge-to-edge status bar.
            isAppearanceLightStatusBars = false
        }
        // The contrast helper is called only on API 29 (Q) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            NavigationBarCompat.disableContrastEnforcement(window)
        }

        super.onCreate(savedInstanceState)

        // The launch intent is checked here; intents delivered to a running instance go through
        // onNewIntent instead.
        handleDeepLink(intent)

        val shortcutItems = listOf(
            ShortcutItem(R.drawable.ic_shortcut_ai_effects, getString(R.string.shortcut_ai_effects), getString(R.string.shortcut_ai_effects_label), getString(R.string.shortcut_ai_effects)),
            ShortcutItem(R.drawable.ic_shortcut_image_to_image, getString(R.string.shortcut_image_to_image), getString(R.string.shortcut_image_to_image_label), getString(R.string.shortcut_image_to_image)),
            ShortcutItem(R.drawable.ic_shortcut_text_to_image, getString(R.string.shortcut_text_to_image), getString(R.string.shortcut_text_to_image_label), getString(R.string.shortcut_text_to_image)),
            ShortcutItem(R.drawable.ic_shortcut_ai_video, getString(R.string.shortcut_ai_video), getString(R.string.shortcut_ai_video_label), getString(R.string.shortcut_ai_video)),
        )
        // One dynamic shortcut per item, up to the launcher's limit, each opening a deep link.
        val shortcuts = shortcutItems
            .take(ShortcutManagerCompat.getMaxShortcutCountPerActivity(this))
            .mapIndexed { index, item ->
                val builder = Uri.Builder()
                    .scheme("deepdraw")
                    .authority("app.example")
                    .path("shortcut")
                    .appendQueryParameter("type", item.type)
                // The intent carries a deepdraw URI with path "shortcut" and the item's type as
                // the "type" query parameter, which handleDeepLink then stores.
                val shortcutIntent = Intent(Intent.ACTION_VIEW)
                shortcutIntent.data = builder.build()
                // The explicit class name sends the shortcut straight to this activity rather than
                // through intent resolution.
                shortcutIntent.setClassName(packageName, "com.pellaren.deepdraw.MainActivity")
                // Rank follows list order, so the first item gets rank 0 and the fourth gets rank
                // 3.
                ShortcutInfoCompat.Builder(this, item.id)
                    .setShortLabel(item.label)
                    .setIcon(IconCompat.createWithResource(this, item.iconRes))
                    .setIntent(shortcutIntent)
                    .setRank(index)
                    .build()
            }
        try {
            // This replaces the previously published dynamic shortcuts; a failure is only logged,
            // and startup continues to setContent.
            ShortcutManagerCompat.setDynamicShortcuts(this, shortcuts)
        } catch (e: Exception) {
            Log.e("DynamicShortcutHelper", "Failed to set dynamic shortcuts", e)
        }

        setContent { AppContent() }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleDeepLink(intent)
    }
}
