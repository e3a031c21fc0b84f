/*
 * Exposes the ad SDK's per-format ad handlers through static methods that take plain integer
 * format ids and primitive arguments. Each call maps the id to a handler through getAdHandler,
 * which passes that format's listener. The call then either reads handler state or builds
 * load/show parameters and forwards them. An unknown id yields a neutral result (0.0, false, an
 * empty array, or a skipped call) instead of an error. SDK events come back through
 * AdEventListener, which flattens MediationAdInfo into primitives and forwards them to the one
 * callback set by setAdEventListener; events arriving before that registration are dropped.
 */
package com.velsavio.madsunityplugin

import com.velsavio.madsandroidsdk.MAdsSDK
import com.velsavio.madsandroidsdk.base.AdFormat
import com.velsavio.madsandroidsdk.base.ImpressionData
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.base.Reward
import com.velsavio.madsandroidsdk.base.interfaces.IBaseAdHandler
import com.velsavio.madsandroidsdk.base.interfaces.IBaseBannerAdHandler
import com.velsavio.madsandroidsdk.base.listener.IMediationAdBannerEventListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdRewardedVideoEventListener
import com.velsavio.madsandroidsdk.parameters.AdLoadParameters
import com.velsavio.madsandroidsdk.parameters.AdShowParameters
import com.velsavio.madsandroidsdk.parameters.BannerLoadParameters
import com.velsavio.madsandroidsdk.parameters.BannerShowParameters
import com.velsavio.madsandroidsdk.utils.BannerPosition
import com.velsavio.madsandroidsdk.utils.BannerSizeType
import com.velsavio.madsunityplugin.utils.MAdsSDKWrapperUtils

object MAdsAdsManagementWrapper {

    /**
     * Holds one callback for all formats, and each setAdEventListener call replaces it. It stays
     * null until the first registration, so every listener method uses ?. and silently discards
     * events until then.
     */
    private var mAdsAdsAdEventCallback: MAdsAdsAdEventCallback? = null

    /**
     * Each listener is created on first use by getAdHandler and then reused, so the SDK receives
     * the same listener instance for a format on every lookup.
     */
    private val bannerEventListener: AdEventListener by lazy { AdEventListener(AdFormat.Banner) }
    private val interstitialEventListener: AdEventListener by lazy { AdEventListener(AdFormat.Interstitial) }
    private val rvEventListener: AdEventListener by lazy { AdEventListener(AdFormat.RewardedVideo) }
    private val mrecEventListener: AdEventListener by lazy { AdEventListener(AdFormat.MREC) }

    // Format ids: 1 banner, 2 interstitial, 4 rewarded video, 5 MREC.
    @Suppress("UNCHECKED_CAST")
    private fun <T : IBaseAdHandler> getAdHandler(adFormatId: Int): T? =
        when (adFormatId) {
            // Because T is erased, as? T checks only against the bound IBaseAdHandler here, so the
            // caller's chosen type argument is not verified by this cast.
            2 -> MAdsSDK.getInterstitialAdHandler(interstitialEventListener) as? T
            4 -> MAdsSDK.getRewardedVideoAdHandler(rvEventListener) as? T
            1 -> MAdsSDK.getBannerAdHandler(bannerEventListener) as? T
            5 -> MAdsSDK.getMRECAdHandler(mrecEventListener) as? T
            else -> null
        }

    @JvmStatic
    fun setAdEventListener(listener: MAdsAdsAdEventCallback) {
        mAdsAdsAdEventCallback = listener
    }

    @JvmStatic
    fun getBestAdValue(adFormat: Int): Double {
        // Returns 0.0 both for an unknown format id and for any handler whose bestAdValue is 0.0,
        // so the caller cannot tell these apart.
        return getAdHandler<IBaseAdHandler>(adFormat)?.bestAdValue ?: 0.0
    }

    @JvmStatic
    fun isLoading(adFormat: Int): Boolean {
        return getAdHandler<IBaseAdHandler>(adFormat)?.isLoading ?: false
    }

    @JvmStatic
    fun isShowing(adFormat: Int): Boolean {
        return getAdHandler<IBaseAdHandler>(adFormat)?.isShowing ?: false
    }

