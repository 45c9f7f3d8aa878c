/*
 * Builds a list of a development's units grouped by cluster, lets the user filter it, and lets
 * them mark units for comparison. The list is shown either in a dialog or inside a caller-supplied
 * view. inicio or inicioSinFachada stores the dependencies, resolves the icon files, and starts
 * one Firestore read per cluster through cambioTorre. It then calls buscarDpto, which binds the
 * widgets, loads the saved filter settings and installs the listeners. Each finished read appends
 * a header row and that cluster's units to arrayListDepartamentos, then calls actualizarListdo,
 * which filters the rows and feeds the SectionAdapter. Filter state lives in fields shared by
 * every listener; filtroGuardar persists it, and the marked units are kept as a JSON list in the
 * "DepartamentosComparar" preferences.
 */
package secciones.comparador

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.TranslateAnimation
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.ceryle.radiorealbutton.RadioRealButton
import co.ceryle.radiorealbutton.RadioRealButtonGroup

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import com.shuhart.stickyheader.StickyAdapter
import com.shuhart.stickyheader.StickyHeaderItemDecorator
import com.squareup.picasso.Picasso

import elvovo.Desarrollos

import io.realm.Realm

import java.io.File
import java.text.DecimalFormat
import java.text.NumberFormat

import menu_principal.ClickListenerMenu

import modelo.ClusterDetalle
import modelo.ClusterResumen
import modelo.DptoComparar
import modelo.MediaBD
import modelo.Prototipo
import modelo.UnidadDetalle

import mx.valrofen.R

import secciones.filtro_comparador.ChildModel
import secciones.filtro_comparador.HeaderModel
import secciones.filtro_comparador.Section
import secciones.filtro_comparador.SectionAdapter

import utilerias.Utilerias

/**
 * The constructor's context argument is not stored; the context, activity and prototipos fields
 * are set by inicio or inicioSinFachada, which must run before buscarDpto, cambioTorre or the
 * preference helpers touch them.
 */
class BuscarDpto(context: Context, vmes: DepartamentoSeleccionado) {

    lateinit var context: Context
    lateinit var activity: FragmentActivity
    /**
     * Receiver of selection callbacks from the list; copied from vmes at the start of each inicio
     * call.
     */
    var vme: DepartamentoSeleccionado? = null
    var statusDpto = "Todos"
    /**
     * -1 (or 0) means no bedroom filter; a positive value keeps only units with exactly that many
     * bedrooms.
     */
    var filtroRecamaras = -1
    /**
     * Matched as a case-sensitive substring of each unit's nombre; empty means no name filter.
     */
    var filtroNombreDpto = ""
    /**
     * Last thumb values reported by the seekbars; these, with positionRecamaras and
     * positionStatus, are what filtroGuardar writes when the lock is on.
     */
    var maxValueSelectedArea = 0
    var minValueSelectedArea = 0
    var maxValueSelectedPrecio = 0
    var minValueSelectedPrecio = 0
    var positionRecamaras = 0
    var positionStatus = 0
    /**
     * False until actualizarListdo has created the adapter and attached it; later refreshes only
     * swap the adapter's data.
     */
    var adaptado = false

    internal var vmes: DepartamentoSeleccionado = vmes

    var alertDialog: Dialog? = null
    lateinit var prototipos: MutableMap<String, Prototipo>

    lateinit var lblAreaMin: TextView
    lateinit var lblAreaMax: TextView
    lateinit var lblPrecioMin: TextView
    lateinit var lblPrecioMax: TextView
    lateinit var txtBuscarDpto: EditText
    lateinit var lblLimpiar: TextView
    lateinit var lblCerrar: TextView
    lateinit var imgCandado: ImageView

    lateinit var radioStatus: RadioRealButtonGroup
    lateinit var radioRecamaras: RadioRealButtonGroup
    lateinit var rangePrecio: CrystalRangeSeekbar
    lateinit var rangeArea: CrystalRangeSeekbar
    lateinit var lblFiltrar: TextView
    lateinit var lblEstatus: TextView
    lateinit var lblRecamaras: TextView
    lateinit var lblPrecio: TextView
    lateinit var lblArea: TextView
    var myView: View? = null
    lateinit var imgVerFiltro: ImageView
    var isUp = false
    /**
     * Id of the most recently clicked row, used to add it to or remove it from the comparison
     * preferences.
     */
    var idUnidadFiltro = ""

    /**
     * Stay null unless the matching icon file exists on disk; obtenerIconos fills them, and they
     * are handed to the adapter when it is built.
     */
    var rutaIcnRecamara: File? = null
    var rutaIcnMtsTotales: File? = null
    var colorRecamara = ""
    var colorMetros = ""
    /**
     * Passed through to SectionAdapter unchanged; only inicioSinFachada sets it.
     */
    var lineas = 0

    lateinit var recyclerView: RecyclerView


