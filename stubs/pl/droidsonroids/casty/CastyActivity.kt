// Stand-in for Casty's CastyActivity: its toolbar's cast button connects to the stand-in device, or disconnects.
package pl.droidsonroids.casty

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity

abstract class CastyActivity : AppCompatActivity() {

    lateinit var casty: Casty

    private var castItem: MenuItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        casty = Casty()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        castItem = menu?.add("Transmitir")?.apply { setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS) }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item == castItem) casty.toggleConnection()
        return super.onOptionsItemSelected(item)
    }
}
