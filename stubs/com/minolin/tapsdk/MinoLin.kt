// Stand-in for the MinoLin surveys SDK (a monetisation service, not rebuilt here). It keeps its
// state in memory; refreshSurveys plays the server's part, and the callbacks it was handed are
// readable so that a test or the example can play what only a person sends.
package com.minolin.tapsdk

import android.app.Activity
import com.minolin.tapsdk.callback.TRContentCallback
import com.minolin.tapsdk.callback.TRSurveysRefreshedListener
import com.minolin.tapsdk.models.QQPayload
import com.minolin.tapsdk.models.TRError
import com.minolin.tapsdk.models.TRReward
import com.minolin.tapsdk.models.TRSurvey
import java.util.UUID

object MinoLin {
    private var ready = false
    var userIdentifier: String? = null
        private set
    val userAttributes = HashMap<String, Any>()
    private val surveys = HashMap<String, MutableList<TRSurvey>>()
    var rewardCallback: ((List<TRReward?>) -> Unit)? = null
        private set
    var quickQuestionCallback: ((QQPayload) -> Unit)? = null
        private set
    var surveysRefreshedListener: TRSurveysRefreshedListener? = null
        private set
    /** The custom parameters of the last content or survey shown. */
    var lastCustomParameters: Map<String, Any>? = null
        private set

    fun initialize(
        apiToken: String,
        userIdentifier: String,
        activity: Activity,
        rewardCallback: ((List<TRReward?>) -> Unit)?,
        onError: (TRError) -> Unit,
        onReady: () -> Unit,
        quickQuestionCallback: ((QQPayload) -> Unit)?,
        options: TapInitOptions? = null,
    ) {
        if (apiToken.isBlank()) return onError(TRError("INVALID_TOKEN", "The API token is blank"))
        ready = true
        this.userIdentifier = userIdentifier
        rewardCallback?.let { this.rewardCallback = it }
        quickQuestionCallback?.let { this.quickQuestionCallback = it }
        options?.userAttributes?.let { putAttributes(it, options.clearPreviousAttributes) }
        onReady()
    }

    fun isReady() = ready

    fun setUserIdentifier(userIdentifier: String) {
        this.userIdentifier = userIdentifier
    }

    fun sendUserAttributes(
        userAttributes: HashMap<String, Any>,
        clearPreviousAttributes: Boolean,
        onError: (TRError) -> Unit,
    ) {
        if (checkReady(onError)) putAttributes(userAttributes, clearPreviousAttributes)
    }

    fun setQuickQuestionCallback(callback: ((QQPayload) -> Unit)?) {
        quickQuestionCallback = callback
    }

    fun setSurveysRefreshedListener(listener: TRSurveysRefreshedListener?) {
        surveysRefreshedListener = listener
    }

    fun setRewardCallback(callback: ((List<TRReward?>) -> Unit)?) {
        rewardCallback = callback
    }

    /** Plays the server: the placement's surveys are now these, and the refreshed listener hears of it. */
    fun refreshSurveys(placementTag: String, placementSurveys: List<TRSurvey>) {
        surveys[placementTag] = placementSurveys.toMutableList()
        surveysRefreshedListener?.onSurveysRefreshedForPlacement(placementTag)
    }

    fun hasSurveysForPlacement(placementTag: String, onError: (TRError) -> Unit) =
        surveysOf(placementTag, onError)?.isNotEmpty() ?: false

    fun canShowContentForPlacement(placementTag: String, onError: (TRError) -> Unit) =
        hasSurveysForPlacement(placementTag, onError)

    fun getSurveysForPlacement(placementTag: String, onError: (TRError) -> Unit): List<TRSurvey>? =
        surveysOf(placementTag, onError)?.toList()

    fun showContentForPlacement(
        placementTag: String,
        callback: TRContentCallback,
        onError: (TRError) -> Unit,
        customParameters: HashMap<String, Any>? = null,
    ) {
        val placementSurveys = surveysOf(placementTag, onError) ?: return
        if (placementSurveys.isEmpty()) {
            return onError(TRError("NO_CONTENT", "No content for placement $placementTag"))
        }
        lastCustomParameters = customParameters
        callback.onMinoLinContentShown(placementTag)
        callback.onMinoLinContentDismissed(placementTag)
    }

    /** Shows a survey that the user completes: it leaves the list and its reward is paid out. */
    fun showSurveyForPlacement(
        placementTag: String,
        surveyId: String,
        customParameters: HashMap<String, Any>?,
        callback: TRContentCallback,
        onError: (TRError) -> Unit,
    ) {
        val placementSurveys = surveysOf(placementTag, onError) ?: return
        val survey = placementSurveys.find { it.surveyId == surveyId }
            ?: return onError(TRError("UNKNOWN_SURVEY", "No survey $surveyId in placement $placementTag"))
        lastCustomParameters = customParameters
        callback.onMinoLinContentShown(placementTag)
        placementSurveys.remove(survey)
        rewardCallback?.invoke(
            listOf(
                TRReward(
                    UUID.randomUUID().toString(), placementTag, survey.currencyName,
                    survey.rewardAmount, "SURVEY_COMPLETED", placementTag,
                )
            )
        )
        callback.onMinoLinContentDismissed(placementTag)
    }

    /** Back to the state of a fresh start, for tests. */
    fun reset() {
        ready = false
        userIdentifier = null
        userAttributes.clear()
        surveys.clear()
        rewardCallback = null
        quickQuestionCallback = null
        surveysRefreshedListener = null
        lastCustomParameters = null
    }

    private fun putAttributes(attributes: Map<String, Any>, clearPrevious: Boolean) {
        if (clearPrevious) userAttributes.clear()
        userAttributes.putAll(attributes)
    }

    private fun checkReady(onError: (TRError) -> Unit): Boolean {
        if (!ready) onError(TRError("NOT_INITIALIZED", "Call initialize first"))
        return ready
    }

    private fun surveysOf(placementTag: String, onError: (TRError) -> Unit): MutableList<TRSurvey>? {
        if (!checkReady(onError)) return null
        return surveys[placementTag]
            ?: null.also { onError(TRError("UNKNOWN_PLACEMENT", "Unknown placement $placementTag")) }
    }
}