    var arrayHeaders: ArrayList<String> = ArrayList()
    /**
     * Unfiltered rows of every loaded cluster; header rows are UnidadDetalle objects whose id is
     * "Header" and whose nombre is the cluster name.
     */
    var arrayListDepartamentos: ArrayList<UnidadDetalle> = ArrayList()
    /**
     * The section list currently shown; the click handler indexes into it, so positions always
     * refer to the last filtered result.
     */
    private var sectionArrayList: ArrayList<Section>? = null
    var adapter: SectionAdapter? = null
    /**
     * Running counters used by cambioTorre to stamp rows; actualizarListdo later overwrites the
     * header field of every row that passes the filters.
     */
    var header = 0
    var conta = 0
    var margenFiltro = false
    /**
     * When true, a click only reports the unit and closes the dialog instead of toggling its
     * comparison mark.
     */
    var soyDisponibilidad = false

    fun inicio(
        clusters: MutableMap<String, ClusterResumen>?,
        id: String,
        activity: FragmentActivity?,
        context: Context,
        prototipos: MutableMap<String, Prototipo>?,
        soyDisponibilidad: Boolean
    ) {
        // activity, prototipos and clusters are force-unwrapped, so passing null for any of them
        // throws here.
        this.soyDisponibilidad = soyDisponibilidad
        vme = vmes
        this.activity = activity!!
        this.context = context
        this.prototipos = prototipos!!
        arrayListDepartamentos = ArrayList()
        obtenerIconos()
        // Clusters are processed in ascending orden, which decides the order of arrayHeaders and
        // the order in which the reads are started.
        var listClustersOrdenados = clusters!!.entries.sortedWith(
            compareBy {
                it.value.orden
            }
        )
        // Header names are collected in the sorted cluster order before any query starts.
        // Section titles in actualizarListdo come from each header row's own name.
        for ((idCluster, cluster) in listClustersOrdenados) {
            arrayHeaders.add(cluster.nombre)
        }
        // cambioTorre only starts an asynchronous read and returns, so all reads are in flight
        // before buscarDpto binds the views. The completion listeners call actualizarListdo, which
        // needs those views, and they are handled after this method returns.
        for ((idCluster, cluster) in listClustersOrdenados) {
            cambioTorre(idCluster, id, cluster.nombre)
        }
        // Forces the next actualizarListdo to build a new adapter for the recyclerView bound by
        // buscarDpto.
        adaptado = false

        // Passing null makes buscarDpto build and show its own dialog.
        buscarDpto(null)
    }

    /**
     * Same sequence as inicio, but clusters are ordered by oSinFachada and the filter UI is bound
     * inside the given view instead of a dialog; lineas and margenFiltro are stored first because
     * buscarDpto and the adapter read them.
     */
    fun inicioSinFachada(
        clusters: MutableMap<String, ClusterResumen>?,
        id: String,
        activity: FragmentActivity?,
        context: Context,
        prototipos: MutableMap<String, Prototipo>?,
        soyDisponibilidad: Boolean,
        view: View,
        lineas: Int,
        margenFiltro: Boolean
    ) {
        this.soyDisponibilidad = soyDisponibilidad
        vme = vmes
        this.activity = activity!!
        this.context = context
        this.prototipos = prototipos!!
        arrayListDepartamentos = ArrayList()
        this.lineas = lineas
        this.margenFiltro = margenFiltro
        obtenerIconos()
        var listClustersOrdenados = clusters!!.entries.sortedWith(
            compareBy {
                it.value.oSinFachada
            }
        )

        for ((idCluster, cluster) in listClustersOrdenados) {
            arrayHeaders.add(cluster.nombre)
            Log.e("map",cluster.nombre.toString())
        }
        for ((idCluster, cluster) in listClustersOrdenados) {
            cambioTorre(idCluster, id, cluster.nombre)
        }
        adaptado = false

        buscarDpto(view)
    }


