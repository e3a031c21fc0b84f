// Stand-in for the MAds mediation SDK's banner settings (see MAdsSDK.kt).
package com.velsavio.madsandroidsdk.utils

/** Fixed banner sizes in dp; ADAPTIVE takes the width handed in and the standard banner's ratio. */
enum class BannerSizeType(val width: Int, val height: Int) {
    BANNER(320, 50), LEADERBOARD(728, 90), MREC(300, 250), ADAPTIVE(320, 50);

    companion object {
        fun getDefaultBannerSizeType() = BANNER
    }
}

enum class BannerPosition {
    TOP, CENTER, BOTTOM;

    companion object {
        fun getDefaultBannerPosition() = BOTTOM
    }
}