    @JvmStatic
    fun isReady(adFormat: Int): Boolean {
        return getAdHandler<IBaseAdHandler>(adFormat)?.isReady ?: false
    }

    @JvmStatic
    fun loadAd(adFormat: Int): Boolean {
        // A true result means only that a handler exists and the load request was handed to it.
        // The real outcome arrives later through onAdLoaded or onAdLoadFailed.
        val adHandler = getAdHandler<IBaseAdHandler>(adFormat) ?: return false
        val loadParameters = AdLoadParameters()
        adHandler.loadAd(loadParameters)
        return true
    }

    @JvmStatic
    fun showAd(
        adFormat: Int,
        entryPointId: String?,
        rewardToken: HashMap<String, String>?
    ): Boolean {
        val adHandler = getAdHandler<IBaseAdHandler>(adFormat) ?: return false
        // entryPointId and rewardToken may be null and are passed to the builder unchanged.
        val showParameters = AdShowParameters.Builder()
            .setEntryPointId(entryPointId)
            .setRewardToken(rewardToken)
            .build()
        adHandler.showAd(showParameters)
        return true
    }

    @JvmStatic
    fun release(adFormat: Int) {
        getAdHandler<IBaseAdHandler>(adFormat)?.release()
    }

    @JvmStatic
    fun isBannerVisible(adFormat: Int): Boolean {
        return getAdHandler<IBaseBannerAdHandler>(adFormat)?.isVisible ?: false
    }

    @JvmStatic
    fun setBannerVisible(adFormat: Int, isVisible: Boolean) {
        getAdHandler<IBaseBannerAdHandler>(adFormat)?.setVisible(isVisible)
    }

    @JvmStatic
    fun getBannerSize(adFormat: Int): IntArray {
        // The caller must check the length: an unknown id gives a zero-length array, while a known
        // banner id gives [width, height], e.g. [320, 50].
        val adHandler = getAdHandler<IBaseBannerAdHandler>(adFormat) ?: return intArrayOf()
        return IntArray(2).also {
            with(adHandler.bannerViewSize) {
                it[0] = width
                it[1] = height
            }
        }
    }

    @JvmStatic
    fun loadBanner(
        adFormat: Int,
        sizeType: Int, width: Float
    ): Boolean {
        val adHandler = getAdHandler<IBaseBannerAdHandler>(adFormat) ?: return false
        // An unmapped sizeType still loads, using the SDK default size type instead of failing.
        val bannerSizeType = MAdsSDKWrapperUtils.getBannerSizeType(sizeType)
            ?: BannerSizeType.getDefaultBannerSizeType()
        val loadParameters = BannerLoadParameters.Builder()
            .setBannerSizeType(bannerSizeType)
            .setBannerAdaptiveWidth(width)
            .build()
        adHandler.loadAd(loadParameters)
        return true
    }

    @JvmStatic
    fun showBanner(
        adFormat: Int, entryPointId: String?,
        position: Int, width: Float, topOffset: Float,
        leftOffset: Float
    ): Boolean {
        val adHandler = getAdHandler<IBaseBannerAdHandler>(adFormat) ?: return false
        // As with size types, an unmapped position id falls back to the default position, so the
        // call still returns true.
        val bannerPosition = MAdsSDKWrapperUtils.getBannerPositionFromId(position)
            ?: BannerPosition.getDefaultBannerPosition()
        val showParameters = BannerShowParameters.Builder()
            .setEntryPointId(entryPointId)
            .setBannerPosition(bannerPosition)
            .setBannerWidth(width)
            .setBannerOffset(topOffset, leftOffset)
            .build()
        adHandler.showAd(showParameters)
        return true
    }

    @JvmStatic
    fun removeBanner(adFormat: Int): Boolean {
        val adHandler = getAdHandler<IBaseBannerAdHandler>(adFormat) ?: return false
        // Calls destroyAd rather than release, and returns false only when the format id is
        // unknown.
        adHandler.destroyAd()
        return true
    }

