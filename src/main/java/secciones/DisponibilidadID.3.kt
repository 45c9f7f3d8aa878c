/*
 * Drives the availability screen for a development: it fills the prototype-level combo, draws a
 * floor plan with status-coloured unit spots and a legend, and responds when a unit spot is
 * chosen. The three pagers pagerCl, pagerNiv and pagerProt are shared state, and their current
 * positions are read again on each selection, so the visible pages decide which cluster, level and
 * prototype data are used. controlBotonesSpot receives the chosen unit. For a unit whose status is
 * neither "Libre" nor "Disponible" it opens a draggable filter panel, and otherwise it fills the
 * unit panel with status and price. usarInformacionDpto fills the detail panel and sends the quote
 * button to one of two quote activities.
 */
package secciones

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Point
import android.graphics.Typeface
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.toColorInt
import androidx.viewpager.widget.ViewPager

import com.creageek.segmentedbutton.SegmentedButton
import com.google.gson.Gson
import com.viewpagerindicator.CirclePageIndicator

import elvovo.Desarrollos
import java.util.LinkedHashMap
import java.util.Locale

import kotlin.jvm.internal.Ref

import menu_principal.FragmentDesarrollo
import modelo.ClusterResumen
import modelo.ColorStatus
import modelo.ConfiguracionesDisponibles
import modelo.DesarrolloDetalle
import modelo.Galeria
import modelo.GaleriaItem
import modelo.Prototipo

import mx.valrofen.R
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import secciones.comparador.BuscarDpto
import secciones.comparador.DepartamentoSeleccionado
import secciones.disponibilidad.Cotizador
import secciones.disponibilidad.VistaMapaEvent
import secciones.disponibilidad.cotizacion2.Cotizacion2
import secciones.disponibilidad.galeria_imagenes_dpto.GaleriaImagenesDpto
import secciones.disponibilidad.opcionales.Opcionales
import secciones.estacuinamiento.EstacionamientoActivity
import secciones.prototipos.FuncionesPrototipo
import utilerias.Utilerias
import utilerias.Variables


// Out of the build (pom.xml does not list this file): the members of DisponibilidadID that no job
// of the availability section reaches and that rest on an API this project does not have
// (ComboItem, cbListaFachadas/cbListaPrototipos, ViewUtils, ColoresMap, SintesisFacil, VistaUnidad,
// Utilerias.getInstance(), Variables.pFontRalewayBold/pOP1/..., FachadaListado,
// FuncionesPrototipo.obtenerClusterDetalle, FragmentDesarrollo.newInstance(), the PagerNivel/
// PagerPrototipo members they call). The rest of the class stands in DisponibilidadID.kt, where
// the copies of actualizar, comboPrototipos, mostrarPlanoNivel, fachadaListado and
// mostrarDptosSeleccionados that work with the other members are.
class DisponibilidadID: FragmentDesarrollo(), VistaMapaEvent,DepartamentoSeleccionado {

    /*****************************************/
    /****** Actualizar información ***********/
    /*****************************************/
    /**
     * Se encarga de mostrar la información en
     * desarrollo_lista
     */
    var listaCombos: MutableList<ComboItem> = mutableListOf()
    /**
     * Points the selected cluster detail back at the static one, stores the incoming cluster map
     * and reloads the cluster pager from arrayCluster. It then rebuilds the facade selector for
     * the first cluster. arrayCluster must hold at least one entry, and desarrolloDetalleEstatico,
     * its corporativo and loginBgColorStrip must be non-null, or the !! and [0] accesses throw.
     */
    fun actualizar(listaCl: Map<String, ClusterResumen>?) {
        clusterDetalleSeleccionado = clusterDetalleEstatico
        clusteresDisponibles = listaCl
        pagerCl.settings(arrayCluster)
        // Color.parseColor throws IllegalArgumentException when the stored strip colour is not a
        // valid colour string.
        val colorSolid = Color.parseColor(desarrolloDetalleEstatico!!.corporativo!!.loginBgColorStrip!!)
        val fontNegrita = Typeface.createFromAsset(this.activity!!.assets, Variables.pFontRalewayBold)
        // listaCombos is cleared in place rather than replaced, so the listener created on the
        // next line and any later fill work on the same list instance.
        listaCombos.clear()
        cbListaFachadas!!.setOnClickListener(SelectorClusterClickListener(listaCombos, this))
        // Loads the facades of the first cluster, so the screen always starts on index 0 whichever
        // cluster was shown before.
        obtenerListaFachadas(arrayCluster[0].id)

    }

