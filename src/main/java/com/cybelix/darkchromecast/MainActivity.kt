/*
 * Receives media links through intents and casts them to a connected device with the Casty
 * library, showing an interstitial ad before each playback. A link that arrives while no device is
 * connected is kept in pendingIntent and played by onConnected. A link that arrives while
 * connected goes straight to play. play builds the metadata and installs an ad listener whose
 * onAdClosed reloads the ad and sends the media, so every playback passes through that callback.
 * The options menu shares the app or opens its store page.
 */
package com.cybelix.darkchromecast

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.common.images.WebImage
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import pl.droidsonroids.casty.Casty
import pl.droidsonroids.casty.CastyActivity

class MainActivity : CastyActivity(), Casty.OnConnectChangeListener {

    // Intent waiting to be played once a cast device connects
    private var pendingIntent: Intent? = null

    /**
     * Created on first access with this activity as context. onCreate reads it first, so loading
     * starts at launch and play can often show the ad at once.
     */
    internal val interstitialAd by lazy { InterstitialAd(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.title = " "

        interstitialAd.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        interstitialAd.loadAd(AdRequest.Builder().build())

        // Registering here is what lets onConnected pick up a link saved before any device
        // connected.
        casty.setOnConnectChangeListener(this)

        if (intent.data != null) {
            pendingIntent = intent
            // Waits until the activity is resumed, so the snackbar appears on a visible screen
            // rather than during creation.
            lifecycleScope.launchWhenResumed {
                Snackbar.make(
                    findViewById<CoordinatorLayout>(R.id.coordinator),
                    "Conectate a un dispositivo para iniciar a reproducir",
                    Snackbar.LENGTH_SHORT
                ).show()
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // With a device already connected the link plays at once; title and image come from extras
        // and may be null.
        if (casty.isConnected) {
            intent?.data?.let { play(intent.getStringExtra("title"), intent.getStringExtra("image"), it.toString()) }
        } else if (intent?.data != null) {
            pendingIntent = intent
            Snackbar.make(
                findViewById<CoordinatorLayout>(R.id.coordinator),
                "Conectate a un dispositivo para iniciar a reproducir",
                Snackbar.LENGTH_SHORT
            ).show()
        }
    }

    override fun onConnected() {
        // The saved intent is used once; clearing it afterwards keeps a later reconnect from
        // replaying the same link.
        pendingIntent?.let {
            play(it.getStringExtra("title"), it.getStringExtra("image"), it.dataString)
        }
        pendingIntent = null
    }

    override fun onDisconnected() {

    }

    private fun play(title: String?, image: String?, link: String?) {
        // A null link does nothing: no ad and no cast.
        link?.let {
            Log.e("Playing cast", link)
            val metadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)
            metadata.putString(MediaMetadata.KEY_TITLE, title)
            image?.let {
                metadata.addImage(WebImage(Uri.parse(image)))
            }

            // Media is sent to the cast device after the ad has been closed, or when none loads
            interstitialAd.adListener = object : AdListener() {
                override fun onAdClosed() {
                    super.onAdClosed()
                    // Reloads straight away so the next call to play can find an ad already
                    // loaded.
                    interstitialAd.loadAd(AdRequest.Builder().build())
                    // The content id is the link's hash code as decimal text, so the same URL
                    // always gets the same id.
                    val mediaInfo = MediaInfo.Builder(link.hashCode().toString())
                        .setContentUrl(link)
                        .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                        .setContentType("video/mp4")
                        .setMetadata(metadata)
                        .build()
                    casty.player.loadMediaAndPlay(mediaInfo)
                }
            }
            if (interstitialAd.isLoaded) {
                interstitialAd.show()
            } else {
                // Runs on the main thread, where the ad object is used everywhere else in this
                // class.
                lifecycleScope.launch(Dispatchers.Main) {
                    // Poll every second until the ad is ready, then show it
                    while (!interstitialAd.isLoaded) {
                        if (!interstitialAd.isLoading) interstitialAd.loadAd(AdRequest.Builder().build())
                        delay(1000)
                        // After each one-second wait, if the ad is neither loaded nor loading (for
                        // example, the load failed), the listener's onAdClosed is called directly.
                        // The media then plays without an ad and the coroutine ends.
                        if (!interstitialAd.isLoaded && !interstitialAd.isLoading) return@launch interstitialAd.adListener.onAdClosed()
                    }
                    interstitialAd.show()
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_share -> startActivity(
                Intent.createChooser(
                    Intent().apply {
                        action = Intent.ACTION_SEND
                        type = "text/plain"
                        putExtra(Intent.EXTRA_TEXT, "¡Prueba esta app!\nhttp://www.darkplay.example/")
                    }, "Compartir"
                )
            )
            R.id.action_evaluate -> {
                // Tries the store app's market scheme first. If no activity can handle it, the
                // same page opens through its web URL.
                try {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.example.duoplay")
                        )
                    )
                } catch (anfe: ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.example.duoplay")
                        )
                    )
                }
            }
        }
        // Returns the superclass result for every item, whether or not it was handled above.
        return super.onOptionsItemSelected(item)
    }
}
