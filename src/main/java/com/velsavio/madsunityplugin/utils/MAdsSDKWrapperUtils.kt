/*
 * Converts the plain integers that cross the Unity boundary to and from the ad SDK's types: a
 * format turns into an id, while size types and positions are turned back from ids.
 */
package com.velsavio.madsunityplugin.utils

import com.velsavio.madsandroidsdk.base.AdFormat
import com.velsavio.madsandroidsdk.utils.BannerPosition
import com.velsavio.madsandroidsdk.utils.BannerSizeType

/**
 * Maps between the integer ids that Unity passes and the SDK's types. Unknown ids give null, and
 * the caller picks the SDK's default.
 */
object MAdsSDKWrapperUtils {

    // Format ids: 1 banner, 2 interstitial, 4 rewarded video, 5 MREC.
    fun getAdFormatIdFromAdFormat(adFormat: AdFormat): Int =
        when (adFormat) {
            AdFormat.Banner -> 1
            AdFormat.Interstitial -> 2
            AdFormat.RewardedVideo -> 4
            AdFormat.MREC -> 5
        }

    // Size type ids: 0 banner, 1 leaderboard, 2 MREC, 3 adaptive.
    fun getBannerSizeType(sizeTypeId: Int): BannerSizeType? =
        when (sizeTypeId) {
            0 -> BannerSizeType.BANNER
            1 -> BannerSizeType.LEADERBOARD
            2 -> BannerSizeType.MREC
            3 -> BannerSizeType.ADAPTIVE
            else -> null
        }

    // Position ids: 0 top, 1 center, 2 bottom.
    fun getBannerPositionFromId(positionId: Int): BannerPosition? =
        when (positionId) {
            0 -> BannerPosition.TOP
            1 -> BannerPosition.CENTER
            2 -> BannerPosition.BOTTOM
            else -> null
        }
}
