/*
 * Declares the single listener that carries every ad event of every format back to the game. Each
 * method starts with the format id. Most then carry the ad unit, request, network and placement,
 * plus the entry point the game named when it asked for the show. In MAdsAdsManagementWrapperTest,
 * a click arrives as (1, "unit", "req", "net", "place", "home").
 */
package com.velsavio.madsunityplugin

/**
 * The ad events that reach Unity, which implements this interface and hands it in through
 * MAdsAdsManagementWrapper.setAdEventListener. adFormatId is 1 banner, 2 interstitial,
 * 4 rewarded video or 5 MREC.
 */
interface MAdsAdsAdEventCallback {
    fun onAdLoaded(adFormatId: Int, adUnitId: String, requestId: String, networkName: String, networkPlacement: String)

    /**
     * Carries only the request id and the error text: a banner with no fill gives (1, "req", "no
     * fill").
     */
    fun onAdFailedToLoad(adFormatId: Int, requestId: String, error: String)

    fun onAdShown(
        adFormatId: Int, adUnitId: String, requestId: String, networkName: String, networkPlacement: String,
        entryPointId: String, postBidPercentage: Double
    )

    fun onAdShowFailed(
        adFormatId: Int, adUnitId: String, requestId: String, networkName: String, networkPlacement: String,
        entryPointId: String, error: String
    )

    /**
     * In the wrapper test, a rewarded video's impression ends with "level_end", "USD",
     * MAdsSDK.STAND_IN_AD_VALUE and 0.0 as entryPointId, currency, revenue and postBidPercentage.
     */
    fun onAdImpressionRegistered(
        adFormatId: Int, adUnitId: String, requestId: String, networkName: String, networkPlacement: String,
        entryPointId: String, currency: String, revenue: Double, postBidPercentage: Double
    )

    fun onAdClicked(
        adFormatId: Int, adUnitId: String, requestId: String, networkName: String, networkPlacement: String,
        entryPointId: String
    )

    fun onAdDismissed(
        adFormatId: Int, adUnitId: String, requestId: String, networkName: String, networkPlacement: String,
        entryPointId: String
    )

    fun onAdRewarded(
        adFormatId: Int, adUnitId: String, requestId: String, networkName: String, networkPlacement: String,
        entryPointId: String
    )

    fun onAdExpanded(
        adFormatId: Int, adUnitId: String, requestId: String, networkName: String, networkPlacement: String,
        entryPointId: String
    )

    fun onAdCollapsed(
        adFormatId: Int, adUnitId: String, requestId: String, networkName: String, networkPlacement: String,
        entryPointId: String
    )
}
