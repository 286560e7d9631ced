/*
 * Launches MainActivity under Robolectric to check the launcher shortcuts it publishes and how it
 * handles view intents. Each test registers the resources provider first and stops Koin
 * afterwards, so every launch starts with no global Koin context. Shortcuts are compared after
 * sorting by rank, so the order they were published in does not matter. Deep links are checked
 * through DeepLinkHolder.store, which still holds the link after the activity has closed.
 */
package com.pellaren.deepdraw

import android.content.Intent
import android.net.Uri
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import navigation.DeepLinkHolder
import org.jetbrains.compose.resources.AndroidContextProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Before fun setUp() {
        Robolectric.setupContentProvider(AndroidContextProvider::class.java)
    }

    @After fun tearDown() = stopKoin()

    @Test fun publishesTheFourShortcuts() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity { activity ->
                val shortcuts = ShortcutManagerCompat.getDynamicShortcuts(activity).sortedBy { it.rank }
                // Ranks 0 to 3 give the order AI effects, image to image, text to image, AI video.
                // The first shortcut's intent carries its type in a deepdraw link.
                assertEquals(listOf("AI-effects", "image-to-image", "text-to-image", "AI-video"), shortcuts.map { it.id })
                assertEquals(listOf("AI effects", "Image to image", "Text to image", "AI video"), shortcuts.map { it.shortLabel.toString() })
                assertEquals(listOf(0, 1, 2, 3), shortcuts.map { it.rank })
                assertEquals("deepdraw://app.example/shortcut?type=AI-effects", shortcuts[0].intent.dataString)
            }
        }
    }

    @Test fun storesADeepdrawLinkAndLeavesOtherSchemes() {
        val link = "deepdraw://app.example/shortcut?type=AI-video"
        // An explicit intent, so the launch goes to MainActivity with the link as its data.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link), ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        ActivityScenario.launch<MainActivity>(intent).use { scenario ->
            scenario.onActivity { activity ->
                assertEquals(link, DeepLinkHolder.store.link.value)
                // Once stored, the data is taken off the activity's intent.
                assertNull(activity.intent.data)
            }
        }
        val other = Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/x"))
        // A link with another scheme keeps its data on the intent and leaves the stored link as it
        // was.
        MainActivity.handleDeepLink(other)
        assertEquals("https://example.com/x", other.dataString)
        assertEquals(link, DeepLinkHolder.store.link.value)
    }
}
