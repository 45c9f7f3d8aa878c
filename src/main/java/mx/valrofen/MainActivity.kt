/*
 * Splash screen that waits five seconds after creation, then checks whether a signed-in Firebase
 * user still exists. It sends that user to a home screen that depends on the device type, or to
 * Login if there is none. onCreate stores the installed version name in the shared companion field
 * and starts GetVersionCode. After the delay, obtenerCredencial reloads the user and picks the
 * next screen. This activity finishes in every branch, so Back does not return to the splash.
 */
package mx.valrofen

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.auth.FirebaseAuth

import prirefen.MenuHomeDesarrollosPhone

import elvovo.Desarrollos

import login.Login

import utilerias.GetVersionCode
import utilerias.Utilerias

class MainActivity : AppCompatActivity() {
    lateinit var auth: FirebaseAuth

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        // Handler() binds to the current thread's looper, so obtenerCredencial runs on the main
        // thread after 5000 ms.
        val handler = Handler()
        handler.postDelayed(
            { obtenerCredencial() },
            5000
        )
        try {
            // If the package lookup fails, currentVersion stays null.
            currentVersion = packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        GetVersionCode().execute()
    }

    fun obtenerCredencial() {

        getSharedPreferences(
            "cerdencialUser",
            MODE_PRIVATE
        )
        auth = FirebaseAuth.getInstance()
        val currentUser = auth.currentUser
        // With no current user, the safe call yields null and the run block below opens Login; a
        // failed reload also opens Login.
        currentUser?.reload()?.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val utilerias =
                    Utilerias()
                if (utilerias.isTabletDevice(applicationContext)) {
                    startActivity(
                        Intent(
                            this@MainActivity,
                            Desarrollos::class.java
                        )
                    )
                } else {
                    val preferences = getSharedPreferences(
                        "rolesUser",
                        MODE_PRIVATE
                    )
                    // getString returns the empty default when no role is stored, so the rol extra
                    // is never null.
                    startActivity(
                        Intent(
                            this@MainActivity,
                            MenuHomeDesarrollosPhone::class.java
                        ).putExtra("rol", preferences.getString("rol", "")!!)
                    )
                }
                finish()
            } else {
                startActivity(Intent(this@MainActivity, Login::class.java))
                finish()
            }
        } ?: run {
            startActivity(Intent(this, Login::class.java))
            finish()
        }
    }

    companion object {
        var currentVersion: String? = null
    }
}
