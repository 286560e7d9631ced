/*
 * Handles broadcasts that install, resume or pause an APK download. Each action reads a URL and
 * file name from the intent extras and passes them to InstallUtils with the application context.
 * Install and resume first resolve the name against the download directory and drop the request if
 * the path lands outside it.
 */
package com.pellaren.sdk.adunion.foundation

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import download.InstallUtils
import java.io.File

@Keep
class AppDownLoadReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) return
        when (intent.action) {
            "action_install" -> {
                val url = intent.getStringExtra("key_url") ?: return
                val name = intent.getStringExtra("key_name") ?: return
                if (context != null) {
                    // Appending "." gives a path whose canonical form equals the download
                    // directory itself, which isInside uses as the prefix.
                    val dir = File(InstallUtils.downloadDir(context.applicationContext), ".")
                    val file = File(InstallUtils.downloadDir(context.applicationContext), name)
                    // A name such as "../x.apk" resolves outside the download directory and is
                    // rejected here.
                    if (!isInside(file, dir)) return
                    // Installs only a file already on disk; otherwise the broadcast does nothing.
                    if (file.exists()) {
                        InstallUtils.installApk(context.applicationContext, file, url)
                    }
                }
            }

            "action_continue" -> {
                val url = intent.getStringExtra("key_url") ?: return
                val name = intent.getStringExtra("key_name") ?: return
                if (context != null) {
                    val dir = File(InstallUtils.downloadDir(context.applicationContext), ".")
                    val file = File(InstallUtils.downloadDir(context.applicationContext), name)
                    if (!isInside(file, dir)) return
                    InstallUtils.resumeDownload(context.applicationContext, url, file)
                }
            }

            "action_pause" -> {
                val url = intent.getStringExtra("key_url") ?: return
                intent.getStringExtra("key_name")
                if (context != null) {
                    InstallUtils.pauseDownload(context.applicationContext, url)
                }
            }
        }
    }

    /**
     * Canonical paths resolve ".." and links before comparing. The separator suffix stops a
     * sibling such as "dl2" from matching "dl". Any error while resolving counts as outside.
     */
    private fun isInside(file: File, dir: File): Boolean {
        return runCatching {
            file.canonicalPath.startsWith(dir.canonicalPath + File.separator)
        }.getOrDefault(false)
    }
}
