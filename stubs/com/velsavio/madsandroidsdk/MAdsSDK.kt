// Stand-in for the MAds ad-mediation SDK (an ad service, not rebuilt here). One handler a format,
// kept in memory: a load fills at once with a stand-in ad, a show plays the ad's events, and the
// listener each handler was handed is readable so that a test or the example can play a person's
// click, expand or collapse.
package com.velsavio.madsandroidsdk

import android.util.Size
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
import com.velsavio.madsandroidsdk.utils.BannerSizeType
import java.util.UUID

object MAdsSDK {
    /** The value, in USD, of every stand-in ad. */
    const val STAND_IN_AD_VALUE = 0.01

    /** The handler of each format, made on its first request; clear it to start afresh. */
    val handlers = HashMap<AdFormat, AdHandler>()

    fun getInterstitialAdHandler(listener: IMediationAdRewardedVideoEventListener): IBaseAdHandler =
        handlers.getOrPut(AdFormat.Interstitial) { FullscreenAdHandler(AdFormat.Interstitial, listener) }

    fun getRewardedVideoAdHandler(listener: IMediationAdRewardedVideoEventListener): IBaseAdHandler =
        handlers.getOrPut(AdFormat.RewardedVideo) { FullscreenAdHandler(AdFormat.RewardedVideo, listener) }

    fun getBannerAdHandler(listener: IMediationAdBannerEventListener): IBaseBannerAdHandler =
        handlers.getOrPut(AdFormat.Banner) { BannerAdHandler(AdFormat.Banner, listener) } as BannerAdHandler

    fun getMRECAdHandler(listener: IMediationAdBannerEventListener): IBaseBannerAdHandler =
        handlers.getOrPut(AdFormat.MREC) { BannerAdHandler(AdFormat.MREC, listener) } as BannerAdHandler
}

/** One ad at a time: loaded, shown, released. */
abstract class AdHandler(val format: AdFormat) : IBaseAdHandler {
    protected var adInfo: MediationAdInfo? = null
    /** The parameters of the last show. */
    var showParameters: AdShowParameters? = null
        private set
    override val bestAdValue get() = if (adInfo == null) 0.0 else MAdsSDK.STAND_IN_AD_VALUE
    override val isLoading = false
    override var isShowing = false
        protected set
    override val isReady get() = adInfo != null

    override fun loadAd(parameters: AdLoadParameters) {
        val info = MediationAdInfo(format.name, UUID.randomUUID().toString(), "StandIn", "${format.name}-placement", null)
        adInfo = info
        onLoaded(info, parameters)
    }

    override fun showAd(parameters: AdShowParameters) {
        showParameters = parameters
        val entryPointId = parameters.entryPointId.orEmpty()
        val info = adInfo
            ?: return onShowFailed(MediationAdInfo(format.name, "", "", "", null), "No ad is loaded", entryPointId)
        show(info, ImpressionData("USD", MAdsSDK.STAND_IN_AD_VALUE), entryPointId)
    }

    override fun release() {
        adInfo = null
        isShowing = false
    }

    protected abstract fun onLoaded(info: MediationAdInfo, parameters: AdLoadParameters)
    protected abstract fun onShowFailed(info: MediationAdInfo, error: String, entryPointId: String)
    protected abstract fun show(info: MediationAdInfo, impression: ImpressionData, entryPointId: String)
}

/** Interstitial and rewarded video: a show plays the whole ad and uses it up. */
class FullscreenAdHandler(format: AdFormat, val listener: IMediationAdRewardedVideoEventListener) : AdHandler(format) {
    override fun onLoaded(info: MediationAdInfo, parameters: AdLoadParameters) = listener.onAdLoaded(info)

    override fun onShowFailed(info: MediationAdInfo, error: String, entryPointId: String) =
        listener.onAdShowFailed(info, error, entryPointId)

    override fun show(info: MediationAdInfo, impression: ImpressionData, entryPointId: String) {
        isShowing = true
        listener.onAdShown(info, entryPointId)
        listener.onAdImpressionRegistered(info, impression, entryPointId)
        if (format == AdFormat.RewardedVideo) listener.onAdRewarded(info, Reward(), entryPointId)
        release()
        listener.onAdDismissed(info, entryPointId)
    }
}

/** Banner and MREC: a show puts the loaded banner on screen until it is destroyed. */
class BannerAdHandler(format: AdFormat, val listener: IMediationAdBannerEventListener) : AdHandler(format),
    IBaseBannerAdHandler {
    private var visible = false
    override val isVisible get() = visible
    override var bannerViewSize = Size(0, 0)
        private set

    override fun setVisible(visible: Boolean) {
        this.visible = visible
    }

    override fun onLoaded(info: MediationAdInfo, parameters: AdLoadParameters) {
        val sizeType = (parameters as? BannerLoadParameters)?.bannerSizeType ?: BannerSizeType.getDefaultBannerSizeType()
        bannerViewSize = if (sizeType == BannerSizeType.ADAPTIVE) {
            val width = (parameters as BannerLoadParameters).bannerAdaptiveWidth
            Size(width.toInt(), (width * sizeType.height / sizeType.width).toInt())
        } else {
            Size(sizeType.width, sizeType.height)
        }
        listener.onAdLoaded(info)
    }

    override fun onShowFailed(info: MediationAdInfo, error: String, entryPointId: String) =
        listener.onAdShowFailed(info, error, entryPointId)

    override fun show(info: MediationAdInfo, impression: ImpressionData, entryPointId: String) {
        isShowing = true
        visible = true
        listener.onAdShown(info, entryPointId)
        listener.onAdImpressionRegistered(info, impression, entryPointId)
    }

    override fun release() = destroyAd()

    override fun destroyAd() {
        super.release()
        visible = false
        bannerViewSize = Size(0, 0)
    }
}
