// Stand-in for the MinoLin surveys SDK's initialization options (see MinoLin.kt).
package com.minolin.tapsdk

class TapInitOptions(
    val userAttributes: HashMap<String, Any>?,
    val clearPreviousAttributes: Boolean,
)
