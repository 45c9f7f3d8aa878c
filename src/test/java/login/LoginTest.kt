/*
 * Drives the Login activity against a fresh copy of the sample data. It checks sign-in with the
 * sample account, where it leads on tablet and phone, the remember switch, password recovery, the
 * corporativo chooser and the role check. entrar fills both fields, sets the switch, taps Login
 * and runs the main looper, so the sign-in result is handled before assertions. Screen size comes
 * from the Config qualifiers: xlarge-land tests expect the tablet home Desarrollos, and the rest
 * expect the phone menu.
 */
package login

import android.app.Dialog
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.rm.rmswitch.RMSwitch
import elvovo.Desarrollos
import mx.valrofen.DatosPrueba
import mx.valrofen.MainActivity
import mx.valrofen.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import prirefen.MenuHomeDesarrollosPhone
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    lateinit var datos: File

    @Before
    fun preparar() {
        // Fresh data with no session file, so every test starts signed out.
        datos = DatosPrueba.preparar()
    }

    private fun entrar(correo: String, password: String, recordar: Boolean = false): Login {
        val login = Robolectric.buildActivity(Login::class.java).setup().get()
        login.findViewById<EditText>(R.id.txtCorreo).setText(correo)
        login.findViewById<EditText>(R.id.txtPassword).setText(password)
        login.findViewById<RMSwitch>(R.id.swRecordar).isChecked = recordar
        login.findViewById<Button>(R.id.btnLogin).performClick()
        // Runs the sign-in callbacks posted to the main looper; without this, nothing after the
        // click has happened yet.
        DatosPrueba.procesar()
        return login
    }

    /**
     * Returns the empty string when the key is absent.
     */
    private fun preferencia(archivo: String, clave: String) =
        RuntimeEnvironment.getApplication().getSharedPreferences(archivo, 0).getString(clave, "")

    @Test
    @Config(qualifiers = "xlarge-land")
    fun enTabletaEntraConSuUnicoCorporativoYSuRol() {
        val login = entrar("demo@valrofen.example", "demo1234")
        val siguiente = shadowOf(login).nextStartedActivity
        // With a single corporativo, Login skips the chooser, saves the corporativo and its role,
        // and passes the role on.
        assertEquals(Desarrollos::class.java.name, siguiente.component!!.className)
        assertEquals("ventas", siguiente.getStringExtra("rol"))
        assertEquals("Shared", preferencia("corporativoFavorito", "corporativo"))
        assertEquals("ventas", preferencia("rolesUser", "rol"))
        assertTrue(login.isFinishing)
    }

    @Test
    fun enTelefonoEntraAlMenuDeDesarrollos() {
        val login = entrar("demo@valrofen.example", "demo1234")
        val siguiente = shadowOf(login).nextStartedActivity
        assertEquals(MenuHomeDesarrollosPhone::class.java.name, siguiente.component!!.className)
        assertEquals("ventas", siguiente.getStringExtra("rol"))
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    fun unaContrasenaEquivocadaLoDice() {
        val login = entrar("demo@valrofen.example", "otra")
        assertEquals("Usuario o contraseña incorrectos", login.findViewById<TextView>(R.id.lblError).text.toString())
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun conCamposVaciosNoIntentaEntrar() {
        val login = entrar("", "demo1234")
        // session.json is where a sign-in is recorded (see DatosPrueba.sesion), so its absence
        // shows no sign-in was attempted with an empty email.
        assertFalse(File(datos, "session.json").exists())
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun recordarLlenaLosCamposLaSiguienteVezYSinMarcarLosBorra() {
        entrar("demo@valrofen.example", "demo1234", recordar = true)
        // A new Login instance reads the remembered credentials when it is created.
        var login = Robolectric.buildActivity(Login::class.java).setup().get()
        assertEquals("demo@valrofen.example", login.findViewById<EditText>(R.id.txtCorreo).text.toString())
        assertEquals("demo1234", login.findViewById<EditText>(R.id.txtPassword).text.toString())

        // Signing in again with the switch off clears them.
        entrar("demo@valrofen.example", "demo1234", recordar = false)
        login = Robolectric.buildActivity(Login::class.java).setup().get()
        assertEquals("", login.findViewById<EditText>(R.id.txtCorreo).text.toString())
    }

    @Test
    fun recuperarContrasenaEnviaElCorreoSoloConUnaDireccion() {
        val login = Robolectric.buildActivity(Login::class.java).setup().get()
        login.findViewById<TextView>(R.id.lblRecuperar).performClick()
        val dialogo = ShadowDialog.getLatestDialog()
        // With the field empty, recovery stops at a toast and sends nothing.
        dialogo.findViewById<TextView>(R.id.alert_recuperar_btnRecuperar).performClick()
        assertEquals("Escriba su email", ShadowToast.getTextOfLatestToast())

        dialogo.findViewById<EditText>(R.id.alert_recuperar_editCorreo).setText("demo@valrofen.example")
        dialogo.findViewById<TextView>(R.id.alert_recuperar_btnRecuperar).performClick()
        // Sending completes asynchronously, so its toast appears only after the looper runs.
        DatosPrueba.procesar()
        assertEquals("Correo enviado", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun conVariosCorporativosSeEligeUnoYSeGuarda() {
        // Of three corporativos, Retirado is false, so the chooser offers two.
        DatosPrueba.documento(datos, "Usuarios/demoUid", """{"tipo":"Asesor",
            "corporativos":{"Shared":true,"Norte":true,"Retirado":false},
            "roles":{"Shared":"ventas","Norte":"gerencia"}}""")
        // Cancelar and Back both leave the user signed out, so the next start goes to Login.
        val cierres = listOf<(Dialog) -> Unit>({ it.findViewById<TextView>(R.id.btnCancelar).performClick() }, { it.onBackPressed() })
        // Each way of closing the chooser is tried from a fresh sign-in. MainActivity then waits
        // out its splash and goes to Login.
        for (cerrar in cierres) {
            entrar("demo@valrofen.example", "demo1234")
            cerrar(ShadowDialog.getLatestDialog())
            shadowOf(Looper.getMainLooper()).idle()
            assertNull(FirebaseAuth.getInstance().currentUser)
            val inicio = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            assertEquals(Login::class.java.name, shadowOf(inicio).nextStartedActivity.component!!.className)
        }

        val login = entrar("demo@valrofen.example", "demo1234")
        val dialogo = ShadowDialog.getLatestDialog()
        val lista = dialogo.findViewById<RecyclerView>(R.id.recyclerComparativos)
        lista.measure(0, 0); lista.layout(0, 0, 1000, 1000)
        assertEquals(2, lista.adapter!!.itemCount)
        // Rows are TextViews, and Norte is picked by its text, so row order does not matter.
        val norte = (0 until lista.childCount).map { lista.getChildAt(it) as TextView }.first { it.text == "Norte" }
        norte.performClick()
        dialogo.findViewById<TextView>(R.id.btnSeleccionar).performClick()
        assertEquals("Norte", preferencia("corporativoFavorito", "corporativo"))
        // The chosen corporativo's role, gerencia, is passed to the next screen.
        assertEquals("gerencia", shadowOf(login).nextStartedActivity.getStringExtra("rol"))
    }

    @Test
    fun sinRolParaElCorporativoNoEntra() {
        // Roles has no entry for Shared, the only corporativo, so sign-in stops with a toast.
        DatosPrueba.documento(datos, "Usuarios/demoUid", """{"corporativos":{"Shared":true},"roles":{"Otro":"ventas"}}""")
        val login = entrar("demo@valrofen.example", "demo1234")
        assertEquals("Existe un problema con el Rol asignado", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(login).nextStartedActivity)
    }
}
