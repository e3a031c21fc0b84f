/*
 * Drives MAdsAdsManagementWrapper with the integer format ids Unity uses. It checks the return
 * values, the state of MAdsSDK's handlers and the exact order of events forwarded to the game's
 * callback. A java.lang.reflect.Proxy implements MAdsAdsAdEventCallback and logs each call, so
 * whole event sequences can be compared. MAdsSDK.handlers is cleared first because MAdsSDK makes
 * each format's handler once and keeps it, along with its loaded ad and listener.
 */
package com.velsavio.madsunityplugin

import com.velsavio.madsandroidsdk.MAdsSDK
import com.velsavio.madsandroidsdk.base.AdFormat
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.parameters.BannerShowParameters
import com.velsavio.madsandroidsdk.BannerAdHandler
import com.velsavio.madsandroidsdk.utils.BannerPosition
import java.lang.reflect.Proxy
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MAdsAdsManagementWrapperTest {
    /** Each event as Unity's proxy would get it: the method name and its arguments. */
    private val events = mutableListOf<Pair<String, List<Any?>>>()

    @Before
    fun handInCallback() {
        MAdsSDK.handlers.clear()
        val callback = Proxy.newProxyInstance(
            MAdsAdsAdEventCallback::class.java.classLoader, arrayOf(MAdsAdsAdEventCallback::class.java)
        ) { _, method, args -> events.add(method.name to args.toList()); null } as MAdsAdsAdEventCallback
        MAdsAdsManagementWrapper.setAdEventListener(callback)
    }

    /**
     * Every event's first argument is the format id, so a rewarded video's load reads
     * "onAdLoaded:4".
     */
    private fun names() = events.map { "${it.first}:${it.second[0]}" }

    @Test
    fun rewardedVideoLoadsShowsAndRewards() {
        assertFalse(MAdsAdsManagementWrapper.isReady(4))
        assertEquals(0.0, MAdsAdsManagementWrapper.getBestAdValue(4), 0.0)
        // MAdsSDK fills a load at once, so the ad is ready straight after it, isLoading is false,
        // and the best value becomes STAND_IN_AD_VALUE instead of 0.0.
        assertTrue(MAdsAdsManagementWrapper.loadAd(4))
        assertTrue(MAdsAdsManagementWrapper.isReady(4) && !MAdsAdsManagementWrapper.isLoading(4))
        assertEquals(MAdsSDK.STAND_IN_AD_VALUE, MAdsAdsManagementWrapper.getBestAdValue(4), 0.0)
        val token = hashMapOf("user" to "p1")
        assertTrue(MAdsAdsManagementWrapper.showAd(4, "level_end", token))
        // AdHandler.showAd sends shown and impression. FullscreenAdHandler.onShown then adds
        // rewarded and, after releasing the ad, dismissed.
        assertEquals(
            listOf("onAdLoaded:4", "onAdShown:4", "onAdImpressionRegistered:4", "onAdRewarded:4", "onAdDismissed:4"),
            names()
        )
        assertEquals(listOf("level_end", 0.0), events[1].second.takeLast(2))
        assertEquals(listOf("level_end", "USD", MAdsSDK.STAND_IN_AD_VALUE, 0.0), events[2].second.takeLast(4))
        assertEquals(token, MAdsSDK.handlers[AdFormat.RewardedVideo]!!.showParameters!!.rewardToken)
        // The show used the ad up, so the handler is neither showing nor ready.
        assertFalse(MAdsAdsManagementWrapper.isShowing(4) || MAdsAdsManagementWrapper.isReady(4))
    }

    @Test
    fun interstitialIsReleasedAndShowingBeforeLoadingFails() {
        MAdsAdsManagementWrapper.loadAd(2)
        // release drops the loaded ad, so the next showAd ends in onAdShowFailed; an interstitial
        // never sends onAdRewarded.
        MAdsAdsManagementWrapper.release(2)
        MAdsAdsManagementWrapper.showAd(2, null, null)
        MAdsAdsManagementWrapper.loadAd(2)
        MAdsAdsManagementWrapper.showAd(2, "pause", null)
        assertEquals(
            listOf("onAdLoaded:2", "onAdShowFailed:2", "onAdLoaded:2", "onAdShown:2", "onAdImpressionRegistered:2", "onAdDismissed:2"),
            names()
        )
    }

    @Test
    fun bannerLoadsShowsHidesAndIsRemoved() {
        // Size type 3 is adaptive, so BannerAdHandler.onLoad keeps the width 640 and scales it by
        // the size type's height over width, which gives 100.
        assertTrue(MAdsAdsManagementWrapper.loadBanner(1, 3, 640f))
        assertArrayEquals(intArrayOf(640, 100), MAdsAdsManagementWrapper.getBannerSize(1))
        assertFalse(MAdsAdsManagementWrapper.isBannerVisible(1))
        // Position id 0 maps to TOP, and the last two arguments land in the show parameters as the
        // top and left offsets, 12 and 4.
        assertTrue(MAdsAdsManagementWrapper.showBanner(1, "home", 0, 640f, 12f, 4f))
        assertTrue(MAdsAdsManagementWrapper.isBannerVisible(1))
        assertTrue(MAdsAdsManagementWrapper.isShowing(1))
        val shown = MAdsSDK.handlers[AdFormat.Banner]!!.showParameters as BannerShowParameters
        assertEquals(BannerPosition.TOP, shown.bannerPosition)
        assertEquals(12f to 4f, shown.topOffset to shown.leftOffset)
        MAdsAdsManagementWrapper.setBannerVisible(1, false)
        assertFalse(MAdsAdsManagementWrapper.isBannerVisible(1))
        assertTrue(MAdsAdsManagementWrapper.removeBanner(1))
        // removeBanner destroys the ad, so the size falls back to 0 by 0 and nothing is ready.
        assertArrayEquals(intArrayOf(0, 0), MAdsAdsManagementWrapper.getBannerSize(1))
        assertFalse(MAdsAdsManagementWrapper.isReady(1))
        // A banner sends no dismissed event: BannerAdHandler.onShown only makes it visible.
        assertEquals(listOf("onAdLoaded:1", "onAdShown:1", "onAdImpressionRegistered:1"), names())
        // Argument 5 is the entry point, after the format id, ad unit, request, network and
        // placement.
        assertEquals("home", events[1].second[5])
    }

    @Test
    fun mrecTakesItsSizeTypeAndUnknownIdsFallBackToDefaults() {
        MAdsAdsManagementWrapper.loadBanner(5, 2, 0f)
        // The MREC's fixed size comes straight from size type 2; the width 0f is read only for
        // adaptive banners.
        assertArrayEquals(intArrayOf(300, 250), MAdsAdsManagementWrapper.getBannerSize(5))
        MAdsAdsManagementWrapper.showBanner(5, "shop", 99, 300f, 0f, 0f)
        assertEquals(listOf("onAdLoaded:5", "onAdShown:5", "onAdImpressionRegistered:5"), names())
        val shown = MAdsSDK.handlers[AdFormat.MREC]!!.showParameters as BannerShowParameters
        // Position 99 is unknown, so the show parameters carry the SDK's default position.
        assertEquals(BannerPosition.getDefaultBannerPosition(), shown.bannerPosition)

        MAdsAdsManagementWrapper.loadBanner(1, 42, 500f)
        // Size 42 is unknown. The resulting 320 by 50 shows that the default is not adaptive,
        // since the 500f width went unused.
        assertArrayEquals(intArrayOf(320, 50), MAdsAdsManagementWrapper.getBannerSize(1))
    }

    @Test
    fun eventsAPersonPlaysReachTheCallbackWithTheFormatId() {
        MAdsAdsManagementWrapper.loadBanner(1, 0, 0f)
        // This is the listener the wrapper handed to MAdsSDK; calling it plays what a person's
        // taps would send.
        val listener = (MAdsSDK.handlers[AdFormat.Banner] as BannerAdHandler).listener
        val info = MediationAdInfo("unit", "req", "net", "place", 12.5)
        listener.onAdClicked(info, "home")
        listener.onAdExpanded(info, "home")
        listener.onAdCollapsed(info, "home")
        listener.onAdLoadFailed(info, "no fill")
        assertEquals(
            listOf("onAdLoaded:1", "onAdClicked:1", "onAdExpanded:1", "onAdCollapsed:1", "onAdFailedToLoad:1"),
            names()
        )
        assertEquals(listOf(1, "unit", "req", "net", "place", "home"), events[1].second)
        assertEquals(listOf(1, "req", "no fill"), events[4].second)
    }

    @Test
    fun unknownFormatIdGivesNeutralResultsAndNoCall() {
        assertFalse(MAdsAdsManagementWrapper.loadAd(3))
        assertFalse(MAdsAdsManagementWrapper.showAd(3, "x", null))
        assertFalse(MAdsAdsManagementWrapper.loadBanner(3, 0, 0f))
        assertFalse(MAdsAdsManagementWrapper.showBanner(3, "x", 0, 0f, 0f, 0f))
        assertFalse(MAdsAdsManagementWrapper.removeBanner(3))
        MAdsAdsManagementWrapper.release(3)
        MAdsAdsManagementWrapper.setBannerVisible(3, true)
        assertEquals(0.0, MAdsAdsManagementWrapper.getBestAdValue(3), 0.0)
        assertFalse(MAdsAdsManagementWrapper.isReady(3) || MAdsAdsManagementWrapper.isLoading(3))
        assertFalse(MAdsAdsManagementWrapper.isShowing(3) || MAdsAdsManagementWrapper.isBannerVisible(3))
        assertEquals(0, MAdsAdsManagementWrapper.getBannerSize(3).size)
        // Format id 3 maps to no AdFormat, so no call made a handler or sent an event.
        assertTrue(events.isEmpty() && MAdsSDK.handlers.isEmpty())
    }
}
