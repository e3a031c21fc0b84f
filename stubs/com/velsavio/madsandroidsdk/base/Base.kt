// Stand-in for the MAds mediation SDK's base types (see MAdsSDK.kt).
package com.velsavio.madsandroidsdk.base

enum class AdFormat { Banner, Interstitial, RewardedVideo, MREC }

class MediationAdInfo(
    val adUnitId: String,
    val requestId: String,
    val networkName: String,
    val networkPlacement: String,
    val postBidPercentage: Double?,
)

class ImpressionData(val currency: String, val revenue: Double)

/** What a rewarded video pays out; the plug-in reads nothing of it. */
class Reward
