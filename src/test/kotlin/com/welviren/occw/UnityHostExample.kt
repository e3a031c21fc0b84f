/*
 * Calls both plug-ins in the order a game's startup would. The surveys bridge is initialized and
 * its three callbacks are enabled before MinoLin.refreshSurveys seeds "main_menu", so the refresh
 * and the later survey reward reach UnityPlayer. Then a printing ad callback is registered before
 * any ad call, so the rewarded video's and the banner's events print as they happen.
 */
package com.welviren.occw

import android.app.Activity
import com.minolin.ktunitybridge.TRUnityBridge
import com.minolin.tapsdk.MinoLin
import com.minolin.tapsdk.models.TRSurvey
import com.velsavio.madsunityplugin.MAdsAdsAdEventCallback
import com.velsavio.madsunityplugin.MAdsAdsManagementWrapper
import java.lang.reflect.Proxy
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Plays the Unity game's part, which can't run here: it calls the plug-ins as the game's C# does
 * and prints what the game would hear back. Not a test: it asserts nothing, and surefire's default
 * run leaves it out by its name. Run it with `mvn -q test -Dtest=UnityHostExample`.
 */
@RunWith(RobolectricTestRunner::class)
class UnityHostExample {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Passing false keeps any attributes set earlier and adds level 3.
        TRUnityBridge.initializeWithUserAttributes("example-token", "player-1", """{"level":3}""", false, activity)
        listOf("OnMinoLinQQDataReceived", "OnMinoLinSurveysRefreshed", "OnMinoLinDidReceiveRewards")
            .forEach { TRUnityBridge.setCallbackEnabled(it, true) }
        // The surveys server sends two surveys for the main menu.
        MinoLin.refreshSurveys(
            "main_menu",
            listOf(
                TRSurvey("survey-1", 5, 150.0, "gems", false, null, null, null, true),
                TRSurvey("survey-2", 12, 400.0, "gems", true, System.currentTimeMillis() + 86_400_000, 200.0, 2.0, false),
            ),
        )
        println("getSurveysForPlacement: " + TRUnityBridge.getSurveysForPlacement("main_menu"))
        // Completing survey-1 sends shown, the reward and dismissed, and drops it from the
        // placement.
        TRUnityBridge.showSurveyForPlacement("main_menu", "survey-1")

        // The game's C# side hands in an AndroidJavaProxy; a dynamic proxy plays it here.
        val callback = Proxy.newProxyInstance(
            MAdsAdsAdEventCallback::class.java.classLoader, arrayOf(MAdsAdsAdEventCallback::class.java)
        ) { _, method, args -> println("${method.name}${args.toList()}"); null } as MAdsAdsAdEventCallback
        MAdsAdsManagementWrapper.setAdEventListener(callback)
        MAdsAdsManagementWrapper.loadAd(4)
        // Needs the loadAd just before it; without a loaded ad, the show ends in onAdShowFailed.
        MAdsAdsManagementWrapper.showAd(4, "level_complete", hashMapOf("player" to "player-1"))
        MAdsAdsManagementWrapper.loadBanner(1, 0, 0f)
        // Position id 2 puts the banner at the bottom.
        MAdsAdsManagementWrapper.showBanner(1, "main_menu", 2, 320f, 0f, 0f)
        // contentToString prints the width and height instead of the array's identity.
        println("getBannerSize: " + MAdsAdsManagementWrapper.getBannerSize(1).contentToString())
    }
}
