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
import com.velsavio.madsandroidsdk.base.listener.IMediationAdEventListener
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
abstract class AdHandler(val format: AdFormat, open val listener: IMediationAdEventListener) : IBaseAdHandler {
    private var adInfo: MediationAdInfo? = null
    /** The parameters of the last show. */
    var showParameters: AdShowParameters? = null
        private set
    override val bestAdValue get() = if (adInfo == null) 0.0 else MAdsSDK.STAND_IN_AD_VALUE
    override val isLoading = false
    final override var isShowing = false
        private set
    override val isReady get() = adInfo != null

    override fun loadAd(parameters: AdLoadParameters) {
        val info = MediationAdInfo(format.name, UUID.randomUUID().toString(), "StandIn", "${format.name}-placement", null)
        adInfo = info
        onLoad(parameters)
        listener.onAdLoaded(info)
    }

    override fun showAd(parameters: AdShowParameters) {
        showParameters = parameters
        val entryPointId = parameters.entryPointId.orEmpty()
        val info = adInfo ?: return listener.onAdShowFailed(
            MediationAdInfo(format.name, "", "", "", null), "No ad is loaded", entryPointId
        )
        isShowing = true
        listener.onAdShown(info, entryPointId)
        listener.onAdImpressionRegistered(info, ImpressionData("USD", MAdsSDK.STAND_IN_AD_VALUE), entryPointId)
        onShown(info, entryPointId)
    }

    override fun release() {
        adInfo = null
        isShowing = false
    }

    protected open fun onLoad(parameters: AdLoadParameters) {}

    protected abstract fun onShown(info: MediationAdInfo, entryPointId: String)
}

/** Interstitial and rewarded video: a show plays the whole ad and uses it up. */
class FullscreenAdHandler(format: AdFormat, override val listener: IMediationAdRewardedVideoEventListener) :
    AdHandler(format, listener) {
    override fun onShown(info: MediationAdInfo, entryPointId: String) {
        if (format == AdFormat.RewardedVideo) listener.onAdRewarded(info, Reward(), entryPointId)
        release()
        listener.onAdDismissed(info, entryPointId)
    }
}

/** Banner and MREC: a show puts the loaded banner on screen until it is destroyed. */
class BannerAdHandler(format: AdFormat, override val listener: IMediationAdBannerEventListener) :
    AdHandler(format, listener), IBaseBannerAdHandler {
    private var visible = false
    override val isVisible get() = visible
    override var bannerViewSize = Size(0, 0)
        private set

    override fun setVisible(visible: Boolean) {
        this.visible = visible
    }

    override fun onLoad(parameters: AdLoadParameters) {
        val load = parameters as? BannerLoadParameters
        val sizeType = load?.bannerSizeType ?: BannerSizeType.getDefaultBannerSizeType()
        bannerViewSize = if (sizeType == BannerSizeType.ADAPTIVE) {
            Size(load!!.bannerAdaptiveWidth.toInt(), (load.bannerAdaptiveWidth * sizeType.height / sizeType.width).toInt())
        } else {
            Size(sizeType.width, sizeType.height)
        }
    }

    override fun onShown(info: MediationAdInfo, entryPointId: String) {
        visible = true
    }

    override fun release() = destroyAd()

    override fun destroyAd() {
        super.release()
        visible = false
        bannerViewSize = Size(0, 0)
    }
}
