// Stand-in for the MAds mediation SDK's event listeners (see MAdsSDK.kt). Interstitials report
// through the rewarded-video listener and never call onAdRewarded.
package com.velsavio.madsandroidsdk.base.listener

import com.velsavio.madsandroidsdk.base.ImpressionData
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.base.Reward

/** The events of every format. */
interface IMediationAdEventListener {
    fun onAdLoaded(adInfo: MediationAdInfo)
    fun onAdLoadFailed(adInfo: MediationAdInfo, error: String)
    fun onAdShown(adInfo: MediationAdInfo, entryPointId: String)
    fun onAdShowFailed(adInfo: MediationAdInfo, error: String, entryPointId: String)
    fun onAdImpressionRegistered(adInfo: MediationAdInfo, impressionData: ImpressionData, entryPointId: String)
    fun onAdClicked(adInfo: MediationAdInfo, entryPointId: String)
}

interface IMediationAdRewardedVideoEventListener : IMediationAdEventListener {
    fun onAdDismissed(adInfo: MediationAdInfo, entryPointId: String)
    fun onAdRewarded(adInfo: MediationAdInfo, reward: Reward, entryPointId: String)
}

interface IMediationAdBannerEventListener : IMediationAdEventListener {
    fun onAdExpanded(adInfo: MediationAdInfo, entryPointId: String)
    fun onAdCollapsed(adInfo: MediationAdInfo, entryPointId: String)
}
