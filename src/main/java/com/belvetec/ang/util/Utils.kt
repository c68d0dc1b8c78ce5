/*
 * Holds the lenient base64 decoding used for links, and the broadcast that asks the VPN service to
 * stop.
 */
package com.belvetec.ang.util

import android.content.Context
import com.belvetec.ang.service.V2RayServiceManager
import java.util.Base64

object Utils {

    // Standard or URL-safe base64, padded or not, to UTF-8; "" when the text isn't base64
    fun decode(text: String?): String {
        val s = text?.filterNot { it.isWhitespace() }?.trimEnd('=')
        if (s.isNullOrEmpty()) return ""
        return try {
            // The alphabet is picked by its marker characters; a text that mixes both alphabets
            // fails and yields "".
            val decoder = if (s.contains('-') || s.contains('_')) Base64.getUrlDecoder() else Base64.getDecoder()
            String(decoder.decode(s), Charsets.UTF_8)
        } catch (e: IllegalArgumentException) {
            ""
        }
    }

    fun stopVService(context: Context) {
        // Only a running service's receiver acts on this message.
        V2RayServiceManager.send(context, V2RayServiceManager.ACTION_SERVICE, V2RayServiceManager.MSG_STATE_STOP)
    }
}
