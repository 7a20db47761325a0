// Stand-in for Casty and its cast device, which logs what it plays.
package pl.droidsonroids.casty

import android.util.Log
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata

class Casty {

    private var onConnectChangeListener: OnConnectChangeListener? = null

    val player = CastyPlayer()

    var isConnected = false
        private set

    fun setOnConnectChangeListener(listener: OnConnectChangeListener?) {
        onConnectChangeListener = listener
    }

    /**
     * Flips the connection at once, with no device chooser or session, unlike real casting.
     */
    fun toggleConnection() {
        isConnected = !isConnected
        if (isConnected) onConnectChangeListener?.onConnected() else onConnectChangeListener?.onDisconnected()
    }

    interface OnConnectChangeListener {
        fun onConnected()
        fun onDisconnected()
    }
}

class CastyPlayer {

    fun loadMediaAndPlay(mediaInfo: MediaInfo) {
        with(mediaInfo) {
            Log.i("Casty", "$contentId $contentUrl $streamType $contentType ${metadata?.getString(MediaMetadata.KEY_TITLE)} " +
                "${metadata?.images?.map { it.url }}")
        }
    }
}
