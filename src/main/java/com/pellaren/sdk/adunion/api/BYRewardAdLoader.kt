/*
 * Loads a reward ad and, when the reward policy calls for it, falls back to a group of feed ads.
 * load runs an AdLoader for AdType.RewardAd, and both of its index callbacks go to
 * onLoadAdAtIndex, which uses the policy's aggregateStartIndex to decide whether to start the
 * group load. startLoadAggregateAd builds one feed ad slot per aggregate policy entry and loads
 * them through BYFeedAdLoader, and the manager reports back through
 * notifyLoadAggregateRewardAdComplete. The isLoadComplete flag lets the listener hear at most one
 * outcome from notifyLoadSuccess or notifyLoadAdFail.
 */
package com.pellaren.sdk.adunion.api

import core.AdInfo
import core.AdErrorCode
import core.AdPolicyManager
import core.AdRequest
import core.AdSlot
import core.AggregateAdGroup

import adload.AdLoader
import adload.RewardAd
import adload.RewardAdPolicy

import android.content.Context

import androidx.annotation.Keep

import com.pellaren.sdk.adunion.ad.AdType

import java.util.concurrent.atomic.AtomicBoolean

import common.AdLogHolder
import common.AggregateLoadState
import common.ListenerAdapter

import aggregate.AggregateRewardAdManager
import aggregate.AggregateRewardAdResult

import listener.AggregateSlotListener

import threading.MainThreadExecutor

@Keep
public class BYRewardAdLoader internal constructor(parameters: BYRewardAdLoadParameters) {

    private val request = parameters.request
    private var onLoadEventListener: OnLoadBYRewardAdCompleteListener? = null
    /**
     * Set by whichever notify method wins the compareAndSet; every later notification is dropped.
     */
    private val isLoadComplete = AtomicBoolean(false)

    private val rewardAdPolicy: RewardAdPolicy? = AdPolicyManager.getPolicy(parameters.adp)

    @JvmField
    public val aggregateRewardAdManager: AggregateRewardAdManager = AggregateRewardAdManager(request)

    public fun notifyLoadSuccess(ad: BYRewardAd) {
        val notified = isLoadComplete.compareAndSet(false, true)
        if (notified) {
            onLoadEventListener?.onLoadAdSuccess(ad)
        }
    }

    private fun notifyLoadAdFail(e: BYAdError) {
        val notified = isLoadComplete.compareAndSet(false, true)
        if (notified) {
            onLoadEventListener?.onLoadAdFail(e)
        }
    }

    public fun onLoadAdAtIndex(context: Context, index: Int, adInfoList: List<AdInfo>) {
        rewardAdPolicy?.apply {
            val aggregateStartAtIndex = aggregateStartIndex
            // The group load starts when aggregateStartIndex is negative or when it plus index
            // reaches the list size; e.g. start 1, index 2 and 3 entries gives 3 >= 3 and starts
            // it, while index 1 does not. Without a policy nothing happens.
            if (aggregateStartAtIndex < 0 || aggregateStartAtIndex + index >= adInfoList.size) {
                AdLogHolder.reward.log(2, "load reward ad at $index in ${adInfoList.size}, start load aggregate ad")
                startLoadAggregateAd(context)
                return
            }
        }
    }

    public fun startLoadAggregateAd(context: Context) {
        val aggregateRequests = rewardAdPolicy?.aggregatePolicies?.map { (timeout, adp) ->
            AdRequest(adp, timeout)
        }
        val manager = aggregateRewardAdManager
        val onComplete = { result: AggregateRewardAdResult? ->
            notifyLoadAggregateRewardAdComplete(result)
        }
        // only the first call moves the manager out of UnStart
        if (manager.state.compareAndSet(AggregateLoadState.UnStart, AggregateLoadState.Loading)) {
            manager.onComplete = onComplete
            if (aggregateRequests.isNullOrEmpty()) {
                AdLogHolder.reward.log(2, "empty aggregate ad policy")
                // Completion is posted to the main thread instead of being called inline.
                MainThreadExecutor.post { manager.notifyComplete() }
                return
            }
            val group = if (aggregateRequests.isEmpty()) {
                null
            } else {
                AggregateAdGroup(aggregateRequests.map { AdSlot(it) }, manager)
            }
            manager.group = group
            // The started flag keeps the same group's slots from being loaded more than once.
            if (group != null && group.started.compareAndSet(false, true)) {
                for (slot in group.slots) {
                    // Each slot loads as a feed ad, and AggregateSlotListener reports its outcome
                    // to the group, which holds the manager.
                    BYFeedAdLoader(slot.request).load(context, AggregateSlotListener(group, slot))
                }
            }
        }
    }

    public fun notifyLoadAggregateRewardAdComplete(result: AggregateRewardAdResult?) {
        if (result != null) {
            val aggregate = result.manager
            // Success needs the manager in LoadSuccess and its group, checked under the group's
            // lock, finished with at least one ad. A null result or any other state reports
            // LoadAggregateRewardFatalError, and on success the result itself is passed on as the
            // ad.
            val hasAdInfo = aggregate.state.get() == AggregateLoadState.LoadSuccess &&
                aggregate.group?.let { group ->
                    synchronized(group) { group.isLoadFinished() && group.ads.isNotEmpty() }
                } == true
            if (hasAdInfo) {
                notifyLoadSuccess(result)
                return
            }
        }
        notifyLoadAdFail(BYAdError(AdErrorCode.LoadAggregateRewardFatalError))
    }

    /**
     * Assigned by load; reading it before load throws.
     */
    public lateinit var loader: AdLoader

    public fun load(context: Context, listener: OnLoadBYRewardAdCompleteListener) {
        // The listener is stored first so that the notify methods can reach it once callbacks
        // arrive.
        onLoadEventListener = listener
        loader = AdLoader(
            request,
            listOf(AdType.RewardAd),
            RewardAd::class.java
        ).also { loader ->
            val onLoadAtIndex = { index: Int, adInfoList: List<AdInfo> ->
                onLoadAdAtIndex(context, index, adInfoList)
            }
            val onFailAtIndex = { index: Int, adInfoList: List<AdInfo> ->
                onLoadAdAtIndex(context, index, adInfoList)
            }
            // Both lambdas call onLoadAdAtIndex, so either a success or a failure at an index can
            // trigger the group load.
            loader.load(context, ListenerAdapter(onLoadAtIndex), onFailAtIndex)
        }
    }

}
