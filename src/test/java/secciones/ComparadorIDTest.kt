/*
 * Tests the ComparadorID fragment reached from MenuPrincipal's "Comparador" entry for torreNorte.
 * It covers the units saved in the DepartamentosComparar preferences, adding them through the
 * search dialog, removing and clearing them, handing off to DisponibilidadID, and the PDF it
 * shares or e-mails. preparar repeats the parts of the tablet home's startup that the fragment
 * depends on: the static Desarrollos.corporativo, the configBusqueda limits, the asset pack and
 * Picasso's provider. limpiar resets the statics afterward. abrir saves the unit ids before
 * opening the menu, so the fragment reads them when it is created.
 */
package secciones

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import com.squareup.picasso.PicassoProvider
import com.sun.net.httpserver.HttpServer
import elvovo.Desarrollos
import io.realm.Realm
import menu_principal.MenuPrincipal
import modelo.Corporativo
import modelo.DptoComparar
import mx.valrofen.DatosPrueba
import mx.valrofen.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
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
import remoto.Servicios
import secciones.disponibilidad.cotizacion.AdapterEspecificaciones
import utilerias.DescargaMenu
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xlarge-land")
class ComparadorIDTest {
    /**
     * A getter, so each access returns the current run's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun preparar() {
        val datos = DatosPrueba.preparar()
        DatosPrueba.sesion(datos, "demoUid")
        // Saved before anything reads it, as on a device where a corporativo was chosen earlier.
        app.getSharedPreferences("corporativoFavorito", 0).edit().putString("corporativo", "Shared").commit()
        // What the tablet home does with the saved corporativo: keep it, store its search limits
        // and install its asset pack.
        FirebaseFirestore.getInstance().collection("Corporativos").document("Shared").get()
            .addOnSuccessListener { Desarrollos.corporativo = it.toObject(Corporativo::class.java) }
        // The Firestore read delivers through the main looper, so it has to be idled before the
        // next line; otherwise the !! would throw.
        DatosPrueba.procesar()
        val corporativo = Desarrollos.corporativo!!
        // The sample corporativo must carry configBusqueda, and below that recamaras and status,
        // or the !! calls fail.
        val busqueda = corporativo.configBusqueda!!
        // Copies every search limit into configBusqueda, where the search reads them; the areas
        // and prices are stored as longs.
        app.getSharedPreferences("configBusqueda", 0).edit()
            .putLong("areaTotalMaxima", busqueda.areaTotalMaxima.toLong()).putLong("areaTotalMinima", busqueda.areaTotalMinima.toLong())
            .putLong("precioMaximo", busqueda.precioMaximo.toLong()).putLong("precioMinimo", busqueda.precioMinimo.toLong())
            .putInt("recamaras", busqueda.recamaras!!).putInt("status", busqueda.status!!).commit()
        // Initialised before the asset pack is installed and before any fragment opens.
        Realm.init(app)
        // Installs "paqueteMenu", the pack the Shared corporativo names; the specification icons
        // come from it.
        DescargaMenu().descargaAssets("paqueteMenu", app)
        Robolectric.setupContentProvider(PicassoProvider::class.java) // as Android does at process start
        // Lets the work posted by the installation and the provider finish.
        DatosPrueba.procesar()
    }

    @After
    fun limpiar() {
        // Statics outlive a test; the e-mail test points urlRoot at its own server, and both
        // values are cleared here so the next test does not inherit them.
        Servicios.urlRoot = null
        Desarrollos.corporativo = null
    }

    /** Saves the units as the search list does, opens torreNorte and its "Comparador" menu entry. */
    private fun abrir(vararg ids: String): ComparadorID {
        // Each DptoComparar is built with the id in both constructor arguments and saved as a JSON
        // array under arrayIdDptos.
        app.getSharedPreferences("DepartamentosComparar", 0).edit()
            .putString("arrayIdDptos", Gson().toJson(ids.map { DptoComparar(it, it) })).commit()
        val intent = Intent(app, MenuPrincipal::class.java).putExtra("idDesarrollo", "torreNorte")
        val menu = Robolectric.buildActivity(MenuPrincipal::class.java, intent).setup().get()
        DatosPrueba.procesar()
        // Picks the menu row whose label starts with "Comparador" and opens it into frameLayout.
        fila(menu.findViewById(R.id.recyclerMenu), R.id.lblMenu, "Comparador").performClick()
        DatosPrueba.procesar()
        // The cast fails if anything other than ComparadorID sits in frameLayout.
        return menu.supportFragmentManager.findFragmentById(R.id.frameLayout) as ComparadorID
    }

