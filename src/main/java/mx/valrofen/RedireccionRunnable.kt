/*
 * Runnable that opens Desarrollos on tablets or MenuHomeDesarrollosPhone otherwise, then finishes
 * the given MainActivity. Unlike obtenerCredencial, it checks no login state and passes no rol
 * extra. It keeps a reference to that activity until it runs.
 */
package mx.valrofen

import android.content.Intent

import prirefen.MenuHomeDesarrollosPhone

import elvovo.Desarrollos

import utilerias.Utilerias

internal class RedireccionRunnable(private val mainActivity: MainActivity) : Runnable {
    override fun run() {
        // Redirigir a la actividad correspondiente
        val utilerias = Utilerias()
        if (utilerias.isTabletDevice(mainActivity.applicationContext)) {
            mainActivity.startActivity(
                Intent(
                    mainActivity,
                    Desarrollos::class.java
                )
            )
        } else {
            mainActivity.startActivity(
                Intent(
                    mainActivity,
                    MenuHomeDesarrollosPhone::class.java
                )
            )
        }
        mainActivity.finish()
    }
}
