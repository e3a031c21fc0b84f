/*
 * Drives TRUnityBridge as the game's C# would and checks two things. It reads what reached the
 * game from UnityPlayer.messages, as (method, payload) pairs with the game object left out. It
 * reads what the bridge handed on from MinoLin's state. Both are process-wide objects, so reset
 * wipes them before every test. ready initializes the bridge, seeds placement "menu" and then
 * clears the messages setup caused, so each test sees only its own.
 */
package com.minolin.ktunitybridge

import android.app.Activity
import com.minolin.tapsdk.MinoLin
import com.minolin.tapsdk.models.QQPayload
import com.minolin.tapsdk.models.TRReward
import com.minolin.tapsdk.models.TRSurvey
import com.unity3d.player.UnityPlayer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TRUnityBridgeTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * The survey JSON prints its rewardAmount 120.0 and saleMultiplier 2.0 as 120 and 2, and its
     * null isHotTile as false.
     */
    private val survey = TRSurvey("s1", 5, 120.0, "coins", true, 1767225600000, 60.0, 2.0, null)
    private val shownAndDismissed = listOf("OnMinoLinContentShown" to "menu", "OnMinoLinContentDismissed" to "menu")

    @Before
    fun reset() {
        MinoLin.reset()
        UnityPlayer.messages.clear()
    }

    private fun sent() = UnityPlayer.messages.map { it.second to it.third }

    /**
     * last throws NoSuchElementException when no OnMinoLinDidError was sent, so the test fails
     * instead of getting a code.
     */
    private fun errorCode() = JSONObject(sent().last { it.first == "OnMinoLinDidError" }.second).getString("errorCode")

    private fun ready(vararg surveys: TRSurvey) {
        TRUnityBridge.initialize("token", "player-1", activity)
        // With no surveys, "menu" is still registered with an empty list, so later calls on it get
        // no UNKNOWN_PLACEMENT error.
        MinoLin.refreshSurveys("menu", surveys.toList())
        UnityPlayer.messages.clear()
    }

    @Test
    fun initializeTellsUnityReadyOrTheError() {
        // A blank token sends only the error; single() fails if OnMinoLinSdkReady also went out.
        TRUnityBridge.initialize(" ", "player-1", activity)
        assertEquals("INVALID_TOKEN", errorCode())
        assertTrue(JSONObject(sent().single().second).has("errorDescription"))
        TRUnityBridge.initialize("token", "player-1", activity)
        assertEquals("OnMinoLinSdkReady" to "", sent().last())
        assertEquals("player-1", MinoLin.userIdentifier)
    }

    @Test
    fun initializeWithUserAttributesHandsThemToTheSdk() {
        ready()
        TRUnityBridge.sendUserAttributes("""{"old":1}""")
        // With clear set to true, the earlier "old" attribute is gone. The JSON number 3 has to
        // arrive as an Int for the maps to be equal.
        TRUnityBridge.initializeWithUserAttributes("token", "player-2", """{"level":3,"vip":true}""", true, activity)
        assertEquals(mapOf("level" to 3, "vip" to true), MinoLin.userAttributes)
        assertEquals("OnMinoLinSdkReady", sent().last().first)
    }

    @Test
    fun updateCurrentUserSetsTheSdkUser() {
        TRUnityBridge.updateCurrentUser("player-9")
        assertEquals("player-9", MinoLin.userIdentifier)
    }

    @Test
    fun sendUserAttributesAddsOrReplacesAndReportsErrors() {
        TRUnityBridge.sendUserAttributes("""{"a":1}""")
        assertEquals("NOT_INITIALIZED", errorCode())
        ready()
        TRUnityBridge.sendUserAttributes("""{"a":1}""")
        TRUnityBridge.sendUserAttributes("""{"b":"x"}""", false)
        assertEquals(mapOf("a" to 1, "b" to "x"), MinoLin.userAttributes)
        TRUnityBridge.sendUserAttributes("""{"c":2}""", true)
        // With clear set, blank and malformed JSON must never reach MinoLin, or "c" would have
        // been wiped. Neither may send an error to the game.
        TRUnityBridge.sendUserAttributes(" ", true)
        TRUnityBridge.sendUserAttributes("{not json", true)
        assertEquals(mapOf("c" to 2), MinoLin.userAttributes)
        assertTrue(sent().isEmpty())
    }

    @Test
    fun canShowContentAndIsReadyFollowInitializeAndSurveys() {
        // isReady is false, so || goes on to call canShowContent too; the expected code matches
        // MinoLin.checkReady's.
        assertFalse(TRUnityBridge.isReady() || TRUnityBridge.canShowContent("menu"))
        assertEquals("NOT_INITIALIZED", errorCode())
        ready(survey)
        assertTrue(TRUnityBridge.isReady() && TRUnityBridge.canShowContent("menu"))
    }

    @Test
    fun showContentIsShownThenDismissedWithItsParameters() {
        ready(survey)
        TRUnityBridge.showContent("menu")
        TRUnityBridge.showContent("menu", """{"source":"button"}""")
        // MinoLin.showContentForPlacement sends shown and dismissed at once for each show;
        // lastCustomParameters keeps the second show's parameters.
        assertEquals(shownAndDismissed + shownAndDismissed, sent())
        assertEquals(mapOf("source" to "button"), MinoLin.lastCustomParameters)
    }

    @Test
    fun nullParametersShowNothing() {
        ready(survey)
        TRUnityBridge.showContent("menu", null)
        TRUnityBridge.showSurveyForPlacement("menu", "s1", null)
        assertTrue(sent().isEmpty())
        // s1 is still listed, so the survey call with null parameters did not complete it.
        assertTrue(TRUnityBridge.hasSurveysForPlacement("menu"))
    }

    @Test
    fun quickQuestionsAndRefreshesReachUnityUntilDisabled() {
        ready()
        TRUnityBridge.setCallbackEnabled("OnMinoLinQQDataReceived", true)
        TRUnityBridge.setCallbackEnabled("OnMinoLinSurveysRefreshed", true)
        // Plays a person answering a quick question; the !! throws if enabling did not register
        // the callback with MinoLin.
        MinoLin.quickQuestionCallback!!(QQPayload("menu", "Fun?", "Yes"))
        MinoLin.refreshSurveys("menu", listOf(survey))
        assertEquals("Yes", JSONObject(sent()[0].second).getString("answer"))
        // The refresh arrives under OnMinoLinSurveysRefreshedForPlacement, not under the name it
        // was enabled by, and its payload is the placement tag alone.
        assertEquals(listOf("OnMinoLinQQDataReceived", "OnMinoLinSurveysRefreshedForPlacement"), sent().map { it.first })
        assertEquals("menu", sent()[1].second)
        TRUnityBridge.setCallbackEnabled("OnMinoLinQQDataReceived", false)
        TRUnityBridge.setCallbackEnabled("OnMinoLinSurveysRefreshed", false)
        MinoLin.refreshSurveys("menu", listOf())
        assertNull(MinoLin.quickQuestionCallback)
        // Still 2: once disabled, the refresh reaches nobody.
        assertEquals(2, sent().size)
    }

    @Test
    fun rewardsArriveAsAJsonArrayUntilDisabled() {
        ready()
        TRUnityBridge.setCallbackEnabled("OnMinoLinDidReceiveRewards", true)
        // The null entry must come out as an empty JSON object. The 2.5 must come out as 2 under
        // rewardAmount, and payoutEventType must appear as payoutEvent.
        MinoLin.rewardCallback!!(listOf(TRReward("t1", "p1", "coins", 2.5, "SURVEY_COMPLETED", "menu"), null))
        val rewards = JSONArray(sent().single().second)
        assertEquals(2, rewards.getJSONObject(0).get("rewardAmount"))
        assertEquals("SURVEY_COMPLETED", rewards.getJSONObject(0).getString("payoutEvent"))
        assertEquals(0, rewards.getJSONObject(1).length())
        TRUnityBridge.setCallbackEnabled("OnMinoLinDidReceiveRewards", false)
        assertNull(MinoLin.rewardCallback)
    }

    @Test
    fun unknownCallbackNameChangesNothing() {
        TRUnityBridge.setCallbackEnabled("OnMinoLinDidReceiveRewards", true)
        TRUnityBridge.setCallbackEnabled("OnMinoLinDidReceiveReward", false)
        // The misspelt names, a singular Reward and Refreshd, must leave the reward callback set
        // and the refreshed listener unset.
        TRUnityBridge.setCallbackEnabled("OnMinoLinSurveysRefreshd", true)
        assertTrue(MinoLin.rewardCallback != null && MinoLin.surveysRefreshedListener == null)
    }

    @Test
    fun surveysForPlacementListEveryField() {
        ready(survey, TRSurvey("s2", 3, 40.0, "coins", null, null, null, null, null))
        assertTrue(TRUnityBridge.hasSurveysForPlacement("menu"))
        val surveys = JSONArray(TRUnityBridge.getSurveysForPlacement("menu"))
        assertEquals(
            """{"surveyIdentifier":"s1","lengthInMinutes":5,"rewardAmount":120,"currencyName":"coins","isSale":true,""" +
                """"saleEndDate":1767225600000,"preSaleRewardAmount":60,"saleMultiplier":2,"isHotTile":false}""",
            surveys.getJSONObject(0).toString()
        )
        assertFalse(surveys.getJSONObject(1).getBoolean("isSale"))
        // An unknown placement gives an empty array and also sends UNKNOWN_PLACEMENT to the game.
        assertEquals("[]", TRUnityBridge.getSurveysForPlacement("shop"))
        assertEquals("UNKNOWN_PLACEMENT", errorCode())
    }

    @Test
    fun showSurveyPaysTheRewardToUnity() {
        ready(survey, survey.copy(surveyId = "s2"))
        TRUnityBridge.setCallbackEnabled("OnMinoLinDidReceiveRewards", true)
        TRUnityBridge.showSurveyForPlacement("menu", "s1")
        // MinoLin.showSurveyForPlacement pays the reward between shown and dismissed, and the
        // reward carries the survey's amount of 120.
        assertEquals(listOf("OnMinoLinContentShown", "OnMinoLinDidReceiveRewards", "OnMinoLinContentDismissed"), sent().map { it.first })
        assertEquals(120, JSONArray(sent()[1].second).getJSONObject(0).getInt("rewardAmount"))
        TRUnityBridge.showSurveyForPlacement("menu", "s2", """{"from":"shop"}""")
        // Three messages for each of the two completed surveys.
        assertEquals(6, sent().size)
        assertEquals(mapOf("from" to "shop"), MinoLin.lastCustomParameters)
        // Both completed surveys have left MinoLin's list, so the placement is known but empty.
        assertEquals("[]", TRUnityBridge.getSurveysForPlacement("menu"))
    }
}
