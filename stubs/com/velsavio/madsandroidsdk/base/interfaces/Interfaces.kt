// Stand-in for the MAds mediation SDK's ad handler interfaces (see MAdsSDK.kt).
package com.velsavio.madsandroidsdk.base.interfaces

import android.util.Size
import com.velsavio.madsandroidsdk.parameters.AdLoadParameters
import com.velsavio.madsandroidsdk.parameters.AdShowParameters

interface IBaseAdHandler {
    val bestAdValue: Double
    val isLoading: Boolean
    val isShowing: Boolean
    val isReady: Boolean
    fun loadAd(parameters: AdLoadParameters)
    fun showAd(parameters: AdShowParameters)
    fun release()
}

interface IBaseBannerAdHandler : IBaseAdHandler {
    val isVisible: Boolean
    fun setVisible(visible: Boolean)
    val bannerViewSize: Size
    fun destroyAd()
}