    /**
     * A single class implements both the rewarded-video and banner listener interfaces, so one
     * type serves all four formats, including interstitial and MREC.
     */
    private class AdEventListener(adFormat: AdFormat) : IMediationAdRewardedVideoEventListener,
        IMediationAdBannerEventListener {
        /**
         * The numeric id is resolved once per listener from its AdFormat, and every event it
         * forwards is tagged with that id.
         */
        private val adFormatId = MAdsSDKWrapperUtils.getAdFormatIdFromAdFormat(adFormat)

        override fun onAdLoaded(adInfo: MediationAdInfo) {
            mAdsAdsAdEventCallback?.onAdLoaded(
                adFormatId, adInfo.adUnitId, adInfo.requestId,
                adInfo.networkName, adInfo.networkPlacement
            )
        }

        override fun onAdLoadFailed(adInfo: MediationAdInfo, error: String) {
            // Load failures forward only the format id, request id and error; ad unit and network
            // details are not passed on.
            mAdsAdsAdEventCallback?.onAdFailedToLoad(adFormatId, adInfo.requestId, error)
        }

        override fun onAdShown(adInfo: MediationAdInfo, entryPointId: String) {
            // A null postBidPercentage is reported as 0.0, so the callback always receives a
            // number.
            mAdsAdsAdEventCallback?.onAdShown(
                adFormatId, adInfo.adUnitId, adInfo.requestId,
                adInfo.networkName, adInfo.networkPlacement, entryPointId,
                adInfo.postBidPercentage ?: 0.0
            )
        }

        override fun onAdShowFailed(adInfo: MediationAdInfo, error: String, entryPointId: String) {
            mAdsAdsAdEventCallback?.onAdShowFailed(
                adFormatId, adInfo.adUnitId, adInfo.requestId,
                adInfo.networkName, adInfo.networkPlacement, entryPointId, error
            )
        }

        override fun onAdImpressionRegistered(
            adInfo: MediationAdInfo,
            impressionData: ImpressionData, entryPointId: String
        ) {
            // Currency and revenue come from impressionData, and all other identifying fields come
            // from adInfo, in the same order as for onAdShown plus the two revenue fields.
            mAdsAdsAdEventCallback?.onAdImpressionRegistered(
                adFormatId, adInfo.adUnitId, adInfo.requestId, adInfo.networkName, adInfo.networkPlacement,
                entryPointId, impressionData.currency, impressionData.revenue, adInfo.postBidPercentage ?: 0.0
            )
        }

        override fun onAdClicked(adInfo: MediationAdInfo, entryPointId: String) {
            mAdsAdsAdEventCallback?.onAdClicked(
                adFormatId, adInfo.adUnitId, adInfo.requestId,
                adInfo.networkName, adInfo.networkPlacement, entryPointId
            )
        }

        override fun onAdDismissed(adInfo: MediationAdInfo, entryPointId: String) {
            mAdsAdsAdEventCallback?.onAdDismissed(
                adFormatId, adInfo.adUnitId, adInfo.requestId,
                adInfo.networkName, adInfo.networkPlacement, entryPointId
            )
        }

        /**
         * The Reward object is not forwarded; the callback receives only the ad's identifying
         * fields and entry point.
         */
        override fun onAdRewarded(adInfo: MediationAdInfo, reward: Reward, entryPointId: String) {
            mAdsAdsAdEventCallback?.onAdRewarded(
                adFormatId, adInfo.adUnitId, adInfo.requestId,
                adInfo.networkName, adInfo.networkPlacement, entryPointId
            )
        }

        override fun onAdExpanded(adInfo: MediationAdInfo, entryPointId: String) {
            // Expand and collapse events carry the same field set as clicks and dismissals.
            mAdsAdsAdEventCallback?.onAdExpanded(
                adFormatId, adInfo.adUnitId, adInfo.requestId,
                adInfo.networkName, adInfo.networkPlacement, entryPointId
            )
        }

        override fun onAdCollapsed(adInfo: MediationAdInfo, entryPointId: String) {
            mAdsAdsAdEventCallback?.onAdCollapsed(
                adFormatId, adInfo.adUnitId, adInfo.requestId,
                adInfo.networkName, adInfo.networkPlacement, entryPointId
            )
        }
    }
}
