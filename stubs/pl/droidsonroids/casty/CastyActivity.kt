// Stand-in for Casty's CastyActivity: its cast button connects the stand-in device, or disconnects it.
package pl.droidsonroids.casty

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity

abstract class CastyActivity : AppCompatActivity() {

    lateinit var casty: Casty

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        casty = Casty()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menu?.add(Menu.NONE, Menu.FIRST, Menu.NONE, "Transmitir")?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == Menu.FIRST) casty.toggleConnection()
        return super.onOptionsItemSelected(item)
    }
}
