/*
 * Drives the phone home screen with the saved corporativo "Shared" and the role "ventas", reading
 * its desarrollos list and side menu through forced RecyclerView layouts. Every test signs in
 * demoUid over the DatosPrueba fixture and opens the activity with abrir. After each action that
 * posts work, esperar lets the main looper run. The tests cover listing and opening a desarrollo,
 * filtering by the role document, switching corporativo from the menu dialog, downloading a chosen
 * desarrollo through DescargaBackground, and logging out.
 */
package prirefen

import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cajon.CajonActivity
import com.google.firebase.auth.FirebaseAuth
import descarga.DescargaBackground
import login.Login
import mx.valrofen.DatosPrueba
import mx.valrofen.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.time.Duration

/** The phone home, opened as MainActivity and Login open it: with the role of the saved corporativo. */
@RunWith(RobolectricTestRunner::class)
class MenuHomeDesarrollosPhoneTest {
    lateinit var datos: File
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun preparar() {
        datos = DatosPrueba.preparar()
        DatosPrueba.sesion(datos, "demoUid")
        app.getSharedPreferences("corporativoFavorito", 0).edit().putString("corporativo", "Shared").commit()
    }

    /**
     * Runs every main-looper task due in the next 1.5 s of simulated time, so delayed and posted
     * work, including callbacks posted to the main looper, has run before the test looks.
     */
    private fun esperar() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))

    private fun abrir(): MenuHomeDesarrollosPhone {
        // "ventas" is the role whose document under Corporativos/Shared/Roles the second test
        // overwrites.
        val intent = Intent(app, MenuHomeDesarrollosPhone::class.java).putExtra("rol", "ventas")
        val home = Robolectric.buildActivity(MenuHomeDesarrollosPhone::class.java, intent).setup().get()
        esperar()
        return home
    }

    private fun filas(lista: RecyclerView): List<View> {
        // These views are never laid out by a window, so measure and layout are forced to make the
        // RecyclerView bind rows; only rows that fit in the 3000-pixel height become children.
        lista.measure(0, 0); lista.layout(0, 0, 1000, 3000)
        return (0 until lista.childCount).map { lista.getChildAt(it) }
    }

    private fun desarrollos(home: MenuHomeDesarrollosPhone) =
        filas(home.findViewById(R.id.recyclerDesarrollos)).map { it.findViewById<TextView>(R.id.lblNombre).text.toString() }

    private fun menu(home: MenuHomeDesarrollosPhone, opcion: String) =
        filas(home.findViewById(R.id.listaCajon)).first { it.findViewById<TextView>(R.id.lblMenu).text == opcion }.performClick()

    @Test
    fun listaLosDesarrollosDelRolYAbreElElegido() {
        val home = abrir()
        assertEquals(listOf("Torre Norte", "Parque Sur", "Origina"), desarrollos(home))
        // Row 1 is Parque Sur, so the started CajonActivity must carry its id parqueSur.
        filas(home.findViewById(R.id.recyclerDesarrollos))[1].performClick()
        val siguiente = shadowOf(home).nextStartedActivity
        assertEquals(CajonActivity::class.java.name, siguiente.component!!.className)
        assertEquals("parqueSur", siguiente.getStringExtra("idDesarrollo"))
    }

    @Test
    fun soloListaLoQueElRolPermiteEnAppYNoEliminado() {
        // Of the four flags only parqueSur survives. Origina is false, and the other two are true
        // yet not listed, so a true flag alone did not add them.
        DatosPrueba.documento(datos, "Corporativos/Shared/Roles/ventas", """{"desarrollos":{"parqueSur":true,"origina":false,"antiguo":true,"deOtroCorporativo":true}}""")
        assertEquals(listOf("Parque Sur"), desarrollos(abrir()))
    }

    @Test
    fun cambiarCorporativoAbreElSelectorYRecargaLaLista() {
        // demoUid belongs to Shared and Norte with a different role in each; Norte's gerencia role
        // allows its single desarrollo, bosque.
        DatosPrueba.documento(datos, "Usuarios/demoUid", """{"tipo":"Asesor","corporativos":{"Shared":true,"Norte":true},
            "roles":{"Shared":"ventas","Norte":"gerencia"}}""")
        DatosPrueba.documento(datos, "Corporativos/Norte", """{"nombre":"Norte","desarrollos":{"bosque":{"id":"bosque",
            "nombreCorto":"Bosque","orden":1,"enApp":true,"eliminado":false}}}""")
        DatosPrueba.documento(datos, "Corporativos/Norte/Roles/gerencia", """{"desarrollos":{"bosque":true}}""")
        val home = abrir()
        menu(home, "Cambiar Corporativo")
        esperar()
        val dialogo = ShadowDialog.getLatestDialog()
        // The selector's rows are bare TextViews, hence the cast.
        filas(dialogo.findViewById(R.id.recyclerComparativos)).map { it as TextView }.first { it.text == "Norte" }.performClick()
        dialogo.findViewById<TextView>(R.id.btnSeleccionar).performClick()
        esperar()
        // After the switch, the role of the new corporativo is saved under rolesUser and the list
        // reloads with Bosque only.
        assertEquals("gerencia", app.getSharedPreferences("rolesUser", 0).getString("rol", ""))
        assertEquals(listOf("Bosque"), desarrollos(home))
    }

    @Test
    fun descargaElDesarrolloElegido() {
        // StatFs queries on the external storage directory now report a million total, free and
        // available blocks.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 1_000_000, 1_000_000)
        // Each AsyncTask's background work runs at once on the calling thread instead of on a
        // pool.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        val home = abrir()
        home.findViewById<ImageView>(R.id.imgDesarrollosDownload).performClick()
        val dialogo = ShadowDialog.getLatestDialog()
        val checks = filas(dialogo.findViewById(R.id.recyclerDesarrollos)).map { it.findViewById<CheckBox>(R.id.checkBoxDesarrollo) }
        assertEquals(listOf("Torre Norte", "Parque Sur", "Origina"), checks.map { it.text.toString() })
        checks[1].performClick()
        dialogo.findViewById<Button>(R.id.btnDescargar).performClick()
        // The Descargar button only starts the service; its intent is taken from the shadow and
        // handled here on the test thread.
        Robolectric.buildIntentService(DescargaBackground::class.java, shadowOf(home).nextStartedService).create().handleIntent()
        esperar()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.linearDescarga).visibility)
        // The chosen ids are kept as a JSON array in DesarrollosDescargados.
        assertEquals("[\"parqueSur\"]", app.getSharedPreferences("DesarrollosDescargados", 0).getString("arrayIdDesarrollos", ""))
    }

    @Test
    fun cerrarSesionVuelveAlLoginSinSesion() {
        val home = abrir()
        menu(home, "Cerrar sesión")
        // lblSi is the confirm choice of the logout dialog; after it, the next activity is Login
        // and Firebase has no current user.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.lblSi).performClick()
        assertEquals(Login::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        assertNull(FirebaseAuth.getInstance().currentUser)
    }
}
