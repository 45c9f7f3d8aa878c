package secciones

import android.content.Intent
import android.graphics.Color
import android.graphics.Path
import android.graphics.RectF
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import co.ceryle.radiorealbutton.RadioRealButtonGroup
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar
import com.google.firebase.firestore.FirebaseFirestore
import com.squareup.picasso.PicassoProvider
import io.realm.Realm
import menu_principal.FragmentDesarrollo
import modelo.ClusterDetalle
import modelo.DesarrolloDetalle
import modelo.DesarrolloResumen
import modelo.ImagenRef
import modelo.Mapping
import mx.valrofen.DatosPrueba
import mx.valrofen.R
import mx.valrofen.ZoomImageRef
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import secciones.disponibilidad.MensajeBus
import secciones.disponibilidad.VistaMapaZoom
import secciones.disponibilidad.cotizacion2.MapaNivelZoom
import secciones.disponibilidad.galeria_imagenes_dpto.GaleriaImagenesDpto
import secciones.disponibilidad.planonivel.PlanoNivel
import secciones.disponibilidad.planonivel.VistaMapaPlano
import utilerias.CallBackCorporativo
import utilerias.Utilerias
import utilerias.Variables
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DisponibilidadIDTest {
    lateinit var datos: File
    lateinit var control: ActivityController<AppCompatActivity>
    val activity get() = control.get()
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun preparar() {
        datos = DatosPrueba.preparar()
        // Android creates the providers of the manifest when the app starts; Robolectric does not.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        app.getSharedPreferences("corporativoFavorito", 0).edit().putString("corporativo", "Shared").commit()
    }

    @After
    fun cerrar() = control.destroy().let { }

    /**
     * Opens the section as MenuPrincipal does: the corporativo loaded (Desarrollos.corporativo,
     * configBusqueda), Realm ready, the fragment made by class name with the development.
     */
    private fun abrir(orientacion: String = "V", args: Bundle = Bundle(), ajuste: (String) -> String = { it }): DisponibilidadID {
        val json = File(datos, "firestore/Corporativos/Shared/Desarrollos/torreNorte.json")
        json.writeText(ajuste(json.readText()))
        control = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        activity.setContentView(FrameLayout(activity).apply { id = R.id.frameLayout })
        Realm.init(activity)
        Utilerias().consultarCorporativo(activity, object : CallBackCorporativo {
            override fun onCallback(desarrollos: ArrayList<DesarrolloResumen>) {}
        })
        var desarrollo: DesarrolloDetalle? = null
        FirebaseFirestore.getInstance().collection("Corporativos").document("Shared").collection("Desarrollos")
            .document("torreNorte").get().addOnSuccessListener { desarrollo = it.toObject(DesarrolloDetalle::class.java) }
        DatosPrueba.procesar()
        desarrollo!!.id = "torreNorte"
        Variables.orientacion = orientacion
        val fragment = Class.forName("secciones.DisponibilidadID").newInstance() as FragmentDesarrollo
        fragment.desarrollo = desarrollo!!
        fragment.arguments = args.apply { putString("orientacion", orientacion) }
        activity.supportFragmentManager.beginTransaction().replace(R.id.frameLayout, fragment, "DisponibilidadID").commitNow()
        esperar()
        return fragment as DisponibilidadID
    }

    private fun esperar() = repeat(3) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }

    private fun <T : View> vista(id: Int): T = activity.findViewById(id)
    private fun texto(id: Int) = vista<TextView>(id).text.toString()
    private fun visible(id: Int) = vista<View>(id).visibility == View.VISIBLE
    private fun clic(id: Int) = vista<View>(id).performClick().also { esperar() }

    private fun paginas(id: Int): List<String> {
        val adapter = vista<ViewPager>(id).adapter!!
        return (0 until adapter.count).map {
            (adapter.instantiateItem(FrameLayout(activity), it) as View).findViewById<TextView>(R.id.lblNombreSlide).text.toString()
        }
    }

    private fun irA(pager: Int, pagina: Int) {
        vista<ViewPager>(pager).currentItem = pagina
        esperar()
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> campo(objeto: Any, nombre: String) = objeto.javaClass.getDeclaredField(nombre).let { it.isAccessible = true; it.get(objeto) as T }

    /** The units drawn on a map view (facade or level plan), in drawing order. */
    private fun unidadesEn(mapa: View) = campo<ArrayList<Mapping>>(mapa, "mapping").map { it.idUnidad }

    /** Taps the middle of the unit's polygon, as a finger would. */
    private fun tocar(mapa: View, idUnidad: String) {
        val indice = unidadesEn(mapa).indexOf(idUnidad)
        val limites = RectF().also { campo<ArrayList<Path>>(mapa, "paths")[indice].computeBounds(it, true) }
        val t = SystemClock.uptimeMillis()
        for (accion in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            mapa.dispatchTouchEvent(MotionEvent.obtain(t, t, accion, limites.centerX(), limites.centerY(), 0))
        }
        esperar()
    }

    private fun fachada() = vista<LinearLayout>(R.id.fachadaLayout).getChildAt(0) as VistaMapaZoom
    private fun tocar(idUnidad: String) = tocar(fachada(), idUnidad)

    /** The rows of the search list: tower headers and "name prototype" of each unit. */
    private fun filas(): List<String> {
        val lista = vista<RecyclerView>(R.id.recycler_view)
        lista.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        lista.layout(0, 0, 1000, 5000)
        return (0 until lista.childCount).map { lista.getChildAt(it).findViewById<TextView>(R.id.text_view).text.toString() }
    }

    private fun elegirFila(texto: String) {
        filas()
        val lista = vista<RecyclerView>(R.id.recycler_view)
        (0 until lista.childCount).map { lista.getChildAt(it) }.first { it.findViewById<TextView>(R.id.text_view).text == texto }.performClick()
        esperar()
    }

    private fun opcion(grupo: Int, posicion: Int) = (vista<RadioRealButtonGroup>(grupo).getChildAt(posicion)).performClick()
    private fun rango(id: Int, minimo: Long, maximo: Long) = vista<CrystalRangeSeekbar>(id).setMinStartValue(minimo).setMaxStartValue(maximo).apply()

    @Test
    fun recorreTorresFachadasActivasYPrototiposOCategorias() {
        abrir()
        assertEquals(listOf("Torre A", "Torre B"), paginas(R.id.pagerCluster))
        assertEquals(listOf("Fachada Norte", "Fachada Sur"), paginas(R.id.pagerFachada))
        assertEquals(listOf("Todos", "Tipo A", "Tipo B"), paginas(R.id.pagerProto))
        assertEquals(listOf("a101", "a102", "a201", "a202"), unidadesEn(fachada()).sortedBy { it })
        assertEquals(View.INVISIBLE, vista<View>(R.id.imgBackCluster).visibility)

        // The prototype page filters the units drawn on the facade.
        irA(R.id.pagerProto, 2)
        assertEquals(listOf("a102", "a202"), unidadesEn(fachada()).sortedBy { it })
        irA(R.id.pagerFachada, 1)
        assertEquals(listOf("a103", "a104"), unidadesEn(fachada()).sortedBy { it })

        // Torre B groups its prototypes by category (categoriasPrototiposActivos).
        clic(R.id.imgNextCluster)
        assertEquals(1, vista<ViewPager>(R.id.pagerCluster).currentItem)
        assertEquals(listOf("Fachada Poniente"), paginas(R.id.pagerFachada))
        assertEquals(listOf("Todos", "Loft", "Familiar"), paginas(R.id.pagerProto))
        irA(R.id.pagerProto, 2)
        assertEquals(listOf("b101"), unidadesEn(fachada()))
    }

    @Test
    fun tocarUnaUnidadMuestraSuDetalleConLasReglasDeSuEstatus() {
        abrir(ajuste = { it.replace("\"mostrarVistaNivel\": true", "\"mostrarVistaNivel\": false") })
        tocar("a101")
        assertTrue(visible(R.id.layoutInfoDpto))
        assertEquals("Norte 101", texto(R.id.lblDepartamento))
        assertEquals("Alba", texto(R.id.lblNombreProto))
        assertEquals("Disponible", texto(R.id.lblDisponibilidad))
        assertEquals(Color.parseColor("#2E7D32"), vista<TextView>(R.id.lblDisponibilidad).currentTextColor)
        assertEquals("2,500,000  MXN", texto(R.id.lblPrecioDpto))
        assertTrue(texto(R.id.lblAreaInterior).startsWith("Área Total 65.0 m²"))
        assertEquals(2, vista<ViewPager>(R.id.pager).adapter!!.count)
        assertTrue(visible(R.id.linearPagePrototipos))
        assertTrue(visible(R.id.btnCotizar) && visible(R.id.btnOpcionales) && visible(R.id.btnEstacionamiento))

        // Vendido: not quotable, price hidden, no optionals; no parking space belongs to it.
        tocar("a201")
        assertEquals("Vendido", texto(R.id.lblDisponibilidad))
        assertEquals("-", texto(R.id.lblPrecioDpto))
        assertTrue(!visible(R.id.btnCotizar) && !visible(R.id.btnOpcionales) && !visible(R.id.btnEstacionamiento))

        // Apartado: quotable with its price, optionals off for the status.
        tocar("a102")
        assertEquals(Color.parseColor("#F9A825"), vista<TextView>(R.id.lblDisponibilidad).currentTextColor)
        assertEquals("3,800,000  MXN", texto(R.id.lblPrecioDpto))
        assertTrue(visible(R.id.btnCotizar) && !visible(R.id.btnOpcionales))

        // A status without colour settings is shown in capitals with the app's own colour.
        irA(R.id.pagerFachada, 1)
        tocar("a104")
        assertEquals("FIRMADO", texto(R.id.lblDisponibilidad))
        assertEquals(ContextCompat.getColor(activity, R.color.rojo), vista<TextView>(R.id.lblDisponibilidad).currentTextColor)

        // The name toggle is saved: the next unit shows the plain names.
        clic(R.id.lblNombreProto)
        tocar("a103")
        assertEquals("A-103", texto(R.id.lblDepartamento))
        assertEquals("Tipo A", texto(R.id.lblNombreProto))
    }

    @Test
    fun losBotonesAbrenCotizacionOpcionalesEstacionamientoEImagenes() {
        abrir()
        tocar("a101")
        clic(R.id.btnCotizar)
        var intent = shadowOf(activity).nextStartedActivity
        assertEquals("secciones.disponibilidad.cotizacion2.Cotizacion2", intent.component!!.className)
        assertEquals("torreNorte", intent.getStringExtra("idDesarrollo"))
        assertEquals("torreA", (intent.getSerializableExtra("desarrollo") as ClusterDetalle).id)
        assertEquals(0, intent.getIntExtra("positionCluster", -1))
        assertEquals(0, intent.getIntExtra("positionUnidad", -1))

        clic(R.id.btnOpcionales)
        intent = shadowOf(activity).nextStartedActivity
        assertEquals("secciones.disponibilidad.opcionales.Opcionales", intent.component!!.className)
        assertEquals("protoA", intent.getStringExtra("idProto"))
        assertEquals("protoA1", (intent.getSerializableExtra("imagenRef") as ImagenRef).idMedia)
        assertEquals("Norte 101", intent.getStringExtra("unidad"))

        clic(R.id.btnEstacionamiento)
        intent = shadowOf(activity).nextStartedActivity
        assertEquals("secciones.estacuinamiento.EstacionamientoActivity", intent.component!!.className)
        assertEquals("a101", intent.getStringExtra("unidadID"))
        assertEquals("e1", JSONArray(intent.getStringExtra("arrEstacionamientos")).getJSONObject(0).getString("id"))

        clic(R.id.btnImagenes)
        intent = shadowOf(activity).nextStartedActivity
        assertEquals(GaleriaImagenesDpto::class.java.name, intent.component!!.className)
        val galeria = Robolectric.buildActivity(GaleriaImagenesDpto::class.java, intent).setup().get()
        assertEquals(2, galeria.findViewById<ViewPager>(R.id.pager).adapter!!.count)
        galeria.findViewById<View>(R.id.galeria_btnCerrar).performClick()
        assertTrue(galeria.isFinishing)
    }

    @Test
    fun elPlanoDeNivelEnLineaEligeUnidadesYLaPantallaDelPlanoMuestraSusVistas() {
        abrir()
        tocar("a101")
        assertTrue(visible(R.id.include_plano_nivel))
        assertTrue(!visible(R.id.linearPagePrototipos))
        val plano = vista<LinearLayout>(R.id.include_plano_nivel).getChildAt(0) as MapaNivelZoom
        assertEquals(listOf("a101", "a102"), unidadesEn(plano))
        tocar(plano, "a102")
        assertEquals("Norte 102", texto(R.id.lblDepartamento))

        tocar("a101")
        clic(R.id.btnPlanoNivel)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PlanoNivel::class.java.name, intent.component!!.className)
        assertEquals("plantaTipo", intent.getStringExtra("rutaPlanoNivel"))
        assertEquals("60,60,540,60,540,540,60,540", intent.getStringExtra("coordenadasUnidad"))
        val pantalla = Robolectric.buildActivity(PlanoNivel::class.java, intent).setup().get()
        esperar()
        assertTrue(pantalla.findViewById<LinearLayout>(R.id.linearPlanta).getChildAt(0) is VistaMapaPlano)
        assertEquals("Vista al parque", pantalla.findViewById<TextView>(R.id.lblTextArriba).text.toString())
        assertEquals(View.GONE, pantalla.findViewById<View>(R.id.imgAbajo).visibility)
        pantalla.findViewById<View>(R.id.imgArriba).performClick()
        val zoom = shadowOf(pantalla).nextStartedActivity
        assertEquals(ZoomImageRef::class.java.name, zoom.component!!.className)
        assertEquals("vistaArriba", (zoom.getSerializableExtra("imagenRef") as ImagenRef).idMedia)
    }

    @Test
    fun laCasillaCompararAgregaYQuitaLaUnidadDeLaLista() {
        abrir()
        val comparar = app.getSharedPreferences("DepartamentosComparar", 0)
        tocar("a101")
        clic(R.id.checkBoxComparar)
        assertEquals("""[{"id":"a101","nombre":"A-101"}]""", comparar.getString("arrayIdDptos", null))
        tocar("a202")
        assertTrue(!vista<CheckBox>(R.id.checkBoxComparar).isChecked)
        tocar("a101")
        assertTrue(vista<CheckBox>(R.id.checkBoxComparar).isChecked)
        clic(R.id.checkBoxComparar)
        assertEquals("[]", comparar.getString("arrayIdDptos", null))
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    fun cadaFiltroDelListadoReduceLasUnidades() {
        abrir("H")
        clic(R.id.imgBuscar)
        assertTrue(visible(R.id.filtro) && !visible(R.id.relaFach))
        val todas = listOf("Torre A", "Norte 101 Tipo A", "Norte 102 Tipo B", "Sur 103 Tipo A", "Sur 104 Tipo B",
            "Norte 201 Tipo A", "Norte 202 Tipo B", "Torre B", "Poniente 101 Tipo B", "Poniente 102 Tipo A")
        // configBusqueda of the corporativo: status "Todos", prices 1 to 9 million, 40 to 250 m².
        assertEquals(todas, filas())
        assertEquals("1,000,000", texto(R.id.lblPrecioMin))
        assertEquals("9,000,000", texto(R.id.lblPrecioMax))

        opcion(R.id.radioStatus, 0)
        assertEquals(listOf("Torre A", "Norte 101 Tipo A", "Sur 103 Tipo A", "Norte 202 Tipo B", "Torre B", "Poniente 101 Tipo B"), filas())
        opcion(R.id.radioStatus, 1)
        opcion(R.id.radioRecamaras, 2)
        assertEquals(listOf("Torre A", "Norte 102 Tipo B", "Sur 104 Tipo B", "Norte 202 Tipo B", "Torre B", "Poniente 101 Tipo B"), filas())
        opcion(R.id.radioRecamaras, 0)
        rango(R.id.rangePrecio, 3000000, 4000000)
        assertEquals(listOf("Torre A", "Norte 102 Tipo B", "Sur 104 Tipo B", "Norte 202 Tipo B", "Torre B"), filas())
        rango(R.id.rangePrecio, 1000000, 9000000)
        rango(R.id.rangeArea, 40, 80)
        assertEquals(listOf("Torre A", "Norte 101 Tipo A", "Sur 103 Tipo A", "Norte 201 Tipo A", "Torre B", "Poniente 102 Tipo A"), filas())
        rango(R.id.rangeArea, 40, 250)
        vista<EditText>(R.id.txtBuscarDpto).setText("A-2")
        assertEquals(listOf("Torre A", "Norte 201 Tipo A", "Norte 202 Tipo B", "Torre B"), filas())
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    fun elCandadoConservaElFiltroElegidoAlVolver() {
        abrir("H")
        clic(R.id.imgCandado)
        opcion(R.id.radioStatus, 0)
        rango(R.id.rangePrecio, 2000000, 3000000)
        control.destroy()
        abrir("H")
        assertEquals(listOf("Torre A", "Norte 101 Tipo A", "Sur 103 Tipo A", "Torre B"), filas())
        assertTrue(vista<RadioRealButtonGroup>(R.id.radioStatus).getChildAt(0).isSelected)
        // Without the padlock the corporativo's defaults are back.
        clic(R.id.imgCandado)
        control.destroy()
        abrir("H")
        assertEquals(10, filas().size)
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    fun elegirUnaFilaMueveLosPagersALaUnidad() {
        abrir("H")
        clic(R.id.imgBuscar)
        elegirFila("Sur 104 Tipo B")
        assertEquals(1, vista<ViewPager>(R.id.pagerFachada).currentItem)
        assertEquals(0, vista<ViewPager>(R.id.pagerCluster).currentItem)
        assertEquals("Sur 104", texto(R.id.lblDepartamento))
        assertTrue(visible(R.id.layoutInfoDpto))
        elegirFila("Poniente 101 Tipo B")
        assertEquals(1, vista<ViewPager>(R.id.pagerCluster).currentItem)
    }

    @Test
    fun enElTelefonoElListadoSeAbreDesdeElCajonYLaTachaRegresaALaFachada() {
        abrir()
        // CajonActivity's list button posts this message.
        EventBus.getDefault().postSticky(MensajeBus(111))
        esperar()
        assertTrue(visible(R.id.filtro) && !visible(R.id.relaFach) && visible(R.id.imgTacha))
        elegirFila("Norte 102 Tipo B")
        assertEquals("Norte 102", texto(R.id.lblDepartamento))
        assertTrue(!visible(R.id.relaFach) && !visible(R.id.filtro))
        clic(R.id.imgTacha)
        assertTrue(visible(R.id.relaFach) && !visible(R.id.imgTacha))
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    fun enLaTabletaLaConfiguracionGuardaElIdiomaDeLaCotizacion() {
        abrir("H")
        assertTrue(visible(R.id.imgConfiguracion))
        clic(R.id.imgConfiguracion)
        val dialogo = ShadowDialog.getLatestDialog()
        assertEquals(View.VISIBLE, dialogo.findViewById<View>(R.id.alert_config_lyt_idioma).visibility)
        dialogo.findViewById<RadioButton>(R.id.alert_config_idioma_dos).performClick()
        dialogo.findViewById<View>(R.id.alert_config_aceptar).performClick()
        esperar()
        assertEquals("en", app.getSharedPreferences("Configuracion", 0).getString("idioma", null))
        assertTrue(!dialogo.isShowing)
    }

    @Test
    fun desdeElComparadorMuestraLasUnidadesElegidasYElRegreso() {
        app.getSharedPreferences("DepartamentosComparar", 0).edit()
            .putString("arrayIdDptos", """[{"id":"a202","nombre":"A-202"}]""").commit()
        abrir(args = Bundle().apply { putBoolean("desdeComparador", true) })
        assertTrue(visible(R.id.btnRegresarComparador))
        assertEquals("Unidades Seleccionadas: A-202 ", texto(R.id.lblUnidadesComparar))
    }
}