    private fun fila(lista: RecyclerView, idTexto: Int, texto: String): View {
        // Lays out at 1000x2000 so rows get bound, then returns the first whose text starts with
        // texto; it throws NoSuchElementException if none does.
        lista.measure(0, 0); lista.layout(0, 0, 1000, 2000)
        return (0 until lista.childCount).map { lista.getChildAt(it) }
            .first { it.findViewById<TextView>(idTexto).text.startsWith(texto) }
    }

    private fun busqueda(dialogo: Dialog) = dialogo.findViewById<RecyclerView>(R.id.recycler_view)

    private fun ids(comparador: ComparadorID) = comparador.arrayListDptosComparar.map { it.id }

    /**
     * Null when the key is absent; that tells a cleared comparison (null) apart from one emptied
     * by removing units (an empty list).
     */
    private fun guardadas() = app.getSharedPreferences("DepartamentosComparar", 0).getString("arrayIdDptos", null)
        ?.let { Gson().fromJson(it, Array<DptoComparar>::class.java).map { it.id } }

    @Test
    fun comparaLasUnidadesGuardadasConSusEspecificacionesEIconos() {
        val comparador = abrir("a101", "a202")
        // The fragment's list ends with an "Agregar" entry after the saved units.
        assertEquals(listOf("a101", "a202", "Agregar"), ids(comparador))
        // nombreProto is filled in from the unit's data, not from the saved pair.
        assertEquals("Tipo B", comparador.arrayListDptosComparar[1].nombreProto)
        val tarjeta = comparador.recyclerComparador.getChildAt(0)
        assertEquals("A-101", tarjeta.findViewById<TextView>(R.id.lblNombre1).text)
        // The price is shown with a dollar sign and thousands separators.
        assertEquals("$2,500,000", tarjeta.findViewById<TextView>(R.id.lblPrecio1).text)
        val especificaciones = tarjeta.findViewById<RecyclerView>(R.id.recyclerEspecificaciones1).adapter as AdapterEspecificaciones
        assertEquals(listOf("Área Total 65 m2", "Área Interior 60 m2", "1 Baño", "1 Recámara"), especificaciones.items.map { it.texto })
        // The icons are files from the installed asset pack, and every one must exist on disk.
        assertEquals("metros.png", especificaciones.items[0].fileIcon!!.name)
        assertTrue(especificaciones.items.all { it.fileIcon!!.exists() })
        val vista = comparador.requireView()
        // While units are listed, the separate plus card stays hidden.
        assertEquals(View.GONE, comparador.cardViewAddDepa.visibility)
        assertEquals(View.VISIBLE, vista.findViewById<View>(R.id.btnMultipleSeleccion).visibility)
        // No client is saved in datosCte, so there is no one to send to.
        assertEquals(View.GONE, vista.findViewById<View>(R.id.btnEnviarA).visibility)
    }

    @Test
    fun laTarjetaMasAbreLaBusquedaYLaUnidadElegidaSeAgregaYSeGuarda() {
        val comparador = abrir()
        assertEquals(View.VISIBLE, comparador.cardViewAddDepa.visibility)
        comparador.cardViewAddDepa.performClick()
        DatosPrueba.procesar()
        val dialogo = ShadowDialog.getLatestDialog()
        fila(busqueda(dialogo), R.id.text_view, "Norte 202").performClick()
        // The chosen unit goes before the Agregar entry and is saved right away.
        assertEquals(listOf("a202", "Agregar"), ids(comparador))
        assertEquals(listOf("a202"), guardadas())
        assertEquals(View.GONE, comparador.cardViewAddDepa.visibility)

        // The "Agregar" card at the end of the list opens the search again.
        DatosPrueba.procesar()
        // Child 1 is the Agregar card that follows a202.
        comparador.recyclerComparador.getChildAt(1).performClick()
        DatosPrueba.procesar()
        // The search opens a new dialog each time.
        assertNotSame(dialogo, ShadowDialog.getLatestDialog())
        fila(busqueda(ShadowDialog.getLatestDialog()), R.id.text_view, "Norte 102").performClick()
        assertEquals(listOf("a202", "a102", "Agregar"), ids(comparador))
        assertEquals(listOf("a202", "a102"), guardadas())
    }

    @Test
    fun laCruzQuitaLaUnidadYLaUltimaDevuelveLaTarjetaMas() {
        val comparador = abrir("a101", "a202")
        comparador.recyclerComparador.getChildAt(0).findViewById<View>(R.id.imgCerrar).performClick()
        assertEquals(listOf("a202", "Agregar"), ids(comparador))
        assertEquals(listOf("a202"), guardadas())
        // Lets the list rebind after the removal, so child 0 is a202's card.
        DatosPrueba.procesar()
        comparador.recyclerComparador.getChildAt(0).findViewById<View>(R.id.imgCerrar).performClick()
        // Removing the last unit drops the Agregar entry too, and the plus card takes its place.
        assertEquals(emptyList<String>(), ids(comparador))
        assertEquals(emptyList<String>(), guardadas())
        assertEquals(View.VISIBLE, comparador.cardViewAddDepa.visibility)
    }

