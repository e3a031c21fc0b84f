// Stand-in for Unity's UnityPlayer (the host engine, not rebuilt here): it only records what the
// plug-ins send to the game, so that the example and the tests can read it.
package com.unity3d.player

object UnityPlayer {
    /** Every message sent so far, as (gameObject, method, message). */
    val messages = mutableListOf<Triple<String, String, String>>()

    /**
     * Unity's UnityPlayer hands the string to the named method of the named game object; this one
     * only prints and records it.
     */
    @JvmStatic
    fun UnitySendMessage(gameObject: String, methodName: String, message: String) {
        println("UnitySendMessage $gameObject.$methodName($message)")
        messages.add(Triple(gameObject, methodName, message))
    }
}
