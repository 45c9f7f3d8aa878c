package secciones

import android.content.Intent
import android.graphics.Typeface
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import java.io.Serializable
import menu_principal.FragmentDesarrollo
import modelo.CategoriaPrototipo
import modelo.ClusterDetalle
import modelo.ClusterResumen
import modelo.Fachada
import modelo.ImagenRef
import modelo.Prototipo
import modelo.UnidadDetalle
import modelo.Vista
import secciones.comparador.DepartamentoSeleccionado
import secciones.disponibilidad.FuncionesDisponibilidad
import secciones.disponibilidad.VistaMapaEvent
import secciones.disponibilidad.planonivel.PlanoNivel
import secciones.disponibilidad.slides.SlideCluster
import secciones.disponibilidad.slides.SlideFachada
import secciones.estacuinamiento.PagerEstacionamiento
import secciones.estacuinamiento.PagerNivel
import secciones.estacuinamiento.PagerPrototipo
import utilerias.MyCallbackClusterDetalle
import utilerias.Utilerias

class DisponibilidadID : FragmentDesarrollo(), VistaMapaEvent, DepartamentoSeleccionado {
    private lateinit var pagerCluster: ViewPager
    private lateinit var pagerProto: ViewPager
    private var clusterID: String = ""
    lateinit var pagerNiv: PagerNivel
    lateinit var pagerCl: PagerEstacionamiento
    lateinit var pagerProt: PagerPrototipo
    private var arriba: Vista? = null
    private var abajo: Vista? = null
    private var izquierda: Vista? = null
    private var derecha: Vista? = null
    private var coordenadasUnidad: String? = null
    private var imagenNivel: ImagenRef? = null
    lateinit var arrCategoriaPrototipos: List<Prototipo>
    lateinit var arrayCategoriasSinRepetirOrdenados1: List<CategoriaPrototipo>
    lateinit var arrayCluster: ArrayList<ClusterResumen>
    lateinit var arrayFachadas: ArrayList<Fachada>
    private var arrayProtoCombo: ArrayList<Prototipo> = ArrayList()
    private var clusterSeleccionado: Int = 0
    private var prototipoSeleccionado: Int = 0
    var fachadaSeleccionada1: Int = 0
    var numeroFachadas: Int = 0
    var filtroXcategoria: Boolean = false
    var fondoCombos: String? = null
    var fontBold: Typeface? = null
    var unidades: Map<String, UnidadDetalle>? = null
    lateinit var imgBackCluster: ImageView
    lateinit var imgBackFachada: ImageView
    lateinit var imgBackProto: ImageView
    lateinit var imgBuscar: ImageView
    lateinit var imgNextCluster: ImageView
    lateinit var imgNextFachada: ImageView
    lateinit var imgNextProto: ImageView




    private fun mostrarPlanoNivel() {
        val intent = Intent(context, PlanoNivel::class.java)
        imagenNivel?.let {
            it.idMedia?.let { it1 ->
                intent.putExtra("rutaPlanoNivel",
                    it1
                )
            }
        }
        intent.putExtra("coordenadasUnidad", coordenadasUnidad)
        // The Vista values are cast to Serializable for the extras. A null neighbour is passed as
        // a null extra.
        intent.putExtra("arriba", arriba as Serializable?)
        intent.putExtra("abajo", abajo as Serializable?)
        intent.putExtra("izquierda", izquierda as Serializable?)
        intent.putExtra("derecha", derecha as Serializable?)
        startActivity(intent)
    }

    fun actualizar(clusters: MutableMap<String, ClusterResumen>?) {
        if (clusters != null) { this.arrayCluster = ArrayList()
            // Clusters are ordered by map key so the pager order stays the same from call to call.
            // The string sort puts "10" before "9".
            val iterator_cluster = clusters.entries.sortedWith(compareBy { it.key }).iterator()

            while (iterator_cluster.hasNext()) {
                val (key, cluster1) = iterator_cluster.next()


                this.arrayCluster.add(cluster1)
                // numeroFachadas is never reset, so repeated calls to actualizar keep adding to
                // the previous total.
                numeroFachadas += cluster1.numeroFachadas

            }

            // Requires at least one cluster: an empty non-null map makes arrayCluster[0] throw.
            // Fachadas are loaded for the first cluster by sorted key, not for
            // clusterSeleccionado.
            obtenerListaFachadas(this.arrayCluster[0].id)
            var adaptador_slides = SlideCluster(activity!!, this.arrayCluster, fondoCombos, fontBold)
            pagerCluster.adapter=adaptador_slides

            // The last index is size - 1, so a single cluster gives 0 and the pager has one page.
            pagerCl= PagerEstacionamiento(clusterSeleccionado,this.arrayCluster.size-1,pagerCluster,imgBackCluster,imgNextCluster)
            pagerCl.actualizaBotonesCluster()


            if(Utilerias().isTabletDevice(context!!)) {
                // Search is shown on tablets only when the total fachadas is at least the number
                // of clusters, e.g. 3 clusters with 1, 0 and 2 fachadas gives 3 >= 3, so it is
                // visible.
                if (numeroFachadas >= clusters.size) imgBuscar.visibility =
                    View.VISIBLE else imgBuscar.visibility =
                    View.GONE
            }

        }else Log.e("arrayCluster","arrayCluster es null")



    }

