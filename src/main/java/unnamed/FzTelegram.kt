package unnamed

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

// Opens a Telegram channel or chat in the app, or its t.me page in a browser when no app takes tg://.
class FzTelegram(private val context: Context) {
    fun openChannel(channel: String, text: String) {
        val name = channel.removePrefix("@")
        val tg = view("tg://resolve?domain=$name" + if (text.isEmpty()) "" else "&text=" + Uri.encode(text))
        try {
            context.startActivity(if (tg.resolveActivity(context.packageManager) != null) tg else view("https://t.me/$name"))
        } catch (e: ActivityNotFoundException) {
            // Reached when an app was resolved but couldn't be started.
            context.startActivity(view("https://t.me/$name"))
        }
    }

    /**
     * NEW_TASK lets a non-activity Context start the activity.
     */
    private fun view(uri: String) = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
}
