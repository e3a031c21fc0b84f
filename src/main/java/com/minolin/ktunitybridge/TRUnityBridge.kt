/*
 * Connects a Unity game to the MinoLin SDK in both directions: Unity calls the static companion
 * methods, and SDK results and events go back as string messages to the GameObject "MinoLinSDK".
 * JSON strings from Unity become maps through fromJson before they reach the SDK. Outgoing data is
 * built as JSON text with org.json or kotlinx serialization, or sent as a plain placement tag.
 * Initialization registers the ready and error handlers. The quick question, surveys refreshed and
 * reward handlers stay unregistered until setCallbackEnabled turns them on, and SDK calls that
 * take an onError report failures through onMinoLinDidError.
 */
package com.minolin.ktunitybridge

import android.app.Activity
import com.minolin.tapsdk.TapInitOptions
import com.minolin.tapsdk.MinoLin
import com.minolin.tapsdk.callback.TRContentCallback
import com.minolin.tapsdk.callback.TRSurveysRefreshedListener
import com.minolin.tapsdk.models.QQPayload
import com.minolin.tapsdk.models.TRError
import com.minolin.tapsdk.models.TRReward
import com.minolin.tapsdk.utils.LogUtils
import com.unity3d.player.UnityPlayer
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TRUnityBridge {

    companion object {

        /**
         * Shared tag for every LogUtils call in this bridge.
         */
        private const val LOG_TAG = "TRLog_KtBridge"

        @JvmStatic
        fun initialize(apiToken: String, userIdentifier: String, activity: Activity) {
            // Passes null in two slots and registers onMinoLinDidError and onMinoLinSdkReady, so
            // Unity gets OnMinoLinSdkReady or OnMinoLinDidError once the SDK reports back.
            MinoLin.initialize(
                apiToken,
                userIdentifier,
                activity,
                null,
                this::onMinoLinDidError,
                this::onMinoLinSdkReady,
                null,
            )
        }

        @JvmStatic
        fun initializeWithUserAttributes(
            apiToken: String,
            userIdentifier: String,
            userAttributes: String,
            clearPreviousAttributes: Boolean,
            activity: Activity,
        ) {
            // Same as initialize, plus a TapInitOptions built from the attribute JSON; blank or
            // malformed JSON reaches TapInitOptions as null rather than stopping initialization.
            MinoLin.initialize(
                apiToken,
                userIdentifier,
                activity,
                null,
                this::onMinoLinDidError,
                this::onMinoLinSdkReady,
                null,
                TapInitOptions(
                    userAttributes.fromJson(),
                    clearPreviousAttributes,
                ),
            )
        }

        @JvmStatic
        fun updateCurrentUser(userIdentifier: String) {
            // No error handler is passed here, so this call sends no OnMinoLinDidError message to
            // Unity.
            MinoLin.setUserIdentifier(userIdentifier)
        }

        @JvmStatic
        fun sendUserAttributes(userAttributes: String) {
            val attributes = userAttributes.fromJson()
            // Blank or malformed input gives null and skips the call.
            if (attributes != null) {
                MinoLin.sendUserAttributes(
                    userAttributes = attributes,
                    clearPreviousAttributes = false,
                    onError = { error ->
                        onMinoLinDidError(error)
                    },
                )
            }
            // Logged even when nothing was sent, so a null here means blank or malformed input.
            LogUtils.d(LOG_TAG, "userAttributes: $attributes")
        }

        @JvmStatic
        fun sendUserAttributes(userAttributes: String, clearPreviousAttributes: Boolean) {
            // Same as the single-argument overload, except the caller's clearPreviousAttributes
            // flag is passed on instead of false.
            val attributes = userAttributes.fromJson()
            if (attributes != null) {
                MinoLin.sendUserAttributes(
                    userAttributes = attributes,
                    clearPreviousAttributes = clearPreviousAttributes,
                    onError = { error ->
                        onMinoLinDidError(error)
                    },
                )
            }
            LogUtils.d(LOG_TAG, "userAttributes: $attributes")
        }

        @JvmStatic
        fun canShowContent(placementTag: String): Boolean {
            // Returns the SDK's answer to Unity directly; any error reported through onError is
            // also sent to Unity as an OnMinoLinDidError message.
            return MinoLin.canShowContentForPlacement(
                placementTag = placementTag,
                onError = { error ->
                    onMinoLinDidError(error)
                },
            )
        }

        @JvmStatic
        fun showContent(
            placementTag: String,
        ) {
            // No custom parameters are passed; the shown and dismissed events go back to Unity
            // with the placement tag the SDK reports.
            MinoLin.showContentForPlacement(
                placementTag = placementTag,
                callback = object : TRContentCallback {
                    override fun onMinoLinContentShown(placementTag: String) {
                        // The qualifier is needed because this object's own method has the same
                        // name, and an unqualified call would call itself again without end.
                        this@Companion.onMinoLinContentShown(placementTag)
                    }

                    override fun onMinoLinContentDismissed(placementTag: String) {
                        onMinoLinDidDismiss(placementTag)
                    }
                },
                onError = { error ->
                    onMinoLinDidError(error)
                },
            )
        }

        @JvmStatic
        fun showContent(
            placementTag: String,
            jsonCustomParameters: String?,
        ) {
            // A null string stops here: nothing is shown and Unity gets no message, only a log
            // line.
            if(jsonCustomParameters == null){
                LogUtils.e(LOG_TAG, "jsonCustomParameters is null")
                return
            }
            // A blank or malformed string still shows the content, with customParameters set to
            // null.
            val customParameters = jsonCustomParameters.fromJson()
            LogUtils.d(LOG_TAG, "ShowContentWithParams: $customParameters")
            MinoLin.showContentForPlacement(
                placementTag = placementTag,
                callback = object : TRContentCallback {
                    override fun onMinoLinContentShown(placementTag: String) {
                        this@Companion.onMinoLinContentShown(placementTag)
                    }

                    override fun onMinoLinContentDismissed(placementTag: String) {
                        onMinoLinDidDismiss(placementTag)
                    }
                },
                onError = { error ->
                    onMinoLinDidError(error)
                },
                customParameters = customParameters,
            )
        }

        @JvmStatic
        fun isReady(): Boolean {
            // Returns whatever readiness state the SDK holds at the time of the call, with no
            // error reporting.
            return MinoLin.isReady()
        }

        private fun onQuickQuestionDataReceived(qqPayload:QQPayload) {
            // UnitySendMessage calls the named method on the GameObject "MinoLinSDK", which
            // must exist in the loaded scene, and passes only a single string.
            UnityPlayer.UnitySendMessage(
                "MinoLinSDK",
                "OnMinoLinQQDataReceived",
                Json.encodeToString(qqPayload),
            )
        }

        /**
         * Sends the placement tag as the whole message payload, with no JSON wrapping.
         */
        internal fun onMinoLinContentShown(placementTag: String){
            UnityPlayer.UnitySendMessage(
                "MinoLinSDK",
                "OnMinoLinContentShown",
                placementTag,
            )
        }

        internal fun onMinoLinDidDismiss(placementTag: String){
            UnityPlayer.UnitySendMessage(
                "MinoLinSDK",
                "OnMinoLinContentDismissed",
                placementTag,
            )
        }

        /**
         * Builds a payload such as {"errorCode":…,"errorDescription":"…"}; org.json drops a key
         * whose value is null, so a null description leaves only errorCode.
         */
        private fun onMinoLinDidError(error: TRError){
            val errorObj = JSONObject()
            errorObj.put("errorCode", error.code)
            errorObj.put("errorDescription", error.description)
            UnityPlayer.UnitySendMessage(
                "MinoLinSDK",
                "OnMinoLinDidError",
                errorObj.toString(),
            )
        }

        @Throws(JSONException::class)
        private fun onMinoLinDidReceiveRewards(rewards: List<TRReward?>){
            // Each reward becomes one JSON object, and org.json omits keys whose value is null, so
            // a null entry becomes {}; for example, a list holding only null sends "[{}]".
            val rewardsArray = JSONArray()
            rewards.forEach{reward->
                val rewardObj = JSONObject()
                rewardObj.put("transactionIdentifier", reward?.transactionIdentifier)
                rewardObj.put("placementIdentifier", reward?.placementIdentifier)
                rewardObj.put("currencyName", reward?.currencyName)
                // The amount is converted with toInt before it is stored, so Unity gets an integer
                // field.
                rewardObj.put("rewardAmount", reward?.rewardAmount?.toInt())
                rewardObj.put("payoutEvent", reward?.payoutEventType)
                rewardObj.put("placementTag", reward?.placementTag)
                rewardsArray.put(rewardObj)
            }
            // Declared to throw JSONException because the org.json puts can raise it; the message
            // is sent only after the whole array is built.
            UnityPlayer.UnitySendMessage(
                "MinoLinSDK",
                "OnMinoLinDidReceiveRewards",
                rewardsArray.toString(),
            )
            LogUtils.d(LOG_TAG, "onMinoLinDidReceiveRewards: $rewards")
        }

        /**
         * The payload is an empty string because UnitySendMessage always carries one string
         * argument, and this event has no data.
         */
        private fun onMinoLinSdkReady(){
            UnityPlayer.UnitySendMessage(
                "MinoLinSDK",
                "OnMinoLinSdkReady",
                "",
            )
        }

        /**
         * Reached only through the listener that setCallbackEnabled registers for
         * "OnMinoLinSurveysRefreshed".
         */
        internal fun onMinoLinSurveysRefreshedForPlacement(placementTag: String){
            UnityPlayer.UnitySendMessage(
                "MinoLinSDK",
                "OnMinoLinSurveysRefreshedForPlacement",
                placementTag,
            )
        }

        @JvmStatic
        fun setCallbackEnabled(callbackName: String, enable: Boolean) {
            // Matches exact names only; any other name falls through with no effect, and passing
            // enable = false hands the SDK null in place of the handler.
            when (callbackName){
                "OnMinoLinQQDataReceived" -> {
                    if(enable){
                        MinoLin.setQuickQuestionCallback(callback = this::onQuickQuestionDataReceived)
                    } else {
                        MinoLin.setQuickQuestionCallback(null)
                    }
                }
                "OnMinoLinSurveysRefreshed" -> {
                    if(enable){
                        // Each enable registers a new listener object that forwards the placement
                        // tag to Unity.
                        MinoLin.setSurveysRefreshedListener(object : TRSurveysRefreshedListener {
                            override fun onSurveysRefreshedForPlacement(placementTag: String) {
                                onMinoLinSurveysRefreshedForPlacement(placementTag)
                            }
                        })
                    } else {
                        MinoLin.setSurveysRefreshedListener(null)
                    }
                }
                "OnMinoLinDidReceiveRewards" -> {
                    if(enable){
                        // Registers the method reference, so rewards reach Unity as the JSON array
                        // built in onMinoLinDidReceiveRewards.
                        MinoLin.setRewardCallback(this::onMinoLinDidReceiveRewards)
                    } else {
                        MinoLin.setRewardCallback(null)
                    }
                }
            }
        }

        @JvmStatic
        fun hasSurveysForPlacement(placementTag: String): Boolean {
            return MinoLin.hasSurveysForPlacement(
                placementTag = placementTag,
                onError = { error ->
                    onMinoLinDidError(error)
                },
            )
        }

        @JvmStatic
        fun getSurveysForPlacement(placementTag: String): String {
            // Errors during the lookup go to Unity as OnMinoLinDidError while this method still
            // returns a string.
            val surveys = MinoLin.getSurveysForPlacement(
                placementTag = placementTag,
                onError = { error ->
                    onMinoLinDidError(error)
                },
            )
            // A null result becomes "[]", so Unity always gets JSON array text and never null.
            if (surveys == null) {
                return JSONArray().toString()
            }
            // Surveys added before a failure are still returned
            val jsonArray = JSONArray()
            try {
                surveys.forEach { survey ->
                    jsonArray.put(
                        JSONObject().apply {
                            put("surveyIdentifier", survey.surveyId)
                            put("lengthInMinutes", survey.lengthInMinutes)
                            put("rewardAmount", survey.rewardAmount)
                            put("currencyName", survey.currencyName)
                            // isSale and isHotTile default to false, so those keys are always
                            // present, while the other null fields drop their keys.
                            put("isSale", survey.isSale ?: false)
                            put("saleEndDate", survey.saleEndDate)
                            put("preSaleRewardAmount", survey.preSaleRewardAmount)
                            put("saleMultiplier", survey.saleMultiplier)
                            put("isHotTile", survey.isHotTile ?: false)
                        }
                    )
                }
            } catch (e: Exception) {
                LogUtils.e(LOG_TAG, "getSurveysForPlacement failed", e)
            }
            return jsonArray.toString()
        }

        @JvmStatic
        fun showSurveyForPlacement(placementTag: String, surveyId: String, jsonCustomParameters: String?) {
            // As in showContent, a null string logs and returns without showing the survey or
            // messaging Unity.
            if(jsonCustomParameters == null){
                LogUtils.e(LOG_TAG, "jsonCustomParameters is null")
                return
            }
            // Blank or malformed JSON still opens the survey, with customParameters set to null.
            val customParameters = jsonCustomParameters.fromJson()
            LogUtils.d(LOG_TAG, "showSurveyForPlacement: $customParameters")
            MinoLin.showSurveyForPlacement(
                placementTag = placementTag,
                surveyId = surveyId,
                customParameters = customParameters,
                callback = object : TRContentCallback {
                    override fun onMinoLinContentShown(placementTag: String) {
                        this@Companion.onMinoLinContentShown(placementTag)
                    }

                    override fun onMinoLinContentDismissed(placementTag: String) {
                        onMinoLinDidDismiss(placementTag)
                    }
                },
                onError = { error ->
                    onMinoLinDidError(error)
                },
            )
        }

        @JvmStatic
        fun showSurveyForPlacement(placementTag: String, surveyId: String) {
            // Same flow as the overload above, with customParameters set explicitly to null.
            MinoLin.showSurveyForPlacement(
                placementTag = placementTag,
                surveyId = surveyId,
                customParameters = null,
                callback = object : TRContentCallback {
                    override fun onMinoLinContentShown(placementTag: String) {
                        this@Companion.onMinoLinContentShown(placementTag)
                    }

                    override fun onMinoLinContentDismissed(placementTag: String) {
                        onMinoLinDidDismiss(placementTag)
                    }
                },
                onError = { error ->
                    onMinoLinDidError(error)
                },
            )
        }

        // Returns null for blank or malformed input
        internal fun String?.fromJson(): HashMap<String, Any>? {
            // Covers null as well as strings such as "" or "   ", so no JSON parse is attempted
            // for them.
            if (this.isNullOrBlank()) return null
            val map = HashMap<String, Any>()
            try {
                // JSONObject needs a top-level object, so input such as "[1,2]" throws and ends in
                // the catch below.
                val jsonObject = JSONObject(this)
                // Values keep their org.json types: for example, {"level":5,"tags":["a"]} gives
                // level = 5 as an Int and tags as a JSONArray, and a JSON null becomes
                // JSONObject.NULL rather than a Kotlin null.
                jsonObject.keys().forEach { key ->
                    map[key] = jsonObject.get(key)
                }
            } catch (e: Exception) {
                // Malformed JSON gives null, so callers don't pass an empty map on and clear attributes.
                LogUtils.e(LOG_TAG, "fromJson failed", e)
                return null
            }
            return map
        }
    }
}
