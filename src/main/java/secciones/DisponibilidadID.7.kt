package secciones

import android.content.Context
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager

import java.io.File

import menu_principal.FragmentDesarrollo
import modelo.ClusterDetalle
import modelo.ClusterResumen
import modelo.DesarrolloDetalle
import modelo.DptoComparar
import modelo.Fachada
import modelo.UnidadCotizar
import modelo.UnidadDetalle

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import secciones.comparador.DepartamentoSeleccionado
import secciones.disponibilidad.MensajeBus
import secciones.disponibilidad.VistaMapaEvent
import secciones.filtro_comparador.SectionAdapter
import utilerias.Utilerias

class DisponibilidadID : FragmentDesarrollo(), VistaMapaEvent, DepartamentoSeleccionado {


    lateinit var adapter: SectionAdapter
    lateinit var arrayCluster: ArrayList<ClusterResumen>
    lateinit var arrayFachadas: ArrayList<Fachada>
    private var idNivel: String? = null
    lateinit var include_filtro: LinearLayout
    lateinit var linearContainer: LinearLayout
    lateinit var relaFach: RelativeLayout
    private var touchNivel = false
    private var unidades: Map<String, UnidadDetalle>? = null
    private var imagenFachada = File("")
    private var unidadesAmostrar2: Map<String, UnidadDetalle> = LinkedHashMap()
    private var idUnidadFiltro: String? = ""

    private lateinit var pagerFachada: ViewPager
    private lateinit var pagerCluster: ViewPager
    private var imgTacha: ImageView? = null
    private var fachadaSeleccionada1: Int = 0
    lateinit var lblUnidadesComparar : TextView




    lateinit var layoutInfoDpto: LinearLayout
    lateinit var layoutInfoStatus: LinearLayout



    private fun mostrarDptosSeleccionados(idUnidad: String?) {




        val unidad : UnidadDetalle? =
            if (idUnidad != null) unidades?.get(idUnidad!!) else null

        // An absent id or one not found in unidades sends null and an empty name, so the label is
        // rebuilt from the comparator list without adding or removing a unit.
        if (idUnidad == null || unidad == null) {

            var nombreUnidades = "Unidades Seleccionadas: "
            for (dpto : DptoComparar in Utilerias().agregarOEliminarDptosComparador(null, activity!!, "")) {
                nombreUnidades += dpto.nombre + " "
            }
            lblUnidadesComparar.text = nombreUnidades

        } else {

            var nombreUnidades = "Unidades Seleccionadas: "

            for ( dpto : DptoComparar in Utilerias().agregarOEliminarDptosComparador(idUnidad!!, activity!!,unidad!!.nombre)) {
                nombreUnidades += dpto.nombre + " "
            }

            lblUnidadesComparar.text = nombreUnidades

        }

    }



    @Subscribe
    fun onMessageEvent(event: MensajeBus) {
        Log.e("hola :D",""+event.codigo)

        // Code 222 carries a unit selection with its level and touch flag; any other code toggles
        // between facade and listing.
        if (event.codigo == 222){

            touchNivel = event.touchNivel


            Log.e("el_id_unidad_es",event.idUnidad.toString())

            if (desdeComparador) {
                mostrarDptosSeleccionados(event.idUnidad)
            }

            // Passes -1 because the event gives a unit id, not a list position.
            mostrarInfoDpto(-1,event.idUnidad,true)

            idUnidadFiltro = event.idUnidad

            idNivel = event.idNivel

            // Redraws the current facade with zero offsets so the newly filtered unit is marked.
            colocarFachada(imagenFachada,0.0,0.0,fachadaSeleccionada1,unidadesAmostrar2)

        } else {
            fachadaListado()
            desdeListado = true
            imgTacha?.visibility = View.VISIBLE
        }


    }




    private var desdeListado = false
    private var desdeComparador  = false






    override fun onStart() {
        super.onStart()
        // onStart runs on every return to the foreground, and EventBus rejects registering the
        // same subscriber twice, so registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the guarded register in onStart; the subscription lasts until the fragment is
        // destroyed, not just stopped.
        EventBus.getDefault().unregister(this)
    }



    fun fachadaListado(){

        // Acts as a toggle: whichever of facade or filter is visible gets swapped, and the unit
        // detail panel is always closed afterwards.
        if (relaFach.visibility == View.VISIBLE) {
            relaFach.visibility = View.INVISIBLE
            include_filtro.visibility = View.VISIBLE
            linearContainer.visibility = View.INVISIBLE

        } else {
            relaFach.visibility = View.VISIBLE
            include_filtro.visibility = View.INVISIBLE
            linearContainer.visibility = View.VISIBLE

        }

        layoutInfoDpto.visibility = View.GONE
        layoutInfoStatus.visibility = View.VISIBLE


    }

    companion object {

        @JvmStatic
        fun newInstance() =
            DisponibilidadID()

        var listaUnidades: ArrayList<UnidadCotizar> = arrayListOf()

        lateinit var clusterDetalleSeleccionado: ClusterDetalle
        public var desarrolloDetalleEstatico: DesarrolloDetalle? = null


    }


        /**
         * Syncs the facade and cluster pagers to the chosen unit and then shows its detail.
         */
        override fun departamentoSeleccionado(index: UnidadDetalle, agregar: Boolean) {
            // Hides the keyboard only when some view holds focus, since it needs that view's
            // window token.
            val view = activity!!.currentFocus
            val imm = getContext()!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (view != null) {
                imm.hideSoftInputFromWindow(view!!.getWindowToken(), 0)
            }

            idUnidadFiltro = index.id

            // On phones the facade, filter and container are hidden to leave room for the unit
            // detail; tablets keep them visible.
            if (!Utilerias().isTabletDevice(context!!)){
                relaFach.visibility = View.GONE
                include_filtro.visibility = View.INVISIBLE
                linearContainer.visibility = View.GONE
            }

            imgTacha?.visibility = View.VISIBLE

            // Move the facade pager to the facade whose mapping contains the selected unit
            for (a in arrayFachadas.indices) {
                val arrMap = arrayFachadas.get(a).mapeos
                for (key in arrMap!!.keys) {
                    val mapeo = arrMap[key]
                    val idUnidad = mapeo!!.idUnidad
                    if (idUnidad == index.id) {
                        pagerFachada.currentItem = a
                        break
                    }
                }
            }

            // Cluster ids are matched in order and the first match selects the page.
            for (i in arrayCluster.indices) {
                val cluster = arrayCluster[i]
                if (cluster.id == index.idCluster) {
                    pagerCluster.currentItem = i
                    break
                }
            }

            mostrarInfoDpto(-1, index.id, false)
        }


}
