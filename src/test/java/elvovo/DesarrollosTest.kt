/*
 * Drives the tablet home activity Desarrollos under Robolectric against a fresh copy of the sample
 * data for each test. The tests check what it loads for the saved corporativo and which
 * developments it shows and opens. They also cover how the download dialog and the
 * DescargaBackground service behave at different free-space levels, and the session flows:
 * switching corporativo, the about page, sign-out, lost access and a required update. preparar
 * builds the data, signs in demoUid, saves the corporativo and role, and makes the download task
 * run inline. A test that needs other data edits the JSON files under datos before calling abrir,
 * and every asynchronous result shows up only after the main looper is idled through esperar.
 */
package elvovo

import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.google.gson.JsonParser
import descarga.DescargaBackground
import io.realm.Realm
import login.Login
import menu_principal.MenuPrincipal
import modelo.DesarrolloResumen
import modelo.ImagenRef
import modelo.MediaBD
import mx.valrofen.DatosPrueba
import mx.valrofen.R
import nosotros.Nosotros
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
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowStatFs
import remoto.Servicios
import java.io.File
import java.time.Duration

/** The tablet home, opened as MainActivity opens it after the splash: no extras, the saved corporativo and role. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xlarge-land")
class DesarrollosTest {
    /**
     * Temp directory from DatosPrueba.preparar; tests write documents into it before opening the
     * activity, so the app reads the changed data.
     */
    lateinit var datos: File
    /**
     * A getter, so each access returns the application of the current Robolectric run rather than
     * one captured when the class was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun preparar() {
        // Must run first, because sesion, guardar's readers and documento all depend on this copy
        // being in place.
        datos = DatosPrueba.preparar()
        DatosPrueba.sesion(datos, "demoUid")
        guardar("corporativoFavorito", "corporativo", "Shared")
        guardar("rolesUser", "rol", "ventas")
        // 1,000,000 blocks of 4 KB is about 4 GB, so downloads are not stopped for lack of room
        // unless a test lowers it.
        espacioLibre(1_000_000)
        // The download task runs where it is started, so the test sees all of it.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
    }

    /**
     * Mode 0 is MODE_PRIVATE, and commit writes synchronously, so the value is in place before the
     * activity reads it.
     */
    private fun guardar(archivo: String, clave: String, valor: String) =
        app.getSharedPreferences(archivo, 0).edit().putString(clave, valor).commit()

    /** Free blocks of 4 KB on external storage, where the download measures its room. */
    private fun espacioLibre(bloques: Int) =
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), bloques, bloques, bloques)

    /**
     * Advances the paused main looper's clock by ms (1.5 s by default) and runs everything due by
     * then; work posted for later stays queued.
     */
    private fun esperar(ms: Long = 1500) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun abrir(): Desarrollos {
        // setup takes the activity through create, start and resume and makes it visible, and
        // esperar then lets the loads started there finish.
        val home = Robolectric.buildActivity(Desarrollos::class.java).setup().get()
        esperar()
        return home
    }

    private fun filas(lista: RecyclerView): List<View> {
        // RecyclerView binds rows only during layout, so it is measured unspecified and laid out
        // at 1000x1000; only rows that fit that area become children and are returned.
        lista.measure(0, 0); lista.layout(0, 0, 1000, 1000)
        return (0 until lista.childCount).map { lista.getChildAt(it) }
    }

    /**
     * Reads the Realm record for a media id; null means nothing was saved for it, which the
     * download tests use to show that a file was skipped.
     */
    private fun media(id: String): MediaBD? = Realm.getDefaultInstance().where(MediaBD::class.java).equalTo("id", id).findFirst()

    /** Marks the developments in the download dialog, downloads them and runs DescargaBackground. */
    private fun descargar(home: Desarrollos, vararg nombres: String, antesDeEsperar: () -> Unit = {}): List<String> {
        // Opens the download dialog, which lists the developments the role allows.
        home.findViewById<ImageView>(R.id.imgDesarrollosDownload).performClick()
        val dialogo = ShadowDialog.getLatestDialog()
        val checks = filas(dialogo.findViewById(R.id.recyclerDesarrollos)).map { it.findViewById<CheckBox>(R.id.checkBoxDesarrollo) }
        // Only boxes whose label equals one of the names are ticked; a name with no matching box
        // is ignored.
        checks.filter { it.text in nombres }.forEach { it.performClick() }
        dialogo.findViewById<Button>(R.id.btnDescargar).performClick()
        // Robolectric records the started service instead of running it, so the test takes its
        // intent and runs DescargaBackground's handleIntent on this thread.
        val servicio = shadowOf(home).nextStartedService
        Robolectric.buildIntentService(DescargaBackground::class.java, servicio).create().handleIntent()
        // Runs after the service has handled the intent but before the looper is idled, so a test
        // can step queued work and change conditions partway through a download.
        antesDeEsperar()
        esperar()
        // Returns every label the dialog offered, in display order, not only the ones ticked.
        return checks.map { it.text.toString() }
    }

    private fun corporativo(cambio: (com.google.gson.JsonObject) -> Unit) {
        // The corporativo document in the copy; it must be edited before abrir for the activity to
        // see the change.
        val archivo = File(datos, "firestore/Corporativos/Shared.json")
        val json = JsonParser.parseString(archivo.readText()).asJsonObject
        cambio(json)
        archivo.writeText(json.toString())
    }

    @Test
    fun cargaElCorporativoSuMarcaSusLimitesYSuPaqueteDeIconos() {
        val home = abrir()
        // Besides the label, the later checks show that opening stores the corporativo's PDF base
        // URL in Servicios, its price ceiling in configBusqueda, and its icon pack under filesDir.
        assertEquals("Shared", home.findViewById<TextView>(R.id.lblCorporativoActual).text.toString())
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.lblNosotros).visibility)
        assertEquals("http://127.0.0.1:8089/pdf/", Servicios.urlPDFs)
        assertEquals(9000000L, app.getSharedPreferences("configBusqueda", 0).getLong("precioMaximo", 0))
        assertTrue(File(app.filesDir, "menuShared/ic_galeria.png").isFile)
        // The key is the corporativo name followed by "media", and it records which asset pack was
        // installed.
        assertEquals("paqueteMenu", app.getSharedPreferences("assetsGuardados", 0).getString("Sharedmedia", ""))
        assertTrue(File(media("logoShared")!!.path).isFile)
        assertTrue(File(media("fondoShared")!!.path).isFile)
        // The installed version is the published one: no update notice, and nothing pending.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun muestraLosDesarrollosDelRolEnElCarruselYAbreElElegido() {
        val home = abrir()
        // The default role allows three developments, and they fit on one page, so there is no
        // page indicator.
        assertEquals(1, Desarrollos.mPager.adapter!!.count)
        assertEquals(View.GONE, home.findViewById<View>(R.id.indicator).visibility)
        val pagina = Desarrollos.mPager.getChildAt(0)
        assertTrue(File(media("logoParqueSur")!!.path).isFile) // the second cover's logo
        // Each of the three slots opens MenuPrincipal with its development's id, in slot order.
        for ((imagen, id) in listOf(R.id.imgDesarrollo1 to "torreNorte", R.id.imgDesarrollo2 to "parqueSur", R.id.imgDesarrollo3 to "origina")) {
            pagina.findViewById<ImageView>(imagen).performClick()
            val siguiente = shadowOf(home).nextStartedActivity
            assertEquals(MenuPrincipal::class.java.name, siguiente.component!!.className)
            assertEquals(id, siguiente.getStringExtra("idDesarrollo"))
        }
    }

    @Test
    fun conMasDeTresDesarrollosHayOtraPaginaConSuIndicador() {
        corporativo {
            val desarrollos = it.getAsJsonObject("desarrollos")
            // deepCopy keeps each new entry from sharing its JsonObject with torreNorte; only id
            // and orden differ.
            for ((id, orden) in listOf("bosque" to 3, "lago" to 4)) desarrollos.add(id,
                desarrollos.getAsJsonObject("torreNorte").deepCopy().apply { addProperty("id", id); addProperty("orden", orden) })
        }
        // Replaces the role so that four ids are allowed; with three per page, the fourth needs a
        // second page.
        DatosPrueba.documento(datos, "Corporativos/Shared/Roles/ventas", """{"desarrollos":{"torreNorte":true,"parqueSur":true,"bosque":true,"lago":true}}""")
        val home = abrir()
        assertEquals(2, Desarrollos.mPager.adapter!!.count)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.indicator).visibility)
        home.findViewById<View>(R.id.imgNext).performClick()
        esperar()
        assertEquals(1, Desarrollos.mPager.currentItem)
        // On the last page the next arrow is hidden, but it keeps its space (INVISIBLE, not GONE).
        assertEquals(View.INVISIBLE, home.findViewById<View>(R.id.imgNext).visibility)
        // ViewPager may keep both pages as children in any order, so the second page is found as
        // the child placed furthest right.
        val segunda = (0 until Desarrollos.mPager.childCount).map { Desarrollos.mPager.getChildAt(it) }.maxBy { it.left }
        segunda.findViewById<View>(R.id.imgDesarrollo1).performClick()
        // lago, which has the highest orden, 4, fills the first slot of the second page.
        assertEquals("lago", shadowOf(home).nextStartedActivity.getStringExtra("idDesarrollo"))
    }

    @Test
    fun unTercerDesarrolloSinPortadaCierraSuPagina() {
        // Builds a summary whose ImagenRef idMedia is its own id, giving the entry a cover; c is
        // built with null there instead.
        val conPortada = { id: String, orden: Int -> DesarrolloResumen(id, orden, id, false, ImagenRef().apply { idMedia = id }, null, true) }
        val paginas = FuncionesPortadas().getPortadas(mutableMapOf("a" to conPortada("a", 1), "b" to conPortada("b", 2),
            "c" to DesarrolloResumen("c", 3, "c", false, null, null, true), "d" to conPortada("d", 4)))
        // Each page is named by its id1; a then d means the coverless c closes the first page
        // early, and d starts a new one.
        assertEquals(listOf("a", "d"), paginas.map { it.id1 })
    }

    @Test
    fun soloMuestraLoQueElRolPermiteEnAppYNoEliminadoEnUnaPortadaFija() {
        // Five role entries; origina is false, and the rest are checked against the corporativo's
        // own entries.
        DatosPrueba.documento(datos, "Corporativos/Shared/Roles/ventas",
            """{"desarrollos":{"torreNorte":true,"parqueSur":true,"origina":false,"antiguo":true,"deOtroCorporativo":true}}""")
        // parqueSur is allowed by the role but hidden from the app through enApp.
        corporativo { it.getAsJsonObject("desarrollos").getAsJsonObject("parqueSur").addProperty("enApp", false) }
        val home = abrir()
        // Of all five entries only torreNorte remains in desarrolloPermiso.
        assertEquals(listOf("torreNorte"), home.desarrolloPermiso.keys.toList())
        // With a single development, the fixed cover is shown, and tapping it opens that
        // development.
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.include_portada).visibility)
        home.findViewById<View>(R.id.include_portada).performClick()
        assertEquals("torreNorte", shadowOf(home).nextStartedActivity.getStringExtra("idDesarrollo"))
    }

    @Test
    fun descargaLosDesarrollosElegidosParaUsarlosSinConexion() {
        val home = abrir()
        // The three labels come back in dialog order, and two of them are ticked.
        assertEquals(listOf("Torre Norte", "Parque Sur", "Origina"), descargar(home, "Torre Norte", "Origina")) // origina has no media index
        assertTrue(File(media("fachadaTorreNorte")!!.path).isFile)
        assertTrue(File(media("lobbyTorreNorte")!!.path).isFile)
        // An entry of the downloaded development is still not saved.
        assertNull(media("planoRetiradoTorreNorte"))
        // parqueSur was not ticked, so none of its media is stored.
        assertNull(media("jardinParqueSur"))
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.linearDescarga).visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.barProgreso).visibility)
        // Only torreNorte is recorded as downloaded, even though Origina was ticked too.
        assertEquals("[\"torreNorte\"]", app.getSharedPreferences("DesarrollosDescargados", 0).getString("arrayIdDesarrollos", ""))
        // A finished development does not stay on the pending list.
        assertFalse(app.getSharedPreferences("desarrollosNoDescargados", 0).getString("desarrollos", "")!!.contains("torreNorte"))
    }

    @Test
    fun unArchivoQueFaltaEnStorageNoDetieneLaDescarga() {
        // Removes one torreNorte file from the storage copy before anything is downloaded.
        File(datos, "storage/storage-bucket.example/Shared/torreNorte/lobby.png").delete()
        val home = abrir()
        descargar(home, "Torre Norte")
        assertTrue(File(media("fachadaTorreNorte")!!.path).isFile)
        // The missing file leaves no record, while the file beside it is still saved.
        assertNull(media("lobbyTorreNorte"))
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.linearDescarga).visibility)
        // With a file missing, the development is not recorded as downloaded.
        assertNull(app.getSharedPreferences("DesarrollosDescargados", 0).getString("arrayIdDesarrollos", null))
    }

    @Test
    fun bajoElLimiteDeEspacioLibreMuestraLaPantallaDeMemoria() {
        espacioLibre(1000) // about 4 MB, below the 300 MB floor
        val home = abrir()
        descargar(home, "Parque Sur")
        // The memory screen has btnAplicaciones but no lblDescargar, which tells it apart from the
        // pending-download dialog shown at startup.
        assertTrue(ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnAplicaciones).text.isNotEmpty())
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.lblDescargar))
        assertNull(media("jardinParqueSur"))
        assertEquals(View.GONE, home.findViewById<View>(R.id.barProgreso).visibility)
        // The development that could not be downloaded is kept as pending, so it can be offered on
        // the next start.
        assertEquals("[\"parqueSur\"]", app.getSharedPreferences("desarrollosNoDescargados", 0).getString("desarrollos", ""))
    }

    @Test
    fun siElEspacioBajaDelLimiteAlLlegarUnArchivoLaDescargaSeDetieneSinGuardarlo() {
        val home = abrir()
        var tarea: Runnable? = null
        // Replaces preparar's inline executor, so the download task is captured and run only when
        // the callback chooses.
        ShadowPausedAsyncTask.overrideExecutor { tarea = it }
        descargar(home, "Torre Norte") {
            // Every file is requested with room to spare; the room is gone when the first lands.
            tarea!!.run()
            // Steps one main-looper task at a time and stops at the first log under that tag, so
            // the tasks after it run in esperar only once space is down to 1000 blocks.
            while (ShadowLog.getLogsForTag("espacio_memoria_msg").isEmpty()) shadowOf(Looper.getMainLooper()).runOneTask()
            espacioLibre(1000)
        }
        assertTrue(ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnAplicaciones).text.isNotEmpty())
        assertNull(media("fachadaTorreNorte"))
        assertNull(media("lobbyTorreNorte"))
        // With the download stopped, torreNorte is not recorded as downloaded.
        assertNull(app.getSharedPreferences("DesarrollosDescargados", 0).getString("arrayIdDesarrollos", null))
    }

    @Test
    fun unaDescargaPendienteSeOfreceAlIniciar() {
        // Saved before opening, so the activity finds one pending development as it starts.
        guardar("desarrollosNoDescargados", "desarrollos", "[\"parqueSur\"]")
        val home = abrir()
        val dialogo = ShadowDialog.getLatestDialog()
        assertTrue(dialogo.findViewById<TextView>(R.id.lblDescargar).text.startsWith("Existen 1 desarrollos pendientes"))
        dialogo.findViewById<Button>(R.id.btnAplicaciones).performClick()
        // Accepting passes the same JSON array to the download service in the "json" extra.
        assertEquals("[\"parqueSur\"]", shadowOf(home).nextStartedService.getStringExtra("json"))
    }

    @Test
    fun cambiaDeCorporativoYRecargaSusDesarrollos() {
        // The user now belongs to two corporativos, with a different role in each.
        DatosPrueba.documento(datos, "Usuarios/demoUid", """{"tipo":"Asesor","corporativos":{"Shared":true,"Norte":true},
            "roles":{"Shared":"ventas","Norte":"gerencia"}}""")
        DatosPrueba.documento(datos, "Corporativos/Norte", """{"nombre":"Norte","desarrollos":{"bosque":{"id":"bosque",
            "nombreCorto":"Bosque","orden":1,"enApp":true,"eliminado":false,"imagenPortada":{"idMedia":"portadaBosque"}}}}""")
        // Norte's gerencia role allows only bosque.
        DatosPrueba.documento(datos, "Corporativos/Norte/Roles/gerencia", """{"desarrollos":{"bosque":true}}""")
        // The road from Login, which passes the role of the corporativo chosen there.
        val home = Robolectric.buildActivity(Desarrollos::class.java,
            android.content.Intent(app, Desarrollos::class.java).putExtra("rol", "ventas")).setup().get()
        esperar()
        home.findViewById<TextView>(R.id.lblCorporativoActual).performClick()
        esperar()
        val dialogo = ShadowDialog.getLatestDialog()
        // The chooser lists only Norte, not the current Shared.
        val filas = filas(dialogo.findViewById(R.id.recyclerComparativos)).map { it as TextView }
        assertEquals(listOf("Norte"), filas.map { it.text.toString() })
        filas[0].performClick()
        // A row is only selected on click; btnSeleccionar applies the choice.
        dialogo.findViewById<TextView>(R.id.btnSeleccionar).performClick()
        esperar()
        assertEquals("Norte", app.getSharedPreferences("corporativoFavorito", 0).getString("corporativo", ""))
        // The role saved switches to the one mapped to Norte in the user document.
        assertEquals("gerencia", app.getSharedPreferences("rolesUser", 0).getString("rol", ""))
        // Developments are reloaded from Norte's role, and one development brings back the fixed
        // cover.
        assertEquals(listOf("bosque"), home.desarrolloPermiso.keys.toList())
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.include_portada).visibility)
    }

    @Test
    fun nosotrosAbreLaUrlDelCorporativoOAvisaQueNoHayContenido() {
        var home = abrir()
        home.findViewById<View>(R.id.lblNosotros).performClick()
        val siguiente = shadowOf(home).nextStartedActivity
        assertEquals(Nosotros::class.java.name, siguiente.component!!.className)
        // The corporativo's nosotrosUrl is passed on, marked as an external URL.
        assertEquals("file:///android_asset/nosotros.html", siguiente.getStringExtra("nosotros"))
        assertTrue(siguiente.getBooleanExtra("esUrlExterna", false))

        // Blanks the url and opens a new activity, which reads the changed document.
        corporativo { it.getAsJsonObject("nosotrosUrl").addProperty("url", "") }
        home = abrir()
        home.findViewById<View>(R.id.lblNosotros).performClick()
        assertEquals("No existe contenido", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.lblMensaje).text.toString())
        // With no url, a message dialog is shown and no activity is started.
        assertNull(shadowOf(home).nextStartedActivity)
    }

    @Test
    fun cerrarSesionVuelveAlLoginSinSesion() {
        val home = abrir()
        home.findViewById<ImageView>(R.id.imgCerrarSesion).performClick()
        // Sign-out waits for confirmation in a dialog; lblSi confirms it.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.lblSi).performClick()
        assertEquals(Login::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        assertTrue(home.isFinishing)
        // Besides returning to Login and finishing, the FirebaseAuth user is cleared.
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    @Test
    fun sinAccesoAlCorporativoLaSesionSeCierraSola() {
        val home = abrir()
        // Right after opening, access is still granted, so nothing has been launched.
        assertNull(shadowOf(home).nextStartedActivity)
        DatosPrueba.documento(datos, "Usuarios/demoUid", """{"tipo":"Asesor","corporativos":{"Shared":false},"roles":{"Shared":"ventas"}}""")
        // The document changed after the activity opened, and only idling follows, so the activity
        // itself reacts to the change with no further action.
        esperar()
        assertEquals(Login::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        assertTrue(home.isFinishing)
    }

    @Test
    fun unaVersionNuevaObligatoriaSeAvisa() {
        // A published version marked obligatoria and newer than the installed one.
        DatosPrueba.documento(datos, "VersionesApps/mx.valrofen", """{"ultimaVersion":"1.0.13","obligatoria":true}""")
        abrir()
        assertTrue(ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.lblMensaje).text.contains("nueva versión"))
    }
}
