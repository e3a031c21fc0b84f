// Stand-in for the MAds mediation SDK's load and show parameters (see MAdsSDK.kt).
package com.velsavio.madsandroidsdk.parameters

import com.velsavio.madsandroidsdk.utils.BannerPosition
import com.velsavio.madsandroidsdk.utils.BannerSizeType

open class AdLoadParameters

class BannerLoadParameters(val bannerSizeType: BannerSizeType, val bannerAdaptiveWidth: Float) : AdLoadParameters() {
    class Builder {
        private var bannerSizeType = BannerSizeType.getDefaultBannerSizeType()
        private var bannerAdaptiveWidth = 0f
        fun setBannerSizeType(sizeType: BannerSizeType) = apply { bannerSizeType = sizeType }
        fun setBannerAdaptiveWidth(width: Float) = apply { bannerAdaptiveWidth = width }
        fun build() = BannerLoadParameters(bannerSizeType, bannerAdaptiveWidth)
    }
}

open class AdShowParameters(val entryPointId: String?, val rewardToken: HashMap<String, String>?) {
    class Builder {
        private var entryPointId: String? = null
        private var rewardToken: HashMap<String, String>? = null
        fun setEntryPointId(id: String?) = apply { entryPointId = id }
        fun setRewardToken(token: HashMap<String, String>?) = apply { rewardToken = token }
        fun build() = AdShowParameters(entryPointId, rewardToken)
    }
}

class BannerShowParameters(
    entryPointId: String?,
    val bannerPosition: BannerPosition,
    val bannerWidth: Float,
    val topOffset: Float,
    val leftOffset: Float,
) : AdShowParameters(entryPointId, null) {
    class Builder {
        private var entryPointId: String? = null
        private var bannerPosition = BannerPosition.getDefaultBannerPosition()
        private var bannerWidth = 0f
        private var topOffset = 0f
        private var leftOffset = 0f
        fun setEntryPointId(id: String?) = apply { entryPointId = id }
        fun setBannerPosition(position: BannerPosition) = apply { bannerPosition = position }
        fun setBannerWidth(width: Float) = apply { bannerWidth = width }
        fun setBannerOffset(top: Float, left: Float) = apply { topOffset = top; leftOffset = left }
        fun build() = BannerShowParameters(entryPointId, bannerPosition, bannerWidth, topOffset, leftOffset)
    }
}