    /**
     * Binds every widget either from the given view or from a new dialog using R.layout.filtro,
     * then loads the saved filter configuration, installs the listeners and, in dialog mode, shows
     * the dialog. All lateinit widget fields are assigned in both branches, so every later line
     * can use them.
     */
    private fun buscarDpto(view: View?) {

        if (view != null) {
            lblAreaMin = view!!.findViewById(R.id.lblAreaMin)
            lblAreaMax = view!!.findViewById(R.id.lblAreaMax)
            lblPrecioMin = view!!.findViewById(R.id.lblPrecioMin)
            lblPrecioMax = view!!.findViewById(R.id.lblPrecioMax)
            txtBuscarDpto = view!!.findViewById(R.id.txtBuscarDpto)
            lblLimpiar = view!!.findViewById(R.id.lblLimpiar)
            lblCerrar = view!!.findViewById(R.id.lblCerrar)
            imgCandado = view!!.findViewById(R.id.imgCandado)
            radioStatus = view!!.findViewById(R.id.radioStatus)
            radioRecamaras = view!!.findViewById(R.id.radioRecamaras)
            rangePrecio = view!!.findViewById(R.id.rangePrecio)
            rangeArea = view!!.findViewById(R.id.rangeArea)
            lblFiltrar = view!!.findViewById(R.id.lblFiltrar)
            lblEstatus = view!!.findViewById(R.id.lblEstatus)
            lblRecamaras = view!!.findViewById(R.id.lblRecamaras)
            lblPrecio = view!!.findViewById(R.id.lblPrecio)
            lblArea = view!!.findViewById(R.id.lblArea)
            myView = view!!.findViewById(R.id.my_view)
            imgVerFiltro = view!!.findViewById(R.id.imgVerFiltro)
            recyclerView = view!!.findViewById(R.id.recycler_view)
            // In embedded mode there is no dialog to close, so the close label is hidden and its
            // click handler, which force-unwraps alertDialog, cannot fire.
            lblCerrar.visibility = View.GONE
            // setMargins takes pixels, so the right margin is 128 px regardless of screen density;
            // the cast requires imgVerFiltro's parent to be a LinearLayout.
            if (margenFiltro) {
                var lp = imgVerFiltro.layoutParams
                var params = lp as LinearLayout.LayoutParams
                params.setMargins(0, 0, 128, 0)
                imgVerFiltro.layoutParams = params
            }

        } else {

            // Dialog mode: alertDialog is non-null only in this branch, and it is shown at the end
            // of this method.
            alertDialog = Dialog(context)
            alertDialog?.let {
                it.requestWindowFeature(Window.FEATURE_NO_TITLE)
                it.setCancelable(true)
                it.setContentView(R.layout.filtro)

                lblAreaMin = it.findViewById(R.id.lblAreaMin)
                lblAreaMax = it.findViewById(R.id.lblAreaMax)
                lblPrecioMin = it.findViewById(R.id.lblPrecioMin)
                lblPrecioMax = it.findViewById(R.id.lblPrecioMax)
                txtBuscarDpto = it.findViewById(R.id.txtBuscarDpto)
                lblLimpiar = it.findViewById(R.id.lblLimpiar)
                lblCerrar = it.findViewById(R.id.lblCerrar)
                imgCandado = it.findViewById(R.id.imgCandado)
                radioStatus = it.findViewById(R.id.radioStatus)
                radioRecamaras = it.findViewById(R.id.radioRecamaras)
                rangePrecio = it.findViewById(R.id.rangePrecio)
                rangeArea = it.findViewById(R.id.rangeArea)
                lblFiltrar = it.findViewById(R.id.lblFiltrar)
                lblEstatus = it.findViewById(R.id.lblEstatus)
                lblRecamaras = it.findViewById(R.id.lblRecamaras)
                lblPrecio = it.findViewById(R.id.lblPrecio)
                lblArea = it.findViewById(R.id.lblArea)
                myView = it.findViewById(R.id.my_view)
                imgVerFiltro = it.findViewById(R.id.imgVerFiltro)
                recyclerView = it.findViewById(R.id.recycler_view)

            }
        }




        lblCerrar.setOnClickListener {

            alertDialog!!.dismiss()
        }

        // The font is loaded from assets each time this method runs and applied to every text
        // widget below.
        var tifLatoRegular = Typeface.createFromAsset(activity.assets, "fonts/raleway_regular.ttf")
        lblCerrar.typeface = tifLatoRegular
        lblLimpiar.typeface = tifLatoRegular
        lblAreaMin.typeface = tifLatoRegular
        lblAreaMax.typeface = tifLatoRegular
        lblPrecioMin.typeface = tifLatoRegular
        lblPrecioMax.typeface = tifLatoRegular
        txtBuscarDpto.typeface = tifLatoRegular
        lblFiltrar.typeface = tifLatoRegular
        lblRecamaras.typeface = tifLatoRegular
        lblEstatus.typeface = tifLatoRegular
        lblPrecio.typeface = tifLatoRegular
        lblArea.typeface = tifLatoRegular

        // The lock toggles guardarFiltro and persists at once: turning it on writes the current
        // selection with esPersonalizado true, and turning it off writes only esPersonalizado
        // false.
        imgCandado.setOnClickListener {

            if (guardarFiltro == true) {
                Picasso.get().load(R.drawable.placeholder).into(imgCandado)
                guardarFiltro = false
            } else {
                guardarFiltro = true
                Picasso.get().load(R.drawable.placeholder).into(imgCandado)
            }

            filtroGuardar()
        }

        recyclerView.setLayoutManager(LinearLayoutManager(activity));
        // Reset so a click before the first refresh sees an empty list rather than a previous one.
        sectionArrayList = ArrayList<Section>()


        txtBuscarDpto.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                cs: CharSequence, arg1: Int, arg2: Int, arg3: Int
            ) {
            }

            // Each keystroke refilters the whole list; setting the text programmatically, as
            // Limpiar does, also ends up here.
            override fun onTextChanged(cs: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
                filtroNombreDpto = cs.toString()
                actualizarListdo(arrayListDepartamentos)
            }