    /**
     * Especifica la lista de prototipos y baños
     */
    private fun comboPrototipos() {
        // Builds the level selector from the "comboPrototipos" array in arrayProtos. It records
        // the entry count in tamanioArreglo, creates one item per entry, shows the first one as
        // the prompt and hands the whole list to a click listener. arrayProtos must be non-null.
        cbListaPrototipos!!.setBackgroundColor(Color.parseColor("#D6E0F5"))
        try {
            // getJSONArray throws JSONException when the key is missing or is not an array. The
            // catch below then leaves the combo with only its background colour, with no prompt
            // and no listener.
            val arrayPrototipos = arrayProtos!!.getJSONArray("comboPrototipos")
            val dim = arrayPrototipos.length()
            // tamanioArreglo keeps the level count for other members. An empty array stores 0 and
            // leaves the selector without a prompt.
            tamanioArreglo = dim
            val listaProtos: MutableList<ComboItem> = ArrayList()
            // One item per entry; with three entries in "comboPrototipos" they build "Nivel 1"
            // through "Nivel 3".
            for (i in 0 until dim) {
                val itemCombo = ComboItem(("Nivel " + (i + 1)), "1", i)
                listaProtos.add(itemCombo)
            }
            val r0yd = this
            // A view is inflated for every item, but only the one for index 0 is attached as the
            // prompt, so the closed selector always reads "Nivel 1". The full item list reaches
            // the user through the listener set after the loop.
            for (i in 0 until dim) {
                val fontNegrita: Typeface
                // attachToRoot is false, so addPrompt alone decides whether the inflated view
                // enters cbListaPrototipos.
                val v = r0yd.activity!!.layoutInflater.inflate(R.layout.cluster_view, cbListaPrototipos, false)
                val selectMode = v.findViewById<View>(R.id.imgSelect) as ImageView
                val lblItemText = v.findViewById<View>(R.id.lblText) as TextView
                lblItemText.text = listaProtos!![i].nombre
                fontNegrita = Typeface.createFromAsset(r0yd.activity!!.assets, "fonts/Raleway-Bold.ttf")
                lblItemText.typeface = fontNegrita
                if (i == 0) cbListaPrototipos!!.addPrompt(v) // Add the view to the spinner
            }
            cbListaPrototipos!!.setOnClickListener(SelectorPrototipoClickListener(listaProtos, this))

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Shows the level floor-plan overlay only when pagerNiv has a configuration with an imagenRef,
     * and otherwise does nothing. It loads the plan image, copies the gallery and colour map into
     * the prototype pager, and places each spot that matches a gallery item with a known status
     * colour while counting spots per status. It then fills the legend and sets the touch, click
     * and scale behaviour.
     */
    override fun mostrarPlanoNivel() {

        if (pagerNiv.getConfigVNA() != null) {
            if (pagerNiv.getConfigVNA().imagenRef != null) {
                includePlanoNivel!!.visibility = VISIBLE
                val ivBackgroundPlanoNivel = includePlanoNivel!!.findViewById<ImageView>(R.id.iv_background_plano_nivel)
                val ivFachadaPlanoNivel = includePlanoNivel!!.findViewById<ImageView>(R.id.iv_fachada_plano_nivel)
                val tvMultiplicadorPlanoNivel = includePlanoNivel!!.findViewById<TextView>(R.id.tv_multiplicador_plano_nivel)
                val btnCerrarPlanoNivel = includePlanoNivel!!.findViewById<Button>(R.id.btn_cerrar_plano_nivel)
                val linearLeyendaStatus = includePlanoNivel!!.findViewById<LinearLayout>(R.id.linear_leyenda_status)
                val lblLeyendaStatus = includePlanoNivel!!.findViewById<TextView>(R.id.lbl_leyenda_status)
                val linearContainerLeyenda = includePlanoNivel!!.findViewById<LinearLayout>(R.id.linearContainer)
                val linearLeyenda = includePlanoNivel!!.findViewById<LinearLayout>(R.id.linear_leyenda_status)
                val hscrollViewLeyenda = includePlanoNivel!!.findViewById<HorizontalScrollView>(R.id.hscrollViewLeyenda)
                val rlBackgroundPlanoNivel = includePlanoNivel!!.findViewById<RelativeLayout>(R.id.rl_background_plano_nivel)
                btnCerrarPlanoNivel.setOnClickListener(CerrarPlanoNivelClickListener(includePlanoNivel))
                btnCerrarPlanoNivel.typeface = Typeface.createFromAsset(this.activity!!.assets, Variables.pFontRalewayBold)
                // The reference is created with empty fields and only assetPath is filled. The
                // path is a media request built from the configuration's idMedia with a fixed
                // width and height of 800.
                val convertToImageRef = modelo.ImagenRef(
                        0,
                        "",
                        "",
                        "",
                        "",
                        ""
                )
                convertToImageRef.assetPath =
                    "https://media.example/getMedia?idMedia=" + pagerNiv.getConfigVNA().imagenRef!!.idMedia+"&width=800&height=800"

                // The same reference feeds both the facade image and the multiplied background
                // image, so both show one picture.
                ViewUtils.setImage(ivFachadaPlanoNivel, convertToImageRef)
                ViewUtils.setImageMultiplicador(ivBackgroundPlanoNivel, convertToImageRef)

                // The prototype pager receives the level's mini gallery and colour map here
                // because the spot loop below reads them from that pager.
                pagerNiv.getPagerProt().galeria = pagerNiv.getConfigVNA().galeriaMini
                pagerNiv.getPagerProt().colores = pagerNiv.getConfigVNA().colores
                // Counts placed spots per status. For example, two matched spots with status
                // "Libre" and one with "Disponible" end as {Libre=2, Disponible=1}.
                val hashMap: MutableMap<String, Int> = java.util.HashMap()

                pagerNiv.getPagerProt().spots.forEach{ spath->
                        if (pagerNiv.getPagerProt().colores != null) {
                            if (pagerNiv.getPagerProt().colores!![ColoresMap.KEY_SHOW_SPOTS_NUMBERS] != null) {
                                if (pagerNiv.getPagerProt().colores!![ColoresMap.KEY_SHOW_SPOTS_NUMBERS]!![ColoresMap.KEY_HEX_COLOR] != null) {
                                    spath.text.setTextColor(Color.parseColor(pagerNiv.getPagerProt().colores!![ColoresMap.KEY_SHOW_SPOTS_NUMBERS]!![ColoresMap.KEY_HEX_COLOR]))
                                }
                            }
                        }
                    pagerNiv.getPagerProt().galeria!!.forEach { (_, galItem) ->
                            if (spath.tag == galItem.modelo!!.idMedia  ) {
                                if (pagerNiv.getPagerProt().colores != null) {
                                    // The status colour comes from the prototype pager's
                                    // mapStatus. A gallery status with no entry there leaves the
                                    // spot hidden, unattached and uncounted.
                                    val colorStatus: ColorStatus? = pagerNiv.getPagerProt().configVNDisponibilidad!!.mapStatus!![galItem.status!!]
                                    if (colorStatus != null) {

                                        spath.visibility = VISIBLE
                                        spath.background = ContextCompat.getDrawable(context!!, R.drawable.pentagon_spath)
                                        // A View can have only one parent, so each spot tag must
                                        // match at most one gallery item with a mapped status, and
                                        // spots must not already sit in another layout. A second
                                        // addView of the same spot throws IllegalStateException.
                                        rlBackgroundPlanoNivel.addView(spath)

                                        // Both branches apply the same status colour. They differ
                                        // only in the count: the first spot of a status stores 1,
                                        // and each later one adds 1.
                                        if (hashMap.containsKey(galItem.status)) {
                                            spath.circle!!.setColorFilter(colorStatus.color!!.hexColor!!.toColorInt())
                                            hashMap[galItem.status!!] = hashMap[galItem.status!!]!! + 1
                                        } else {
                                            spath.circle!!.setColorFilter(colorStatus.color!!.hexColor!!.toColorInt())
                                            hashMap[galItem.status!!] = 1
                                        }
                                    }
                                }
                            }
                        }
                }


                val ceiling: Int = hashMap.size % 3 + if (hashMap.size % 3 > 0) 1 else 0
                if (ceiling > 1) {
                   lblLeyendaStatus.text = 236.toChar().toString() + " : "
                }
                val iterator: MutableIterator<Map.Entry<String, Int>> = hashMap.entries.iterator()
                while (iterator.hasNext()) {
                    val (key, value) = iterator.next()
                    Log.e("umjsutin", "onAsyncResultStatus() 71 --> $key -> $value")

                    var ss = this.units.sintesisFacil()
                    if(!ss.entries.contains(key))
                    ss[key] = value
                    else{
                        ss[key] = value + ss[key]!!
                    }




                }

                // When a unit was already chosen, the legend synthesis is told about it before
                // populate, so the legend reflects the current selection.
                unidadSeleccionada?.let {
                   pagerNiv.sintesisFacil.updateSeleccion(it)
                }

                val sintesisFacil: SintesisFacil = pagerNiv.sintesisFacil
                // The legend is built into linearLeyenda using the development detail's colour
                // map. The third argument is passed as null.
                sintesisFacil.populate(linearLeyenda, pagerNiv.desarrolloDetalleItem.colores, null)
                // A touch whose x lies right of the pager's recorded drag start scrolls the legend
                // smoothly to x=100. dragStartX must be set or the !! throws. Returning false lets
                // the scroll view still handle the touch itself.
                hscrollViewLeyenda.setOnTouchListener { view, motionEvent ->
                    val deltaX = (motionEvent.x - pagerNiv.DragListenerXY.dragStartX!!.toFloat()).toInt()
                    if (deltaX > 0) {
                        hscrollViewLeyenda.smoothScrollTo(100, 0)
                    }
                    false
                }
                // Tapping the plan background passes the pager's units, detail, cluster data and
                // unidadID to ClickDisponibilidadIDListener. clusterResumenItem must be non-null.
                rlBackgroundPlanoNivel.setOnClickListener(ClickDisponibilidadIDListener(pagerNiv.getUnidadesTienen(), pagerNiv, pagerNiv.desarrolloDetalleItem, pagerNiv.getClusterDetalle(), pagerNiv, pagerNiv.clusterResumenItem!!, unidadID, null))
                // Scaling uses the configured multiplicador for both axes. configVista and
                // multiplicador must be non-null.
                ViewUtils.determineScale(rlBackgroundPlanoNivel, ivFachadaPlanoNivel, tvMultiplicadorPlanoNivel, pagerNiv.getConfigVNA().configVista!!.multiplicador!!.toFloat(), pagerNiv.getConfigVNA().configVista!!.multiplicador!!.toFloat())
                return
            }
        }
    }

    /**
     * Runs when a unit spot is chosen. It hides the plan overlay, clears the compare checkbox list
     * and snapshots the three pager positions. The cast throws ClassCastException for a non-null
     * object that is not a VistaUnidad. A null object, or a unit whose status is null or anything
     * other than "Libre"/"Disponible", takes the filter-panel branch. Only a non-null unit with
     * one of those two statuses reaches the else branch.
     */
    override fun controlBotonesSpot(objeto: Any?) {

        includePlanoNivel!!.visibility = GONE


        this.listCheckBox.clear()


        clusterSeleccionado = pagerCl.getPosicion()
        fachadaSeleccionada1 = pagerNiv.getPosicion()
        prototipoSeleccionado = pagerProt.getPosicion()
        unidadSeleccionada = objeto as VistaUnidad?

        if (objeto?.disponibilidad?.estatus != "Libre" && objeto?.disponibilidad?.estatus != "Disponible" ) {
            include_filtro.visibility = VISIBLE
            // The info button shows the price label and fills the detail panel for the current
            // unit. It hides the plan overlay before and after that call.
            include_filtro.findViewById<ImageView>(R.id.imgInfo).setOnClickListener {
                lblPrecioDpto.visibility = VISIBLE
                includePlanoNivel!!.visibility = GONE
                usarInformacionDpto(unidadSeleccionada)
                includePlanoNivel!!.visibility = GONE
            }
            // The ficha button reads the pager positions again, because the pagers can move
            // between choosing the spot and tapping it. It looks up unidadID across all clusters
            // and builds the ficha only when that unit is found. In that case
            // prototipoSeleccionadoUnidad and unidadSeleccionada must be non-null.
            include_filtro.findViewById<ImageView>(R.id.imgFicha).setOnClickListener {
                setFichaModalVisibility(VISIBLE)
                val utilerias = Utilerias()
                clusterSeleccionado = pagerCl.getPosicion()
                fachadaSeleccionada1 = pagerNiv.getPosicion()
                prototipoSeleccionado = pagerProt.getPosicion()
                val unidadeseleccion = utilerias.buscarUnidadId(unidadID, desarrollo.clusters!!)
                // The cluster detail is taken for the cluster at the current pager position and
                // stored in the companion, where createFichaProperties reads it. Its desarrollo
                // must be non-null.
                Companion.clusterDetalleSeleccionado = getClusterDetalle(arrayCluster[clusterSeleccionado].id).desarrollo!!
                if (unidadeseleccion != null) {
                    utilerias.createFichaProperties(
                        this.activity!!,
                        this.context!!,
                        Companion.clusterDetalleSeleccionado,
                        unidadeseleccion,
                        desarrollo.clusters!!,
                        clusterSeleccionado,
                        fachadaSeleccionada1,
                        prototipoSeleccionado,
                        unidadID,
                        0,
                        null,
                        prototipoSeleccionadoUnidad!!,
                        unidadSeleccionada!!,
                        ll,
                        this,
                        null,
                            true
                    )
                }
            }

            val contenedor =  include_filtro.findViewById<ConstraintLayout>(R.id.contenedor)
            // With clipping off, children of the container can draw beyond its bounds and padding.
            contenedor.clipChildren = false
            contenedor.clipToPadding = false

            // The panel layout follows a saved filter option, which defaults to Variables.pOP1.
            // OP1, OP5 and OP6 hide info and sales and show compare. OP2 and OP3 also show ficha
            // and close. OP4 shows only close and compare. Any other value leaves the buttons as
            // the layout defines them.
            val sicacheqOpcion = includePlanoNivel!!.context.getSharedPreferences(Variables.pSharedPrefConfigFiltro, Context.MODE_PRIVATE).getString(Variables.keyFiltro, Variables.pOP1)

            when (sicacheqOpcion)
            {
                "OP1"-> {
                    include_filtro.findViewById<ImageView>(R.id.imgInfo).visibility = GONE
                    include_filtro.findViewById<ImageView>(R.id.imgVentas).visibility = GONE
                    include_filtro.findViewById<CheckBox>(R.id.checkBoxComparar).visibility = VISIBLE

                }
                "OP2"-> {
                    include_filtro.findViewById<ImageView>(R.id.imgInfo).visibility = GONE
                    include_filtro.findViewById<ImageView>(R.id.imgVentas).visibility = GONE
                    include_filtro.findViewById<ImageView>(R.id.imgFicha).visibility = VISIBLE
	                include_filtro.findViewById<ImageView>(R.id.imgClose).visibility = VISIBLE
	                include_filtro.findViewById<CheckBox>(R.id.checkBoxComparar).visibility = VISIBLE
                }
                "OP3"-> {
                    include_filtro.findViewById<ImageView>(R.id.imgInfo).visibility = GONE
                    include_filtro.findViewById<ImageView>(R.id.imgVentas).visibility = GONE
                    include_filtro.findViewById<ImageView>(R.id.imgFicha).visibility = VISIBLE
	                include_filtro.findViewById<ImageView>(R.id.imgClose).visibility = VISIBLE
                    include_filtro.findViewById<CheckBox>(R.id.checkBoxComparar).visibility = VISIBLE
                }
                "OP4"->{
	                include_filtro.findViewById<ImageView>(R.id.imgClose).visibility = VISIBLE
	                include_filtro.findViewById<CheckBox>(R.id.checkBoxComparar).visibility = VISIBLE
                }
                "OP5"->{
	                include_filtro.findViewById<ImageView>(R.id.imgInfo).visibility = GONE
                    include_filtro.findViewById<ImageView>(R.id.imgVentas).visibility = GONE
                    include_filtro.findViewById<CheckBox>(R.id.checkBoxComparar).visibility = VISIBLE
                }
                "OP6"->{
	                include_filtro.findViewById<ImageView>(R.id.imgInfo).visibility = GONE
                    include_filtro.findViewById<ImageView>(R.id.imgVentas).visibility = GONE
                    include_filtro.findViewById<CheckBox>(R.id.checkBoxComparar).visibility = VISIBLE
                }

            }


            // The drag listener moves includePlanoNivel within two corner limits taken from the
            // screen size. The margin is marginEnd divided by the truncated density plus 0.5. For
            // example, marginEnd 48 at density 2.0 gives 2.5, which truncates to 2, so the margin
            // is 24 and the lower limit is (size.x - 24, size.y). The upper limit is (size.x -
            // 140, 140).
            val DragListenerFiltro = DragListenerFiltro(include_filtro, this.includePlanoNivel)
            val margen = params.marginEnd.div((resources.displayMetrics.density + 0.5f).toInt())
            DragListenerFiltro.setMaximoInferior((size.x - margen).toFloat(), size.y.toFloat())
            DragListenerFiltro.setMaximoSuperior(size.x.toFloat() - 140, 140f)
            this.includePlanoNivel!!.setOnTouchListener(DragListenerFiltro)

        } else {
             // Branch for units whose status is "Libre" or "Disponible". It hides the filter and
             // plan panels and labels the unit by its number. The close button only hides the
             // filter panel.
             include_filtro.findViewById<ImageView>(R.id.imgClose).setOnClickListener { include_filtro.visibility = GONE }
            include_filtro.visibility = GONE
            includePlanoNivel!!.visibility = GONE
            lblDepartamento.text = unidadSeleccionada!!.numero
            // Estatus del departamento
            if (unidadSeleccionada!!.disponibilidad != null) {
                // statusDpto keeps the raw status text, and getColorStatus colours the label to
                // match it.
                statusDpto = unidadSeleccionada!!.disponibilidad!!.estatus
                lblDisponibilidad.text = statusDpto
                Utilerias().getColorStatus(statusDpto, lblDisponibilidad)
            }
            if (unidadSeleccionada!!.achievedFrom != null) {
                // For units reached from a prototype, only the cluster and level positions are
                // read again from the pagers.
                if (unidadSeleccionada!!.achievedFrom!!.type.equals("Prototipo", ignoreCase = true)) {
                    val prototipo = unidadSeleccionada!!.achievedFrom!!.id
                    val posExacta = unidadSeleccionada!!.achievedFrom!!.position
                    val menosUno = -1
                    clusterSeleccionado = pagerCl.getPosicion()
                    fachadaSeleccionada1 = pagerNiv.getPosicion()
                }
            }

           // Price text is set only while the status layout is visible. This branch already limits
           // the status to "Libre" or "Disponible".
           if(layoutInfoStatus.visibility == VISIBLE){
               if (unidadSeleccionada!!.disponibilidad!!.estatus != "Libre" && unidadSeleccionada!!.disponibilidad!!.estatus != "Disponible") {

                   if(unidadSeleccionada!!.disponibilidad!!.ventas != null){
                       unidadSeleccionada!!.disponibilidad!!.ventas!!.apply {
                           lblPrecioDpto.text = "${monedaPrecio} ${Utilerias().precioAFormat(precio)}"
                       }
                   }
                       lblPrecioDpto.visibility = VISIBLE
                       lblPrecioDpto.typeface = fontBold

               }else{
               // Free units show the current prototype's price, or the fallback text from
               // precioDesdePrototipo, in bold.
               lblPrecioDpto.visibility = VISIBLE
               lblPrecioDpto.text = precioDesdePrototipo
               lblPrecioDpto.typeface = fontBold
           }

            }

            // Swaps the status layout for the unit detail layout, so the price block above runs
            // again only after the status layout is shown again.
            layoutInfoStatus.visibility = GONE
            layoutInfoDpto.visibility = VISIBLE
        }
    }

    /**
     * Resolves the prototype at the current cluster, level and prototype pager positions. It
     * returns that prototype's sale price text when precio.prototipo exists, and the fixed
     * promotional phrase otherwise. The prototype's precio must be non-null, or the !! throws.
     */
    private val precioDesdePrototipo: String? get() {
            val posicionCluster = pagerCl.getPosicion()
            val posicionNivel = pagerNiv.getPosicion()
            val posicionPrototipo = pagerProt.getPosicion()

            val prototipo: Prototipo = setPrototipoSeleccionado(posicionCluster, posicionNivel, posicionPrototipo)
            var precioConMoneda: String? = null
            if (prototipo != null) {
                Log.e("PRECIO", "Protto No NUll")
                val precioPrototipo = prototipo.precio
                if (precioPrototipo!!.prototipo != null) {
                    Log.e("PRECIO", "Precio No NUll")
                    val ventaPrototipo = precioPrototipo.prototipo
                    precioConMoneda = ventaPrototipo!!.precio
                    Log.e("PRRETE", "precio$precioConMoneda")
                    return precioConMoneda
                }
            }
            if (precioConMoneda == null) {
                precioConMoneda = "OPTIMIZA TIEMPO Y DINERO, COTIZA AQUÍ."
            }
            return precioConMoneda
        }

    /**
     * Fills the detail panel for the given unit and sets the quote button's action. Baths and
     * rooms print the text "null" when the unit or its prototype is null, because toString is
     * called on a nullable value.
     */
    private fun usarInformacionDpto(unidadSeleccionada: VistaUnidad?) {

        this.unidadSeleccionada = unidadSeleccionada
        nombreInfoUnidad.text = unidadSeleccionada?.numero
        infoUnidadBanios.text = unidadSeleccionada?.prototipo?.banios.toString()
        infoUnidadHabitaciones.text = unidadSeleccionada?.prototipo?.habitaciones.toString()

        val lastOption =   Variables.getUnidadMedidaActual(this.activity!!.application, this.activity!!)

        // Missing areas count as 0. For example, interior 60, exterior 10 and covered exterior 5
        // give an areaTotal of 75.0.
        val areaInterior = unidadSeleccionada?.areaInterior ?: 0
        val areaExterior = unidadSeleccionada?.areaExterior ?: 0
        val areaExteriorDescubierta = unidadSeleccionada?.areaExteriorDescubierta ?: 0
        val areaExteriorCubierta = unidadSeleccionada?.areaExteriorCubierta ?: 0
        val areaTerraza =  unidadSeleccionada?.areaTerraza ?: 0

        val areaTotal: Double = (areaInterior + areaExterior +areaExteriorDescubierta + areaExteriorCubierta + areaTerraza).toDouble()

        // When both are positive, the covered label set second replaces the terrace label.
        if (areaExteriorDescubierta > 0) {
            lblAreaUnidades.text = this
                    .activity!!.resources.getString(R.string.textAreaDisponibilidadTerraza)

        }
        if (areaExteriorCubierta > 0) {
            lblAreaUnidades.text = this
                    .activity!!.resources.getString(R.string.textAreaDisponibilidadapartamento)

        }

        // These views are looked up in the fragment's root view, which must exist, so this has to
        // run after the view is created.
        val lblnumeroDepartamentoInfo: TextView = view!!.findViewById<View>(R.id.lblnumeroDepartamentoInfo) as TextView
        val lblFachadaInfo: TextView = view!!.findViewById<View>(R.id.lblFachadaInfo) as TextView
        val lblPrototipoInfo: TextView = view!!.findViewById<View>(R.id.lblPrototipoInfo) as TextView
        val infoUnidadAreaTotal: TextView = view!!.findViewById<View>(R.id.infoUnidadAreaTotal) as TextView

        //prototipoInfoId, unidadInfoId, itemLayoutInfoId, gridInfoId, idioma, anteTexto, nivel, sup, combo sup, status, venta
        val instance = Utilerias.getInstance()
        // Only the context, the three info labels and the unit are passed in. Every other slot is
        // null.
        instance.infoUnidad(null, null, null, null, this.context!!, null, lblnumeroDepartamentoInfo as TextView?, lblFachadaInfo as TextView?, lblPrototipoInfo as TextView?, unidadSeleccionada, null, null, null)

        // The total area is formatted with the unit's medidas, and shows "-" when there are none.
        infoUnidadAreaTotal.text = if(unidadSeleccionada?.disponibilidad?.medidas == null) "-" else areaTotal.utilem(unidadSeleccionada?.disponibilidad?.medidas)


        lblnumeroDepartamento.text = unidadSeleccionada?.numero
        lblNombreFachadaInfo.text =   pagerNiv.vistaNivel?.nombre
        // This keeps only the text after the first ": ". When that separator is missing, as on a
        // second opening, the text stays as it is.
        lblNombreDesarrollo.text = lblNombreDesarrollo.text.toString().substringAfter(": ")
        // The facade and prototype names come from the level and prototype pagers, so they follow
        // the pages currently shown.
        lblPrototipoInfoUnidad.text =   pagerProt.prototipoDetalleItem?.nombre




        // When the development's cotizador id equals Variables.cotizadorOriginaId, Cotizador opens
        // with the level pager's configVNA. Otherwise Cotizacion2 opens with the development's
        // configVNA, after the app language is applied. Both receive the same cluster detail,
        // positions and development id.
        btnCotizar.setOnClickListener {


            if(desarrollo.idCotizador.equals(Variables.cotizadorOriginaId)){
                val intentCotizar = Intent(context,Cotizador::class.java)

                intentCotizar.putExtra("configVNA", pagerNiv.configVNA)
                intentCotizar.putExtra("desarrollo", clusterDetalleSeleccionado)
                intentCotizar.putExtra("positionCluster", positionCluster)
                intentCotizar.putExtra("positionUnidad", positionUnidad)
                intentCotizar.putExtra("idDesarrollo", desarrollo.id)

                startActivity(intentCotizar)
            }else{

                val instanceUtileria = Utilerias.getInstance()
                val idioma = instanceUtileria.getIdioma(this.context!!)

                val locale = Locale(idioma)
                val config = Configuration()
                config.setLocale(locale)

                // Rewrites the fragment's resources configuration with only the chosen locale
                // before launching, so the quote screen resolves strings in that language.
                resources.updateConfiguration(config, null)
                val intentCotizar = Intent(context,Cotizacion2::class.java)

                intentCotizar.putExtra("configVNA", desarrollo.configVNA)
                intentCotizar.putExtra("desarrollo", clusterDetalleSeleccionado)
                intentCotizar.putExtra("positionCluster", positionCluster)
                intentCotizar.putExtra("positionUnidad", positionUnidad)
                intentCotizar.putExtra("idDesarrollo", desarrollo.id)



                startActivity(intentCotizar)
            }

        }
    }




    /**
     * Opens the facade list dialog over all clusters of the development. clusters must be
     * non-null.
     */
    private fun fachadaListado() {

        FachadaListado(desarrollo.clusters!!, this, ll).show()

    }

    /**
     * Returns the clusterDetalle field and throws if it is still null. Before that it logs the
     * first cluster name, which requires desarrollo, its clusters and that name to be non-null.
     */
    private fun getClusterDetalle(nombre: String?): ClusterDetalle {

            FuncionesPrototipo.obtenerClusterDetalle(null,
                    null)

            if (clusterDetalle != null) {
                Log.e("imgLux", clusterDetalle!!.desarrollo!!.clusters!![0].nombre!!)
            }
            return clusterDetalle!!
        }

    /**
     * Shows the comparison units saved in shared preferences as label text, and hides the label
     * when nothing is stored.
     */
    private fun mostrarDptosSeleccionados(title: String?) {

        val utilerias = Utilerias()
        val unidadesSeleccionadas = utilerias.recuperarUnidadesSharedPreferences(this.activity)
        Log.e("unidadesSeleccionadas", unidadesSeleccionadas)
        unidadesSeleccionadas?.let {
            lblUnidadesComparar.visibility = VISIBLE
            lblUnidadesComparar.text = unidadesSeleccionadas
        }?: run {
            lblUnidadesComparar.visibility = GONE
        }


    }

    /**
     * Replaces the frameLayout content with a new development fragment tagged with this class's
     * simple name. No back stack entry is added, so Back does not return to this screen.
     */
    override fun onBackPressed() {

        this.fragmentManager!!.beginTransaction().replace(R.id.frameLayout, FragmentDesarrollo.newInstance(), this::class.java.simpleName).commit()

    }

}