    fun obtenerListaFachadas(idCluster:String) {
        clusterID=idCluster
        // The result arrives in a callback. clusterID is set before the query, so it already names
        // the requested cluster while the results are still pending.
        FuncionesDisponibilidad().consultaCluster(desarrollo.id,idCluster,object : MyCallbackClusterDetalle() {
            override fun onCallback(clusterDetalle: ClusterDetalle) {

                arrayFachadas= ArrayList()
                arrayPrototipo= ArrayList()

                clusterDetalleSeleccionado=clusterDetalle
                clusterDetalleSeleccionado.config

                if((clusterDetalle.opcionalesActivados)) {
                    btnOpcionales.visibility = View.VISIBLE
                }else {
                    btnOpcionales.visibility = View.GONE
                }

                if ((clusterDetalleSeleccionado.galeriasMini!=null))
                    btnImagenes.visibility = View.VISIBLE
                else
                    btnImagenes.visibility = View.GONE

                // A null prototipos map returns before the fachada pager is built, so the previous
                // fachada adapter stays in place.
                if(clusterDetalle.prototipos==null)return

                // Only active prototipos are kept, in key order.
                for ((key, prototipo) in clusterDetalle.prototipos?.entries?.sortedWith(compareBy { it.key })!!) {
                    if ((prototipo.activo)) {
                        this@DisponibilidadID.arrayPrototipo.add(prototipo)
                    }
                }

                // A null fachadas map likewise leaves the fachada pager, the prototipo combo and
                // obtenerFachada untouched.
                if(clusterDetalle.fachadas==null)return

                for ((key, fachada) in clusterDetalle.fachadas?.entries?.sortedWith(compareBy { it.key })!!) {

                    if ((fachada.activo)){
                        arrayFachadas.add( fachada)
                    }
                }

                pagerFachada.adapter = SlideFachada(activity!!, arrayFachadas, fondoCombos, fontBold)

                pagerNiv= PagerNivel(fachadaSeleccionada1,this@DisponibilidadID.arrayFachadas.size-1,pagerFachada,imgBackFachada,imgNextFachada)
                pagerNiv?.actualizaBotonesNivel()
                // The combo is built after arrayFachadas is filled because both combo builders
                // read it together with fachadaSeleccionada1.
                comboPrototipos()
                // The first fachada is opened, whatever index fachadaSeleccionada1 holds.
                obtenerFachada(0)


            }
        },activity!!)

    }

    fun comboPrototipos() {

        // A null flag means no category setting, so the plain prototipo combo is used. A false
        // flag sets filtroXcategoria but builds no combo at all.
        val valor = clusterDetalleSeleccionado.config?.categoriasPrototiposActivos
        if(valor!=null) {
            filtroXcategoria=true
            if (valor) {
                val arrayCategoriasSinRepetir = FuncionesDisponibilidad().colocarPrototipoComboCategoria(
                    clusterDetalleSeleccionado,
                    arrayFachadas,
                    fachadaSeleccionada1,
                    pagerProto,
                    activity!!,
                    fondoCombos,
                    fontBold)
                arrayCategoriasSinRepetirOrdenados1=arrayCategoriasSinRepetir
                // The pager bound is the number of distinct categories, not the number of
                // prototipos.
                pagerProt= PagerPrototipo(prototipoSeleccionado,arrayCategoriasSinRepetirOrdenados1.size-1,pagerProto,imgBackProto,imgNextProto)
                pagerProt.actualizaBotonesPrototipo()

            }
        }else{
            crearCombo()
        }
    }

    fun crearCombo() {
        arrayProtoCombo = FuncionesDisponibilidad().colocarPrototiposCombo(
            clusterDetalleSeleccionado.unidades,
            arrayFachadas,
            fachadaSeleccionada1,
            clusterDetalleSeleccionado.prototipos,
            pagerProto,
            activity!!,
            fondoCombos, fontBold
        )

        // The sorted copy is ordered by categoria, then nombre. The pager below counts
        // arrayProtoCombo, so both lists have the same size.
        arrCategoriaPrototipos = arrayProtoCombo.toMutableList().sortedWith(compareBy<Prototipo> { it.categoria }.thenBy { it.nombre })
        pagerProt = PagerPrototipo(prototipoSeleccionado,arrayProtoCombo.size-1,pagerProto,imgBackProto,imgNextProto)
        pagerProt.actualizaBotonesPrototipo()

    }





    companion object {

        /**
         * Shared across all instances. It is written in the cluster callback and read by
         * comboPrototipos, so it must be set before either combo builder runs.
         */
        lateinit var clusterDetalleSeleccionado: ClusterDetalle

    }







}
