/*
 * Runs once for an "action_install" intent, installing an APK that was already downloaded, then
 * finishes straight away, so it never stays on screen. Any other action is only logged.
 */
package com.pellaren.sdk.adunion.widgets

import android.os.Bundle
import android.util.Log

import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity

import java.io.File

import common.AdLogHolder
import download.InstallUtils

@Keep
class TranslucentActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AdLogHolder.logger.log(Log.INFO, "action is ${intent?.action}")
        intent?.also {
            if (it.action == "action_install") {
                val url = it.getStringExtra("key_url")
                val name = it.getStringExtra("key_name")
                // Both extras are required: the name locates the file in the download directory,
                // and the URL is passed on to the installer.
                if (url != null && name != null) {
                    val apkFile = File(InstallUtils.downloadDir(applicationContext), name)
                    // Nothing is downloaded here; a missing file is only logged.
                    if (apkFile.exists()) {
                        InstallUtils.installApk(applicationContext, apkFile, url)
                    } else {
                        AdLogHolder.logger.log(Log.INFO, "action install apkFile not exist")
                    }
                } else {
                    AdLogHolder.logger.log(Log.INFO, "action install fileName and fileUrl is null")
                }
            }
        }

        // The activity finishes in every case, whether the install ran or not.
        finish()
    }

}
