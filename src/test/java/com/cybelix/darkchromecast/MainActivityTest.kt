/*
 * Drives MainActivity under Robolectric, checking its toolbar menu, its share and rate intents,
 * and which handed-in video links reach the cast device and in what order. Links arrive as view
 * intents, either at start or through newIntent. cast toggles the stub device's connection and
 * idles the main looper so that posted work runs. assertPlayed compares against what the stub
 * player logged under the Casty tag. Ad loads also finish on the main looper, so the ad test moves
 * the looper clock forward by set amounts.
 */
package com.cybelix.darkchromecast

import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.Menu
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.R.id.snackbar_text
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Shadow of the main looper, through which tests run posted work and move its clock forward.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())

    /**
     * A null link gives a view intent with no data, and a null image still puts the extra, with a
     * null value.
     */
    private fun view(link: String?, image: String? = "i.jpg") =
        Intent(Intent.ACTION_VIEW, link?.let(Uri::parse)).putExtra("title", "Uno").putExtra("image", image)

    /**
     * setup takes the activity through creation to resumed and visible, so its menu and views
     * exist.
     */
    private fun start(intent: Intent) = buildActivity(MainActivity::class.java, intent).setup()

    // Chooses the cast button, to connect or disconnect
    private fun cast(activity: MainActivity) {
        // Menu.FIRST is the id that the CastyActivity stub gives its cast item, so each click
        // flips the connection.
        shadowOf(activity).clickMenuItem(Menu.FIRST)
        looper.idle()
    }

    /**
     * Each entry mirrors the stub player's log line: the link's hashCode as content id, the link,
     * stream type 1, video/mp4, the title and the image list, so no image shows as []. The logs
     * are compared as a list, so the order of plays is checked too.
     */
    private fun assertPlayed(vararg links: String, image: String? = "i.jpg") = assertEquals(
        links.map { "${it.hashCode()} $it 1 video/mp4 Uno ${listOfNotNull(image)}" },
        ShadowLog.getLogsForTag("Casty").map { it.msg }
    )

    @Test
    fun startsFromTheLauncherWithItsToolbarAndMenu() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val toolbar = start(launcher).get().findViewById<Toolbar>(R.id.toolbar)
        assertEquals(" ", toolbar.title)
        assertEquals(listOf("Compartir", "Calificar", "Transmitir"), (0..2).map { toolbar.menu.getItem(it).title })
    }

    @Test
    fun sharesTheApp() {
        val shadow = shadowOf(start(Intent()).get())
        shadow.clickMenuItem(R.id.action_share)
        val chooser = shadow.nextStartedActivity
        // The chooser carries the actual send intent in EXTRA_INTENT.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(
            listOf("Compartir", Intent.ACTION_SEND, "text/plain", "¡Prueba esta app!\nhttp://www.darkplay.example/"),
            listOf(chooser.getStringExtra(Intent.EXTRA_TITLE), send.action, send.type, send.getStringExtra(Intent.EXTRA_TEXT))
        )
    }

    @Test
    fun ratesInTheStoreAppOrElseOnTheWeb() {
        val activity = start(Intent()).get()
        val shadow = shadowOf(activity)
        shadow.clickMenuItem(R.id.action_evaluate)
        assertEquals("market://details?id=com.example.duoplay", shadow.nextStartedActivity.dataString)
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.duoplay"))
        shadowOf(activity.packageManager).addResolveInfoForIntent(web, ResolveInfo())
        // From here an unresolvable intent makes startActivity throw, so the market link fails and
        // the activity must fall back to the web link, which the line above made resolvable.
        shadowOf(activity.application).checkActivities(true)
        shadow.clickMenuItem(R.id.action_evaluate)
        assertEquals(web.data, shadow.nextStartedActivity.data)
    }

    @Test
    fun playsAHandedInLinkOnceADeviceConnects() {
        val activity = start(view("http://v/1.mp4")).get()
        assertEquals("Conectate a un dispositivo para iniciar a reproducir", activity.findViewById<TextView>(snackbar_text).text)
        // Connect, disconnect, connect: the link is played only once, on the first connect.
        cast(activity)
        cast(activity)
        cast(activity)
        assertPlayed("http://v/1.mp4")
    }

    @Test
    fun playsALaterLinkAtOnceWhenConnectedAndOnlyTheLatestWhenNot() {
        val controller = start(view("http://v/1.mp4"))
        // Still disconnected, so link 2 replaces link 1 instead of queuing behind it.
        controller.newIntent(view("http://v/2.mp4"))
        cast(controller.get())
        // Now connected, so this link plays at once.
        controller.newIntent(view("http://v/3.mp4"))
        assertPlayed("http://v/2.mp4", "http://v/3.mp4")
    }

    @Test
    fun pollsEachSecondForAnAdBeforePlayingUnlessNoneFills() {
        val controller = start(view("http://v/1.mp4"))
        val ad = controller.get().interstitialAd
        ad.show()
        cast(controller.get())
        // Just under one second, nothing has played while an ad is still awaited.
        looper.idleFor(Duration.ofMillis(999))
        assertPlayed()
        // From now on loads end unfilled, so the poll at exactly 1000 ms gives up on the ad and
        // plays link 1.
        ad.hasFill = false
        looper.idleFor(Duration.ofMillis(1))
        controller.newIntent(view("http://v/2.mp4"))
        looper.idleFor(Duration.ofSeconds(1))
        assertPlayed("http://v/1.mp4", "http://v/2.mp4")
    }

    @Test
    fun keepsNothingWithoutALinkAndPlaysALinkWithoutAnImage() {
        val controller = start(view(null))
        // Without a link, no snackbar is shown.
        assertEquals(null, controller.get().findViewById<TextView>(snackbar_text))
        cast(controller.get())
        controller.newIntent(view("http://v/1.mp4", image = null))
        // With no image extra, the logged image list is empty.
        assertPlayed("http://v/1.mp4", image = null)
    }
}
