// Stand-in for the MinoLin surveys SDK's models (see MinoLin.kt).
package com.minolin.tapsdk.models

import kotlinx.serialization.Serializable

/** A person's answer to a quick question. */
@Serializable
data class QQPayload(val placementTag: String, val question: String, val answer: String)

data class TRError(val code: String, val description: String?)

data class TRReward(
    val transactionIdentifier: String?,
    val placementIdentifier: String?,
    val currencyName: String?,
    val rewardAmount: Double?,
    val payoutEventType: String?,
    val placementTag: String?,
)

data class TRSurvey(
    val surveyId: String,
    val lengthInMinutes: Int?,
    val rewardAmount: Double?,
    val currencyName: String?,
    val isSale: Boolean?,
    val saleEndDate: Long?,
    val preSaleRewardAmount: Double?,
    val saleMultiplier: Double?,
    val isHotTile: Boolean?,
)
