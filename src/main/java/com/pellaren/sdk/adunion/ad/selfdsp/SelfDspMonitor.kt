/*
 * Collects an ad's tracking URL lists, one per event. The events are view and click, video start,
 * quartiles and completion, deep-link start, success and failure, download and install start and
 * completion, and app activation. Each list comes from the array stored under the key of the same
 * name, and an absent array leaves the field null. The constructor may throw JSONException.
 */
package com.pellaren.sdk.adunion.ad.selfdsp

import json.JsonWrapper

import androidx.annotation.Keep

import java.net.URL

import org.json.JSONException

@Keep
class SelfDspMonitor @Throws(JSONException::class) constructor(jsonObject: JsonWrapper) {
    var view: List<URL>?
    var click: List<URL>?
    var videoStart: List<URL>?
    var firstQuartile: List<URL>?
    var midpoint: List<URL>?
    var thirdQuartile: List<URL>?
    var videoComplete: List<URL>?
    var deepLinkStart: List<URL>?
    var deepLinkSuccess: List<URL>?
    var deepLinkFail: List<URL>?
    var startDownload: List<URL>?
    var completeDownload: List<URL>?
    var startInstall: List<URL>?
    var completeInstall: List<URL>?
    var appActive: List<URL>?

    init {
        // All fifteen fields follow this same pattern. A new event therefore needs a field above
        // and a matching line here that uses the same key.
        view = jsonObject.array("view")?.urls()
        click = jsonObject.array("click")?.urls()
        videoStart = jsonObject.array("videoStart")?.urls()
        firstQuartile = jsonObject.array("firstQuartile")?.urls()
        midpoint = jsonObject.array("midpoint")?.urls()
        thirdQuartile = jsonObject.array("thirdQuartile")?.urls()
        videoComplete = jsonObject.array("videoComplete")?.urls()
        deepLinkStart = jsonObject.array("deepLinkStart")?.urls()
        deepLinkSuccess = jsonObject.array("deepLinkSuccess")?.urls()
        deepLinkFail = jsonObject.array("deepLinkFail")?.urls()
        startDownload = jsonObject.array("startDownload")?.urls()
        completeDownload = jsonObject.array("completeDownload")?.urls()
        startInstall = jsonObject.array("startInstall")?.urls()
        completeInstall = jsonObject.array("completeInstall")?.urls()
        appActive = jsonObject.array("appActive")?.urls()
    }
}