            override fun afterTextChanged(arg0: Editable) {
            }
        })
        // "configBusquedaPersonalizada" holds the user's saved selection; "configBusqueda" holds
        // the general bounds that both branches use for the seekbar limits.
        var sharedPrefs = activity.getSharedPreferences("configBusquedaPersonalizada", Context.MODE_PRIVATE)


        var areaMaxima = 0L
        var areaMinima = 0L
        var precioMaximo = 0L
        var precioMinimo = 0L
        var recamaras = 0
        var status = 0

        // valores seleccionados al iniciar (personalizados o los de la configuración general)
        var areaMaximaTemp = 0L
        var areaMinimaTemp = 0L
        var precioMaximoTemp = 0L
        var precioMinimoTemp = 0L

        // Saved selection: the thumb start values, bedrooms and status come from the personalized
        // file, while the seekbar limits still come from the general file.
        if (sharedPrefs.getBoolean("esPersonalizado", false) == true) {
            Picasso.get().load(R.drawable.placeholder).into(imgCandado)
            guardarFiltro = true

            areaMaximaTemp = sharedPrefs.getLong("areaTotalMaxima", 0)
            areaMinimaTemp = sharedPrefs.getLong("areaTotalMinima", 0)
            precioMaximoTemp = sharedPrefs.getLong("precioMaximo", 0)
            precioMinimoTemp = sharedPrefs.getLong("precioMinimo", 0)
            recamaras = sharedPrefs.getInt("recamaras", 0)
            Log.e("shared", "perzonalizado true  " + recamaras)
            status = sharedPrefs.getInt("status", 0)
            positionRecamaras = recamaras

            maxValueSelectedArea = areaMaximaTemp.toInt()
            minValueSelectedArea = areaMinimaTemp.toInt()
            maxValueSelectedPrecio = precioMaximoTemp.toInt()
            minValueSelectedPrecio = precioMinimoTemp.toInt()
            positionStatus = status
            filtroRecamaras = recamaras



            var sharedPrefs1 = activity.getSharedPreferences("configBusqueda", Context.MODE_PRIVATE)
            areaMaxima = sharedPrefs1.getLong("areaTotalMaxima", 0)
            areaMinima = sharedPrefs1.getLong("areaTotalMinima", 0)
            precioMaximo = sharedPrefs1.getLong("precioMaximo", 0)
            precioMinimo = sharedPrefs1.getLong("precioMinimo", 0)
        } else {
            // No saved selection: the thumbs start at the general bounds. In this branch recamaras
            // and status only position the radio buttons; filtroRecamaras and positionRecamaras
            // keep their current values until a button is clicked or Limpiar is pressed.
            guardarFiltro = false
            Picasso.get().load(R.drawable.placeholder).into(imgCandado)
            var sharedPrefs = activity.getSharedPreferences("configBusqueda", Context.MODE_PRIVATE)
            areaMaxima = sharedPrefs.getLong("areaTotalMaxima", 0)
            areaMinima = sharedPrefs.getLong("areaTotalMinima", 0)
            precioMaximo = sharedPrefs.getLong("precioMaximo", 0)
            precioMinimo = sharedPrefs.getLong("precioMinimo", 0)
            recamaras = sharedPrefs.getInt("recamaras", 0)
            Log.e("shared", "perzonalizado false  " + recamaras)
            status = sharedPrefs.getInt("status", 0)
            areaMaximaTemp = areaMaxima
            areaMinimaTemp = areaMinima
            precioMaximoTemp = precioMaximo
            precioMinimoTemp = precioMinimo
        }

        // The active filter bounds start at the full configured range, not at the saved thumb
        // positions; the seekbar listeners narrow them once they report values.
        filtroAreaMinima = areaMinima.toInt()
        filtroPrecioMinimo = precioMinimo.toInt()
        filtroAreaMaxima = areaMaxima.toInt()
        filtroPrecioMaximo = precioMaximo.toInt()


        // A stored maximum of 0 is read as "not configured"; for example, with nothing saved, area
        // runs 0..600 and price 0..40,000,000. The Temp start values were copied before these
        // defaults are applied.
        if (areaMaxima == 0L) {
            areaMaxima = 600
            filtroAreaMaxima = areaMaxima.toInt()
        }
        if (precioMaximo == 0L) {
            precioMaximo = 40000000
            filtroPrecioMaximo = precioMaximo.toInt()
        }



        radioRecamaras.setPosition(recamaras)
        radioStatus.setPosition(status)
        if (status == 0) {
            statusDpto = "Disponible"
        } else if (status == 1) {
            statusDpto = "Todos"
        }


        // The seekbar limits are set before the start values at the end of this method so the
        // thumbs are placed within the final range.
        rangeArea.setMinValue(areaMinima)
        rangeArea.setMaxValue(areaMaxima)
        rangeArea.setRightThumbColor(Color.parseColor("#bfa37a"))
        rangeArea.setBarColor(Color.parseColor("#bfa37a"))
        rangeArea.setBarHighlightColor(Color.parseColor("#bfa37a"))
        rangeArea.setLeftThumbColor(Color.parseColor("#bfa37a"))
        rangeArea.setLeftThumbHighlightColor(Color.parseColor("#bfa37a"))
        rangeArea.setRightThumbHighlightColor(Color.parseColor("#bfa37a"))

        // Status changes refilter and are saved right away; filtroGuardar writes values only while
        // the lock is on.
        radioStatus.setOnClickedButtonListener(object :
            RadioRealButtonGroup.OnClickedButtonListener {
            override fun onClickedButton(button: RadioRealButton?, posicion: Int) {

                positionStatus = posicion

                if (posicion == 0) {
                    statusDpto = "Disponible"
                } else if (posicion == 1) {
                    statusDpto = "Todos"
                }
                actualizarListdo(arrayListDepartamentos)
                filtroGuardar()

            }
        })

        // Restores the values captured when this method ran: the startup radio positions and the
        // full seekbar bounds, including the 600 and 40,000,000 defaults. It also clears the name
        // text. The saved preferences are not rewritten.
        lblLimpiar.setOnClickListener {
            txtBuscarDpto.setText("")
            radioRecamaras.setPosition(recamaras)
            radioStatus.setPosition(status)
            positionRecamaras = recamaras
            // A captured position of 0 means "any", so it becomes -1; for example, a position of 3
            // filters to exactly 3 bedrooms.
            filtroRecamaras = if (recamaras >= 1) recamaras else -1
            positionStatus = status
            if (status == 0) {
                statusDpto = "Disponible"
            } else if (status == 1) {
                statusDpto = "Todos"
            }


            rangeArea.setMinStartValue(areaMinima!!).setMaxStartValue(areaMaxima).apply()
            rangePrecio.setMinStartValue(precioMinimo!!).setMaxStartValue(precioMaximo).apply()
            actualizarListdo(arrayListDepartamentos)

        }


        radioRecamaras.setOnClickedButtonListener(object :
            RadioRealButtonGroup.OnClickedButtonListener {
            override fun onClickedButton(button: RadioRealButton?, posicion: Int) {
                positionRecamaras = posicion
                // Position 0 is the "all" button and disables the filter; any other position is
                // used directly as the bedroom count, so the buttons must be laid out in count
                // order.
                if (posicion == 0) {
                    filtroRecamaras = -1

                } else if (posicion >= 1) {
                    filtroRecamaras = posicion
                }
                actualizarListdo(arrayListDepartamentos)
                filtroGuardar()
            }
        })

        // Area values are shown unformatted and stored both as the filter bounds and as the values
        // filtroGuardar persists.
        rangeArea.setOnRangeSeekbarChangeListener(object : OnRangeSeekbarChangeListener {
            override fun valueChanged(minValue: Number, maxValue: Number) {
                lblAreaMin.text = "${minValue}"
                lblAreaMax.text = "${maxValue}"
                minValueSelectedArea = minValue.toInt()
                maxValueSelectedArea = maxValue.toInt()
                filtroAreaMinima = minValue.toInt()
                filtroAreaMaxima = maxValue.toInt()
                actualizarListdo(arrayListDepartamentos)
                filtroGuardar()
            }
        })

        rangePrecio.setMinValue(precioMinimo)
        rangePrecio.setMaxValue(precioMaximo)
        rangePrecio.setRightThumbColor(Color.parseColor("#bfa37a"))
        rangePrecio.setBarColor(Color.parseColor("#bfa37a"))
        rangePrecio.setBarHighlightColor(Color.parseColor("#bfa37a"))
        rangePrecio.setLeftThumbColor(Color.parseColor("#bfa37a"))
        rangePrecio.setLeftThumbHighlightColor(Color.parseColor("#bfa37a"))
        rangePrecio.setRightThumbHighlightColor(Color.parseColor("#bfa37a"))

        // Places the thumbs at the saved or default selection inside the limits set above.
        rangeArea.setMinStartValue(areaMinimaTemp).setMaxStartValue(areaMaximaTemp).apply()
        rangePrecio.setMinStartValue(precioMinimoTemp).setMaxStartValue(precioMaximoTemp).apply()

        // Groups thousands using the default locale's separator; for example, 2500000 becomes
        // "2,500,000" where the separator is a comma.
        val formatter: NumberFormat = DecimalFormat("#,###")

        rangePrecio.setOnRangeSeekbarChangeListener(object : OnRangeSeekbarChangeListener {
            override fun valueChanged(minValue: Number, maxValue: Number) {
                lblPrecioMin.text = formatter.format(minValue)
                lblPrecioMax.text = formatter.format(maxValue)
                minValueSelectedPrecio = minValue.toInt()
                maxValueSelectedPrecio = maxValue.toInt()
                filtroPrecioMinimo = minValue.toInt()
                filtroPrecioMaximo = maxValue.toInt()
                actualizarListdo(arrayListDepartamentos)
                filtroGuardar()
            }
        })
        // The filter panel starts hidden; imgVerFiltro slides it in and out, and isUp records
        // which way the next click goes.
        myView!!.visibility = View.INVISIBLE



        imgVerFiltro.setOnClickListener() {

            if (isUp) {
                slideDown(myView)
            } else {
                slideUp(myView)
            }
            isUp = !isUp
        }



        // Reset so the first click after each setup always slides the panel in.
        isUp = false
        // In embedded mode alertDialog is null and this block is skipped. A dialog can close only
        // through lblCerrar, the back key, or a click in the availability list, because outside
        // touches are disabled.
        alertDialog?.let {
            it.setCanceledOnTouchOutside(false)
            val window = it.window
            window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.show()
        }


    }

    var guardarFiltro = false
    /**
     * Bounds used by actualizarListdo for price and area; a unit must fall inside both ranges,
     * inclusive, to be shown.
     */
    var filtroAreaMinima = 0
    var filtroPrecioMinimo = 0
    var filtroAreaMaxima = 0
    var filtroPrecioMaximo = 0
    /**
     * Uses commit, so the write finishes before the call returns. With the lock off, only the flag
     * is cleared; the last saved values stay in the file but are ignored at the next start.
     */
    private fun filtroGuardar() {

        var sharedPrefs = activity.getSharedPreferences("configBusquedaPersonalizada", Context.MODE_PRIVATE)
        var editor = sharedPrefs.edit()
        if (guardarFiltro) {
            Log.e("shared", "recámaras " + positionRecamaras)

            editor?.putLong("areaTotalMaxima", maxValueSelectedArea.toLong())
            editor?.putLong("areaTotalMinima", minValueSelectedArea.toLong())
            editor?.putLong("precioMaximo", maxValueSelectedPrecio.toLong())
            editor?.putLong("precioMinimo", minValueSelectedPrecio.toLong())
            editor?.putInt("recamaras", positionRecamaras)
            editor?.putInt("status", positionStatus)
            editor?.putBoolean("esPersonalizado", true)
            editor?.commit()
        } else {

            editor?.putBoolean("esPersonalizado", false)
            editor?.commit()
        }
    }

    /**
     * Shifts the view right by its own width over 500 ms; fillAfter keeps it there, but its
     * visibility stays VISIBLE.
     */
    fun slideDown(view: View?) {
        if (view == null) throw NullPointerException()
        val animate = TranslateAnimation(
                0f,  // fromXDelta
                view.width.toFloat(),  // toXDelta
                0f,  // fromYDelta
                0f
        ) // toYDelta
        animate.setDuration(500)
        animate.setFillAfter(true)
        view.startAnimation(animate)
    }

    /**
     * Makes the view visible, then slides it from one width to the right back to its laid-out
     * position. A view that has not been measured yet has width 0 and does not move.
     */
    fun slideUp(view: View?) {
        if (view == null) throw NullPointerException()
        view.visibility = View.VISIBLE
        val animate = TranslateAnimation(
                view.width.toFloat(),  // fromXDelta
                0f,  // toXDelta
                0f,  // fromYDelta
                0f
        ) // toYDelta
        animate.setDuration(500)
        animate.setFillAfter(true)
        view.startAnimation(animate)
    }


    /**
     * Reads one cluster document and appends a header row plus that cluster's units to
     * arrayListDepartamentos. Rows are appended when each response arrives, so a cluster's block
     * is placed by arrival order, not by the order the reads started.
     */
    fun cambioTorre(idCluster: String, idDesarrollo: String, nombreCluster: String) {
        val sharedPrefs = activity.getSharedPreferences("DepartamentosComparar", Context.MODE_PRIVATE)
        var gson = Gson()
        // Saved comparison entries are read once, before the request, and used to pre-mark units
        // that were already chosen.
        var json = sharedPrefs.getString("arrayIdDptos", null)

        var arraySharedPrefes: MutableList<DptoComparar> = ArrayList()
        if (json != null) {
            arraySharedPrefes = gson.fromJson(json, Array<DptoComparar>::class.java).toMutableList()
        }


        var db = FirebaseFirestore.getInstance()
                .collection("Corporativos")

        var utilerias = Utilerias()

        // Path: Corporativos/<corporativo id from
        // Utilerias>/Desarrollos/<idDesarrollo>/Clusters/<idCluster>.
        db.document(utilerias.obtenerCorporativo(context = context))
                .collection("Desarrollos")
                .document(idDesarrollo)
                .collection("Clusters")
                .document(idCluster)
                .get()
                .addOnSuccessListener { documentO ->
                    documentO!!.let {
                        // A missing document or one with no data adds nothing, not even a header
                        // row.
                        if (documentO.data != null) {
                            var clusterDetalle = documentO.toObject(ClusterDetalle::class.java)
                            clusterDetalle?.let {
                                // The header row goes in before its units so that
                                // actualizarListdo, scanning in list order, assigns each unit to
                                // the header just above it.
                                var unidadHeader = UnidadDetalle()

                                unidadHeader.nombre = nombreCluster
                                unidadHeader.id = "Header"
                                unidadHeader.header = header
                                arrayListDepartamentos.add(unidadHeader)
                                clusterDetalle?.let {
                                    it.unidades?.let {

                                        // Units are appended in ascending orden within their
                                        // cluster.
                                        var listUnidadesOrdenados = it.entries.sortedWith(
                                            compareBy {
                                                it.value.orden
                                            }
                                        )

                                        for ((id, unida) in listUnidadesOrdenados) {

                                            // Units whose idPrototipo is not in prototipos keep
                                            // their own name, area and bedroom values; a matched
                                            // prototype without an areaTotal leaves the unit's
                                            // area as is.
                                            prototipos[unida.idPrototipo]?.let {
                                                unida.nombreProto = it.nombre
                                                it.metrajes?.let {
                                                    it.areaTotal?.let {
                                                        unida.areaTotal = it
                                                    }
                                                }
                                                // Throws if the matched prototype has no
                                                // caracteristicas or no recamaras.
                                                unida.recamaras = it?.caracteristicas!!.recamaras!!




                                            }

                                            // A unit is marked when its id matches any saved
                                            // entry; an existing mark is never cleared here.
                                            if (json != null) {

                                                for (i in 0..arraySharedPrefes.size - 1) {
                                                    if (unida.id == arraySharedPrefes[i].id) {
                                                        unida.marcar = 1
                                                    }
                                                }

                                            } else {
                                                Log.e("esnul4", "achis ñeñe")
                                            }

                                            unida.header = header
                                            arrayListDepartamentos.add(unida)
                                            conta++
                                        }
                                        // Leaves both header and conta at one more than the
                                        // previous conta; for example, after three units conta is
                                        // 3, and both header and conta end at 4.
                                        header = conta++
                                        header++
                                    }
                                }
                            }
                        }

                    }
                }.addOnCompleteListener{
                    // Runs whether the read succeeded or failed, so the list is refreshed once per
                    // cluster read.
                    Log.e("arrayListDepartamentos",arrayListDepartamentos.size.toString())
                    actualizarListdo(arrayListDepartamentos)
                }


    }

    /**
     * Resolves the bedroom and area icon files and their colors from the corporate asset
     * configuration. The adapter receives these values only when it is first built, so this must
     * run before the first actualizarListdo; both inicio methods call it first.
     */
    fun obtenerIconos() {
        Desarrollos.corporativo?.let {

            it.assets?.let {
                var icnpro = it.prototipo
                it.paquete?.let {

                    Log.e("paquete", "heyyy " + it.idMedia)
                    // The media record for the asset package supplies the folder name under the
                    // app's files directory where the icons are stored.
                    var realm = Realm.getDefaultInstance()
                    realm.where(MediaBD::class.java)
                            .equalTo("id", it.idMedia)
                            .findFirst()
                            ?.let {
                                var nombreConex = it.nombre
                                icnpro?.let {
                                    it.get("icnRecamara")?.let {
                                        it?.let {
                                            // The icon path, rutaIcnRecamara, and colorRecamara
                                            // are set only if the file exists; otherwise the path
                                            // stays null and the color keeps its previous value.
                                            var file = File(context.getFilesDir().path + '/' + nombreConex + '/' + it.icono)
                                            if (file.exists()) {
                                                Log.e("existe", "/data/user/0/mx.valrofen.moviliarias/files/" + nombreConex + "/" + it.icono)

                                                rutaIcnRecamara = File("${context.getFilesDir().path}/${nombreConex}/${it.icono}").absoluteFile
                                                it?.color?.let {
                                                    it?.hexColor?.let {
                                                        colorRecamara = it
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Same lookup as for the bedroom icon, filling
                                    // rutaIcnMtsTotales and colorMetros.
                                    it.get("icnMetros")?.let {
                                        it?.let {
                                            var file = File(context.getFilesDir().path + '/' + nombreConex + '/' + it.icono)
                                            if (file.exists()) {
                                                Log.e("existe", "/data/user/0/mx.valrofen.moviliarias/files/" + nombreConex + "/" + it.icono)

                                                rutaIcnMtsTotales = File("${context.getFilesDir().path}/${nombreConex}/${it.icono}").absoluteFile
                                                it?.color?.let {
                                                    it?.hexColor?.let {
                                                        colorMetros = it
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                }
            }
        }
    }


    /**
     * Applies all active filters to the full unit list and rebuilds the sections. Header rows pass
     * every filter so that every section keeps its title.
     */
    private fun actualizarListdo(unidades: List<UnidadDetalle>?) {
        // Filters apply in sequence to a new list each time; the UnidadDetalle objects are shared
        // with arrayListDepartamentos, so the header field set below changes the originals.
        var unidadesFiltradas = unidades

        if (statusDpto.equals("Disponible")) {
            unidadesFiltradas = unidadesFiltradas!!.filter {
                it.status == "Disponible" || it.id.equals("Header")
            }
        }
        // Checks only for positive values, so both -1 and 0 mean no bedroom filter.
        if (filtroRecamaras > 0) {

            unidadesFiltradas = unidadesFiltradas!!.filter {
                it.recamaras == filtroRecamaras || it.id.equals("Header")
            }
        }

        if (filtroNombreDpto.length > 0) {

            unidadesFiltradas = unidadesFiltradas!!.filter {
                it.nombre.contains(filtroNombreDpto) || it.id.equals("Header")
            }
        }

        //Precio y área, mínimos y máximos
        unidadesFiltradas = unidadesFiltradas!!.filter {
            (it.precio >= filtroPrecioMinimo && it.precio <= filtroPrecioMaximo && it.areaTotal >= filtroAreaMinima && it.areaTotal <= filtroAreaMaxima) || it.id.equals("Header")
        }

        // Each row's header becomes the index of the nearest header row at or above it in the
        // filtered list. For example, [Header A, u1, u2, Header B, u3] gives 0, 0, 0, 3, 3.
        var headerIndex: Int
        headerIndex = 0
        for (index in unidadesFiltradas!!.indices) {
            if (unidadesFiltradas!![index].id.equals("Header")) {
                headerIndex = index
            }
            unidadesFiltradas!![index]?.header = headerIndex
        }
        // Header rows become HeaderModels keyed by their own index, and units become ChildModels
        // keyed by their header's index, which is the grouping that SectionAdapter and the sticky
        // header decorator work from.
        var sectionArrayListFiltro = ArrayList<Section>()
        for (index in unidadesFiltradas!!.indices) {
            if (unidadesFiltradas!![index].id.equals("Header")) {
                var headerModel = HeaderModel(index)
                // Each header row carries its own cluster name, set in cambioTorre.
                headerModel.setheader(unidadesFiltradas!![index].nombre)
                headerModel?.unidad = unidadesFiltradas!![index]
                sectionArrayListFiltro.add(headerModel)
            } else {
                var childModel = ChildModel(unidadesFiltradas!![index].header)
                childModel?.child = unidadesFiltradas!![index].nombre
                childModel?.unidadDetalle = unidadesFiltradas!![index]
                sectionArrayListFiltro.add(childModel)
            }

        }
        // Stored before the adapter is touched so the click handler resolves positions against
        // this exact list.
        sectionArrayList = sectionArrayListFiltro
        // The first refresh after a start builds the adapter with the icon paths, colors and
        // lineas known at that moment; later refreshes only pass the new section list.
        if (!adaptado) {


            adapter = SectionAdapter(colorMetros,colorRecamara,rutaIcnMtsTotales,rutaIcnRecamara,lineas,activity, sectionArrayListFiltro, object : ClickListenerMenu {
                override fun onClick(vista: View, position: Int) {
                    // Reads the field rather than the captured list, because the adapter may since
                    // have been given a newer filtered list.
                    val sectionArrayListFiltro = sectionArrayList!!
                    idUnidadFiltro = sectionArrayListFiltro[position].unidad.id

                    // Comparison mode: a click toggles marcar, informs vme, and adds or removes
                    // the unit in the saved comparison list, so the mark persists across sessions.
                    if (soyDisponibilidad == false){
                        if (sectionArrayListFiltro[position].unidad.marcar == 0){

                            sectionArrayListFiltro[position].unidad.marcar = 1
                            vme!!.departamentoSeleccionado(sectionArrayListFiltro[position].unidad,true)
                            agregarDptoSharedPreferences(idUnidadFiltro,sectionArrayListFiltro[position].unidad.nombre)

                        }else {
                            sectionArrayListFiltro[position].unidad.marcar = 0
                            vme!!.departamentoSeleccionado(sectionArrayListFiltro[position].unidad,false)
                            eliminarDptoSharedPreferences(idUnidadFiltro)

                        }
                    } else {
                        // Availability mode: the unit is reported with false and its mark is left
                        // unchanged.
                        vme!!.departamentoSeleccionado(sectionArrayListFiltro[position].unidad,false)
                    }
                    // Full redraw so the changed mark is shown.
                    adapter!!.notifyDataSetChanged()
                    if (soyDisponibilidad) {
                        alertDialog?.let {

                            it.dismiss()
                        }
                    }
                }
            })
            Log.e("lalala","colocar_adapter ")
            recyclerView.setAdapter(adapter)
            // Sticky headers are attached only once, together with the adapter, since the
            // decorator stays bound to the recyclerView.
            val headerItemDecoration = StickyHeaderItemDecorator(adapter as StickyAdapter<RecyclerView.ViewHolder?, RecyclerView.ViewHolder?>)
            headerItemDecoration!!.attachToRecyclerView(recyclerView)
            adaptado = true
        } else {

            adapter!!.updateReceiptsList(sectionArrayListFiltro)
        }


    }

    /**
     * Removes every saved entry with this id and writes the rest back. If nothing was ever saved,
     * the method writes nothing.
     */
    fun eliminarDptoSharedPreferences(idUnidadFiltro: String) {

        val sharedPrefs = activity.getSharedPreferences("DepartamentosComparar", Context.MODE_PRIVATE)
        var gson = Gson()
        var json = sharedPrefs.getString("arrayIdDptos", null)

        var arraySharedPrefes: MutableList<DptoComparar> = ArrayList()
        if (json != null) {
            arraySharedPrefes = gson.fromJson(json, Array<DptoComparar>::class.java).toMutableList()
            // Removal goes through the iterator so entries can be dropped while looping without
            // breaking the iteration.
            var iter = arraySharedPrefes.iterator()
            for (destino in iter) {
                if (destino.id == idUnidadFiltro) {
                    iter.remove()
                }
            }
            val preferenciasEditor = activity.getSharedPreferences("DepartamentosComparar", Context.MODE_PRIVATE).edit()
            var gson = Gson()
            var jsonDepartamentos = gson.toJson(arraySharedPrefes)
            Log.e("json", json.toString())

            preferenciasEditor?.putString("arrayIdDptos", jsonDepartamentos)
            preferenciasEditor?.commit()
        }

    }

    /**
     * Appends the unit without checking for an existing entry with the same id, starting a new
     * list when none is saved; eliminarDptoSharedPreferences removes every match.
     */
    private fun agregarDptoSharedPreferences(idUnidadFiltro: String, nombre: String) {
        val sharedPrefs = activity.getSharedPreferences("DepartamentosComparar", Context.MODE_PRIVATE)
        var gson = Gson()
        var json = sharedPrefs.getString("arrayIdDptos", null)
        var arraySharedPrefes: MutableList<DptoComparar> = ArrayList()
        if (json != null) {


            arraySharedPrefes = gson.fromJson(json, Array<DptoComparar>::class.java).toMutableList()
            arraySharedPrefes?.let {

                it.add(DptoComparar(idUnidadFiltro, nombre))
            }
        } else {

            arraySharedPrefes?.let {

                it.add(DptoComparar(idUnidadFiltro, nombre))
            }
        }

        // The whole list is written back as JSON with commit, so it is stored before the method
        // returns.
        val preferenciasEditor = activity.getSharedPreferences("DepartamentosComparar", Context.MODE_PRIVATE).edit()
        var jsonDepartamentos = Gson().toJson(arraySharedPrefes)
        Log.e("json", "" + json)

        preferenciasEditor?.putString("arrayIdDptos", jsonDepartamentos)
        preferenciasEditor?.commit()
        Log.e("Array_Guardado", "wawawawa")
    }

}