    @Test
    fun limpiarVaciaLaComparacionYLasGuardadasYSePuedeVolverAAgregar() {
        val comparador = abrir("a101", "a202")
        comparador.requireView().findViewById<Button>(R.id.btnLimpiar).performClick()
        // Limpiar empties the adapter and removes the saved key.
        assertEquals(0, comparador.recyclerComparador.adapter!!.itemCount)
        assertEquals(View.VISIBLE, comparador.cardViewAddDepa.visibility)
        assertEquals(null, guardadas())

        // With nothing saved, "+ Agregar unidad" still adds the unit picked.
        comparador.cardViewAddDepa.performClick()
        DatosPrueba.procesar()
        fila(busqueda(ShadowDialog.getLatestDialog()), R.id.text_view, "Norte 202").performClick()
        assertEquals(listOf("a202"), guardadas())
    }

    @Test
    fun seleccionMultipleAbreDisponibilidadDesdeElComparador() {
        val comparador = abrir()
        val menu = comparador.requireActivity()
        comparador.requireView().findViewById<View>(R.id.btnMultipleSeleccion).performClick()
        DatosPrueba.procesar()
        // Multiple selection replaces the comparator in the same frameLayout.
        val disponibilidad = menu.supportFragmentManager.findFragmentById(R.id.frameLayout)!!
        assertTrue(disponibilidad is DisponibilidadID)
        assertTrue(disponibilidad.requireArguments().getBoolean("desdeComparador"))
        // The arguments mark the origin and a vertical orientation.
        assertEquals("V", disponibilidad.requireArguments().getString("orientacion"))
    }

    @Test
    fun compartirHaceElPdfConTresUnidadesPorPagina() {
        val comparador = abrir("a101", "a102", "a201", "a202")
        comparador.requireView().findViewById<Button>(R.id.btnCompartir).performClick()
        DatosPrueba.procesar()
        // The started activity is a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT.
        val envio = shadowOf(comparador.requireActivity()).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, envio.action)
        val pdf = DatosPrueba.pdfCompartido(envio)
        assertEquals("Comparador.pdf", pdf.name)
        // ISO-8859-1 maps each byte to exactly one character, so the PDF's bytes can be searched
        // as text.
        val texto = pdf.readText(Charsets.ISO_8859_1)
        // Counts "/Type /Page" objects while skipping the "/Pages" tree node; four units at three
        // per page gives 2 pages.
        assertEquals(2, Regex("/Type\\s*/Page[^s]").findAll(texto).count())
        // A page of 842x595 points is A4 in landscape.
        assertTrue(texto.contains("/MediaBox [0 0 842 595]"))
    }

    @Test
    fun enviarAMandaElPdfAlCorreoDelCliente() {
        val recibido = CompletableFuture<String>()
        // Port 0 makes the system choose a free port, read back when building urlRoot.
        val servidor = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        servidor.createContext("/") { t ->
            val peticion = t.requestURI.path + "\n" + t.requestBody.readBytes().toString(Charsets.ISO_8859_1)
            val respuesta = """{"status":"ok","msg":"enviado"}""".toByteArray()
            t.sendResponseHeaders(200, respuesta.size.toLong())
            t.responseBody.use { it.write(respuesta) }
            // The future is completed after the response is written, so the app receives its reply
            // before the test goes on.
            recibido.complete(peticion)
        }
        servidor.start()
        try {
            Servicios.urlRoot = "http://127.0.0.1:${servidor.address.port}/"
            // Saved before abrir, so the send button carries the client's name.
            app.getSharedPreferences("datosCte", 0).edit().putString("correo", "ana@cliente.example").putString("nombre", "Ana").commit()
            val boton = abrir("a101").requireView().findViewById<Button>(R.id.btnEnviarA)
            assertEquals("Enviar a Ana", boton.text)
            boton.performClick()
            // Waits up to 20 s for the request and fails with a TimeoutException if none arrives.
            val peticion = recibido.get(20, TimeUnit.SECONDS)
            assertTrue(peticion.startsWith("/email/"))
            listOf("ana@cliente.example", "Prototipo", "¡Hola Ana", "Comparador.pdf", "%PDF").forEach {
                // A piece may be in the body as sent or as its UTF-8 bytes read as ISO-8859-1, so
                // accented text matches either way.
                assertTrue(it, peticion.contains(it) || peticion.contains(String(it.toByteArray(), Charsets.ISO_8859_1)))
            }
        } finally {
            // Stopped in finally, so the port is freed even when an assertion fails.
            servidor.stop(0)
        }
    }
}
