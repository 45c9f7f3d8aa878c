package secciones

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.core.content.FileProvider
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import com.hendrix.pdfmyxml.PdfDocument
import com.hendrix.pdfmyxml.viewRenderer.AbstractViewRenderer
import io.realm.Realm
import java.io.File
import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import menu_principal.FragmentDesarrollo
import modelo.DptoComparar
import modelo.InfoDpto
import modelo.MediaBD
import modelo.Prototipo
import modelo.UnidadDetalle
import mx.valrofen.R
import remoto.Servicios
import secciones.comparador.AdapterComparadorRecycler
import secciones.comparador.BuscarDpto
import secciones.comparador.ClickListenerCompara
import secciones.comparador.DepartamentoSeleccionado
import secciones.comparador.VistaEliminar
import secciones.disponibilidad.cotizacion.AdapterEspecificaciones
import utilerias.DescargaMenu
import utilerias.EnviarAProspecto
import utilerias.Utilerias

/**
 * Fragment that lets the user compare housing units side by side. It restores saved unit ids from
 * SharedPreferences, fetches each unit and then its prototype from Firestore, and adds each one to
 * a horizontal RecyclerView whose last item is always an "Agregar" placeholder. The same list is
 * paged into a landscape PDF, up to three units per page, which is then shared or emailed to the
 * stored client. Removal comes through VistaEliminar from the adapter or through
 * DepartamentoSeleccionado from BuscarDpto; both paths end in eliminarDpto.
 */
class ComparadorID: FragmentDesarrollo(), DepartamentoSeleccionado, VistaEliminar {
    lateinit var recyclerComparador: RecyclerView
    lateinit var cardViewAddDepa: CardView
    lateinit var buscarDpto: BuscarDpto
    /**
     * Holds the selected units followed by one trailing placeholder whose id is "Agregar", so the
     * number of real units is size - 1. It is created in onCreateView before cargarDptosGuardados
     * runs, because Firestore callbacks append to it later.
     */
    lateinit var arrayListDptosComparar : ArrayList<UnidadDetalle>
    /**
     * Pixel size of recyclerComparador, filled by the one-shot layout listener; until the first
     * layout pass both stay 0.
     */
    var alto = 0
    var ancho = 0
    /**
     * Cards per visible row: 3 on tablets and 2 otherwise. The card width passed to the adapter is
     * ancho / columnas, e.g. 1080 / 2 = 540.
     */
    var columnas = 0
    /**
     * Null until the first unit is added. The clear button only does its work once this is set.
     */
    var adapter: AdapterComparadorRecycler? = null
    /**
     * Renderers built by agregarPagina; generarPDF replaces this list before each export, so pages
     * from an earlier export are not reused.
     */
    var paginas = ArrayList<AbstractViewRenderer>()
    /**
     * Set only when a client email is stored in the "datosCte" preferences; the email branch of
     * the PDF callback does nothing while this is null.
     */
    var correoCte: String? = null
    var nombreCte: String = ""
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_comparador_id, container, false)
        cardViewAddDepa = view.findViewById(R.id.cardViewAddDepa)
        recyclerComparador = view.findViewById(R.id.recyclerComparador)
        val btnLimpiar = view.findViewById<Button>(R.id.btnLimpiar)
        val btnCompartir = view.findViewById<Button>(R.id.btnCompartir)
        val lblAgregar = view.findViewById<TextView>(R.id.lblAgregar)
        val btnMultipleSeleccion = view.findViewById<TextView>(R.id.btnMultipleSeleccion)
        val btnEnviarA = view.findViewById<Button>(R.id.btnEnviarA)
        // The multi-select button is shown for true and hidden for false. When either the
        // configuration or the flag is null, the visibility from the layout stays as it is.
        if (desarrollo.configuracion != null) {
            if (desarrollo.configuracion!!.compararMultiplesUnidades != null) {
                if (desarrollo.configuracion!!.compararMultiplesUnidades!!) {
                    btnMultipleSeleccion.visibility = View.VISIBLE
                } else {
                    btnMultipleSeleccion.visibility = View.GONE
                }
            }
        }
        // Opens DisponibilidadID in place of this fragment, created by class name through
        // reflection and cast to FragmentDesarrollo. It is given the same desarrollo, the current
        // orientation and desdeComparador = true.
        btnMultipleSeleccion.setOnClickListener {
            var orientacion = "H"
            // The default "H" is used only when there are no arguments. If arguments exist but
            // lack "orientacion", the !! throws.
            if(arguments != null){
                orientacion = arguments!!.getString("orientacion")!!
            }
            Log.e("orientacion123321",orientacion)
            val disponibilidadID = Class.forName("secciones.DisponibilidadID").newInstance() as FragmentDesarrollo
            disponibilidadID.desarrollo = desarrollo
            val bundlle = Bundle()
            bundlle.putString("orientacion", orientacion)
            bundlle.putBoolean("desdeComparador", true);
            disponibilidadID.arguments = bundlle
            // The fragment replaces whatever is in R.id.frameLayout and is tagged with its simple
            // class name; no back-stack entry is added here.
            activity!!.supportFragmentManager
                .beginTransaction()
                .replace(
                        R.id.frameLayout,
                        disponibilidadID,
                        disponibilidadID.javaClass.simpleName
                )
                .commit()
        }

        // "Enviar a" is offered only when a remote root URL is configured and a non-empty client
        // email is saved.
        if(Servicios.urlRoot == null){
            btnEnviarA.visibility = View.GONE
        } else {
            val prefs = activity!!.getSharedPreferences("datosCte", Context.MODE_PRIVATE)
            val correo = prefs.getString("correo", "")!!
            if(correo.isNullOrEmpty()){
                btnEnviarA.visibility = View.GONE
            } else {
                // The button label and nombreCte use the saved name; an empty name leaves just
                // "Enviar a ".
                btnEnviarA.text = "Enviar a "+prefs.getString("nombre", "")
                correoCte = prefs.getString("correo", "")
                nombreCte = prefs.getString("nombre", "")!!
                btnEnviarA.visibility = View.VISIBLE
            }
        }
        // Both buttons build the same PDF. The flag only picks the delivery in onComplete: email
        // for true, the share chooser for false.
        btnEnviarA.setOnClickListener {
            generarPDF(true);
        }

        val custom_font = Typeface.createFromAsset(activity!!.assets, "fonts/raleway_regular.ttf")
        lblAgregar.typeface = custom_font
        btnCompartir.typeface = custom_font
        btnEnviarA.typeface = custom_font
        btnLimpiar.typeface = custom_font
        val utilerias = Utilerias()
        if (utilerias.isTabletDevice(activity!!)) {
            columnas = 3
        } else {
            columnas = 2
        }
        btnCompartir.setOnClickListener {
            generarPDF(false)
        }
        // Clears the in-memory list. The adapter refresh, the re-shown add card and the wipe of
        // the saved ids all happen only if an adapter already exists.
        btnLimpiar.setOnClickListener {
            arrayListDptosComparar.clear()
            if(adapter != null){
                adapter!!.updateReceiptsList(arrayListDptosComparar)
                cardViewAddDepa.visibility = View.VISIBLE
                val prefs = activity!!.getSharedPreferences("DepartamentosComparar",Context.MODE_PRIVATE)
                var editor = prefs.edit()
                editor.remove("arrayIdDptos")
                // clear() drops every key in the "DepartamentosComparar" file, not only
                // "arrayIdDptos", and commit() writes synchronously.
                editor.clear().commit()
                Log.e("cear", "cear")

            }

        }
        // Measures the RecyclerView once it has been laid out. The listener removes itself on its
        // first call, so later layouts do not change ancho and alto.
        val vto = recyclerComparador!!.viewTreeObserver
        vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                recyclerComparador!!.viewTreeObserver.removeOnGlobalLayoutListener(this)
                Log.e("recyclerComparador", "$" + recyclerComparador!!.height + "    " + recyclerComparador!!.width)
                alto = recyclerComparador!!.height
                ancho = recyclerComparador!!.width
            }
        })
        arrayListDptosComparar = ArrayList<UnidadDetalle>()
        // The visible add card and the placeholder item open the same BuscarDpto search; see
        // mostrarDialog.
        cardViewAddDepa!!.setOnClickListener {
            buscarDpto = BuscarDpto(context!!, this)
            buscarDpto.inicio(desarrollo.clusters?.toMutableMap(), desarrollo.id, activity, context!!,desarrollo.prototipos?.toMutableMap(), false)
        }

        // Runs after the list and listeners exist, because each restored unit arrives
        // asynchronously through actualizarListaDptos.
        cargarDptosGuardados()
        return view
    }

    /**
     * Reads the JSON array of DptoComparar saved under "arrayIdDptos" and starts one Firestore
     * lookup per non-empty id. Units are appended as their lookups finish, so the screen order
     * follows completion order, not necessarily the saved order. If nothing is saved, nothing is
     * loaded.
     */
    private fun cargarDptosGuardados(){
        val prefs = activity!!.getSharedPreferences("DepartamentosComparar",Context.MODE_PRIVATE)
        val gson = Gson()
        val json = prefs.getString("arrayIdDptos", null)
        if(json != null){
            val userModel: Array<DptoComparar> =   gson.fromJson(json, Array<DptoComparar>::class.java)
            val mylist = userModel.toList()
            for (i in mylist.indices){
                Log.e("idisGuardados", mylist[i].toString())
                if(mylist[i].id.isNotEmpty()){
                    conslultaDpto(mylist[i].id, desarrollo.id)
                }

            }
        } else {
            Log.e("esnul3", "achis ñeñe")
        }
    }

    /**
     * Callback from BuscarDpto: agregar = true appends the unit and agregar = false removes it by
     * id.
     */
    override fun departamentoSeleccionado(dpto: UnidadDetalle, agregar: Boolean) {
        Log.e("Seleccionado","index "+ dpto.nombre+" "+agregar)
        actualizarListaDptos(dpto, agregar)

    }

    /**
     * Keeps the placeholder as the last element after each add. The adapter and layout manager are
     * rebuilt on every add rather than updated.
     */
    private fun actualizarListaDptos(dpto: UnidadDetalle, agregar: Boolean){
        Log.e("Eliminar","index "+ dpto.id+" "+agregar)
        if(agregar){
            arrayListDptosComparar.add(dpto)
            Log.e("arrayListDptosComparar", "" + arrayListDptosComparar.size)
            // Drops the previous "Agregar" placeholder; a new one is appended below
            if (arrayListDptosComparar.size >= 3) {
                // Trace: [U1, Agregar] plus U2 gives [U1, Agregar, U2]; removing index size - 2 =
                // 1 leaves [U1, U2], and then the new placeholder is appended. The list keeps
                // growing past three units.
                arrayListDptosComparar.removeAt(arrayListDptosComparar.size-2)
                cardViewAddDepa!!.visibility = View.GONE
            } else {
                // Reached with size 1 when the first unit goes into an empty list; the add card is
                // hidden because the placeholder item takes over.
                if (arrayListDptosComparar.size == 1) {
                    cardViewAddDepa!!.visibility = View.GONE
                } else {
                    cardViewAddDepa!!.visibility = View.VISIBLE
                }
            }
            val detalle = UnidadDetalle()
            detalle.id = "Agregar"
            arrayListDptosComparar.add(detalle)
            // Only a tap on the last position, the placeholder, opens the search. Taps on real
            // units are ignored here.
            val compara: ClickListenerCompara = object : ClickListenerCompara {
                override fun onClick(vista: View, position: Int) {
                    Log.e("position", "" + arrayListDptosComparar.size + " " + position)
                    if (position == arrayListDptosComparar.size - 1 ) {
                        mostrarDialog()
                    }
                }
            }
            // The adapter receives the live list, so later removals in eliminarDpto change the
            // same instance the adapter holds.
            adapter = AdapterComparadorRecycler(arrayListDptosComparar, compara, context!!, ancho / columnas, desarrollo.prototipos,this)
            val mLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            recyclerComparador!!.layoutManager = mLayoutManager
            recyclerComparador!!.adapter = adapter
        } else {
            // Removal by id is matched against the first element with that id. Persisted ids are
            // not touched on this path because eliminarDpto gets false.
            Log.e("Eliminar",dpto.id)
            for(i in arrayListDptosComparar.indices){
                Log.e("Eliminar",arrayListDptosComparar[i].id+"  size:  "+ arrayListDptosComparar.size)
                if(dpto.id.equals(arrayListDptosComparar[i].id)){
                    Log.e("Eliminar","ya lo encontré "+dpto.id)
                    eliminarDpto(i, false)
                    break
                }
            }
        }
    }

    /**
     * Builds a fresh BuscarDpto with the same clusters, prototypes and flags as the add card does.
     */
    private fun mostrarDialog() {
        buscarDpto = BuscarDpto(context!!, this)
        buscarDpto.inicio(desarrollo.clusters?.toMutableMap(), desarrollo.id, activity, context!!,desarrollo.prototipos?.toMutableMap(), false)
    }

    /**
     * Callback from the adapter's delete action; this path also removes the id from the saved
     * preferences.
     */
    override fun vistaEliminar(index: Int) {
        Log.e("Eliminaraaaaa",index.toString())
        eliminarDpto(index,true)
    }

    /**
     * After the removal, if only the placeholder remains (e.g. [U1, Agregar] minus index 0 gives
     * [Agregar]), the list is emptied and the add card is shown again. The index must point at a
     * real unit; the placeholder has id "Agregar".
     */
    fun eliminarDpto(index: Int, eliminarShared: Boolean){
        if(eliminarShared){
            eliminarDptoSharedPreferences(arrayListDptosComparar[index].id)
        }
        arrayListDptosComparar.removeAt(index)
        if(arrayListDptosComparar.size ==1){
            arrayListDptosComparar.clear()
            cardViewAddDepa.visibility = View.VISIBLE
        }
        // actualizarListado gets the same list object the adapter already holds, so the refresh
        // just redraws the updated contents.
        if(this.adapter != null){
            adapter!!.actualizarListado(arrayListDptosComparar)
        }

    }

    /**
     * Groups the real units, every element but the last, into pages of up to three and renders
     * them with PdfDocument. Rendering is asynchronous, and the result arrives in onComplete.
     */
    fun generarPDF(enviarAProspecto: Boolean) {
        // Page count: 4 units give a list size of 5, so 4 / 3.0 = 1.33; the fraction adds 1 to
        // make 2.33, which agregarPagina truncates to 2. Exactly 3 units give 1.0 and stay 1.
        var totalPaginas = (arrayListDptosComparar.size-1)/3.0
        if(totalPaginas %1 != 0.0){
            totalPaginas += 1
        }
        paginas = ArrayList()
        var i = 0
        var contador= 1
        // Up to three units per page; the last list item is the "Agregar" placeholder
        while (i <= arrayListDptosComparar.size - 2) {
            // Trace with 4 units (size 5, last real index 3): the first pass takes indices 0, 1,
            // 2; the second pass takes only index 3, and unidad2 and unidad3 stay null.
            var unidad2 : UnidadDetalle? = null
            var unidad3 : UnidadDetalle? = null
            val unidad1 = arrayListDptosComparar[i]
            Log.e("wa", i.toString() + "  " + arrayListDptosComparar[i].nombre)
            if (i < arrayListDptosComparar.size - 2) {
                i++
                Log.e("wa", i.toString() + "  " + arrayListDptosComparar[i].nombre)
                unidad2 = arrayListDptosComparar[i]
            }
            if (i < arrayListDptosComparar.size - 2) {
                i++
                Log.e("wa", i.toString() + "  " + arrayListDptosComparar[i].nombre)
                unidad3 = arrayListDptosComparar[i]

            }

            // Moves past the last unit used, so the next page starts with the next unit. With an
            // empty list the loop condition i <= -2 fails and no pages are added.
            i++
            agregarPagina(unidad1, unidad2, unidad3, contador,totalPaginas)
            contador += 1
        }
        val pdfDocument = PdfDocument(context)
        for (paging in paginas) {
            pdfDocument.addPage(paging)
        }
        // The fixed render size of 2115 x 1500 px is laid out on an A4 landscape page.
        pdfDocument.setRenderWidth(2115)
        pdfDocument.setRenderHeight(1500)
        pdfDocument.orientation = PdfDocument.A4_MODE.LANDSCAPE
        pdfDocument.setProgressTitle(R.string.titulo)
        pdfDocument.setProgressMessage(R.string.subtitulo)
        pdfDocument.setFileName("Comparador")
        // The file is written to the app-specific external files directory under the name
        // "Comparador".
        pdfDocument.setSaveDirectory(context!!.getExternalFilesDir(null))
        // The page views are inflated off the main thread, so initView in agregarPagina runs on a
        // background thread.
        pdfDocument.setInflateOnMainThread(false)
        pdfDocument.setListener(object : PdfDocument.Callback{
            override fun onComplete(file: File) {
                if(!enviarAProspecto){
                    val share = Intent(Intent.ACTION_SEND)
                    share.type = "application/pdf"
                    // The file is exposed through a FileProvider content URI with a read grant, so
                    // the receiving app can open it from the private directory.
                    share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context!!, "mx.valrofen.moviliarias", file))
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    share.putExtra(Intent.EXTRA_TEXT, "Cotización")
                    startActivity(Intent.createChooser(share, "Compartir Cotización"))
                } else {
                    // Sends only when a client email was loaded in onCreateView; otherwise the
                    // generated file is left unsent.
                    if(correoCte != null){
                        val enviarAProspecto: EnviarAProspecto = EnviarAProspecto()
                        val subHead = "¡Hola " + nombreCte + " ! <br><br>" +
                        "Te hago llegar adjunto los layouts de los prototipos de tu interés: <br><br>"+
                        "Quedo a tus órdenes para cualquier pregunta o si necesitas más información. <br><br>" +
                        "Saludos, <br><br><br>"

                        enviarAProspecto.enviarCorreo2(file, correoCte?:"", "Prototipo",
                            subHead, null, activity!!)
                    }
                }


            }
            // Rendering failures are only logged, and no message is shown to the user.
            override fun onError(e: java.lang.Exception?) {
                Log.e("Error_pdf", e.toString())
            }
        })
        pdfDocument.createPdf(activity)
    }

    /**
     * Queues one PDF page for up to three units. The first unit is always filled in. The second is
     * shown only when it is non-null with precio > 0, otherwise linear2 and its divider view2 are
     * hidden. The third is shown when non-null, otherwise linear3 is hidden. Everything inside
     * initView runs only when PdfDocument renders the page, not when this method is called.
     */
    fun agregarPagina(unidadDetalle: UnidadDetalle, unidadDetalle2: UnidadDetalle?, unidadDetalle3: UnidadDetalle?, noPagina: Int, totalPaginas: Double) {
        val prototipos = desarrollo.prototipos
        // The print date is the render time in yyyy-MM-dd form.
        val convierteFecha = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        // Prices use grouping with no decimals, e.g. 1250000 becomes "1,250,000" in an English
        // default locale.
        val formatter: NumberFormat = DecimalFormat("#,###")
        // Truncates the fractional page count from generarPDF, e.g. 2.33 becomes 2.
        val noPaginas: Int = totalPaginas.toInt()
        val avenirPage: AbstractViewRenderer = object : AbstractViewRenderer(context, R.layout.pdfcomparar) {
            override fun initView(view: View) {
                val lblNombre1 = view.findViewById<TextView>(R.id.lblNombre1)
                val lblNombre2 = view.findViewById<TextView>(R.id.lblNombre2)
                val lblNombre3 = view.findViewById<TextView>(R.id.lblNombre3)
                val lblFormatoFecha = view.findViewById<TextView>(R.id.lblFormatoFecha)
                val lblNoPagina = view.findViewById<TextView>(R.id.lblNoPagina)

                val lblPrototipo1 = view.findViewById<TextView>(R.id.lblPrototipo1)
                val lblPrototipo2 = view.findViewById<TextView>(R.id.lblPrototipo2)
                val lblPrototipo3 = view.findViewById<TextView>(R.id.lblPrototipo3)
                val imgProto1 = view.findViewById<ImageView>(R.id.imgProto1)
                val imgProto2 = view.findViewById<ImageView>(R.id.imgProto2)
                val imgProto3 = view.findViewById<ImageView>(R.id.imgProto3)
                val lblPrecio1 = view.findViewById<TextView>(R.id.lblPrecio1)
                val lblPrecio2 = view.findViewById<TextView>(R.id.lblPrecio2)
                val lblPrecio3 = view.findViewById<TextView>(R.id.lblPrecio3)

                val recyclerEspecificaciones1 = view.findViewById<RecyclerView>(R.id.recyclerEspecificaciones1)
                val recyclerEspecificaciones2 = view.findViewById<RecyclerView>(R.id.recyclerEspecificaciones2)
                val recyclerEspecificaciones3 = view.findViewById<RecyclerView>(R.id.recyclerEspecificaciones3)

                val linear2 = view.findViewById<LinearLayout>(R.id.linear2)
                val linear3 = view.findViewById<LinearLayout>(R.id.linear3)
                val view2 = view.findViewById<View>(R.id.view2)

                lblPrototipo1.text = unidadDetalle.nombreProto
                lblNoPagina.text = "Página $noPagina de $noPaginas"
                lblNombre1.text = unidadDetalle.nombre
                lblFormatoFecha.text = convierteFecha.format(Date())
                lblPrecio1.text = formatter.format(unidadDetalle.precio)
                // prototipos must be non-null here because of the !!. A unit whose idPrototipo has
                // no entry still gets its name, prototype label and price, but no image or
                // specifications.
                val prototipo = prototipos!![unidadDetalle.idPrototipo]
                if (prototipo != null) {
                            // The plan image is read from the Realm MediaBD row whose id matches
                            // the prototype's imagenRef, and decoded from its stored file path. If
                            // there is no media row, the image is left empty.
                            val realm = Realm.getDefaultInstance()
                            val idMedia1 = prototipo.imagenRef?.idMedia
                            val media = if (idMedia1 != null) realm.where(MediaBD::class.java).equalTo("id", idMedia1).findFirst() else null
                            if (media != null) {
                                val myBitmap = BitmapFactory.decodeFile(media.path)
                                imgProto1.setImageBitmap(myBitmap)
                            }
                    // The specifications list is the prototype's metrajes followed by its
                    // caracteristicas, each included only when present.
                    val especificaciones: ArrayList<InfoDpto> = ArrayList()
                    if(prototipo.metrajes != null){
                        especificaciones.addAll(prototipo.metrajes!!.arrayListMetrajes)
                    }
                    if(prototipo.caracteristicas != null){
                        especificaciones.addAll(prototipo.caracteristicas!!.arrayListCaracteristicas)
                    }
                    val descargaMenu = DescargaMenu()
                    val energy = descargaMenu.obtenerAssetsBandera(context!!)
                    Log.e("Guardado--->", "es  $energy")
                    var especificacionesConIcono: MutableList<InfoDpto>? = ArrayList<InfoDpto>()
                    // Icons are added only when obtenerAssetsBandera returns a non-empty value;
                    // otherwise the plain list is shown. A null return would throw at the !!.
                    if(energy!!.isNotEmpty()){
                        especificacionesConIcono =  descargaMenu.agregarIconosPrototipo(especificaciones, context!!, energy)

                    }else{
                        especificacionesConIcono =  especificaciones
                        Log.e("Guardado--->", "es  vacia")

                    }
                    val adapterEspecificaciones = AdapterEspecificaciones(especificacionesConIcono!!,context!!)
                    recyclerEspecificaciones1.layoutManager = LinearLayoutManager(context)
                    recyclerEspecificaciones1.adapter = adapterEspecificaciones

                }
                // Column 2 repeats the column 1 steps for the second unit, except that its price
                // is written even when the prototype lookup fails.
                if(unidadDetalle2!=null){
                    // A price of 0 or less hides the whole second column as if the unit were
                    // absent.
                    if(unidadDetalle2.precio > 0){
                        lblNombre2!!.text = unidadDetalle2.nombre
                        lblPrototipo2!!.text = unidadDetalle2.nombreProto
                        val prototipo2 = prototipos[unidadDetalle2.idPrototipo]
                        if (prototipo2 != null) {
                            if(prototipo2.imagenRef!=null){
                                if(prototipo2.imagenRef!!.idMedia!=null){
                                    val realm2 = Realm.getDefaultInstance()
                                    val mediaProto2 = realm2.where(MediaBD::class.java).equalTo("id", prototipo2.imagenRef!!.idMedia!!).findFirst()
                                    if (mediaProto2 != null) {
                                        val bitmapProto2 = BitmapFactory.decodeFile(mediaProto2.path)
                                        imgProto2!!.setImageBitmap(bitmapProto2)
                                    }
                                }
                            }
                            val especificaciones2: ArrayList<InfoDpto> = ArrayList()
                            if(prototipo2.metrajes != null){
                                especificaciones2.addAll(prototipo2.metrajes!!.arrayListMetrajes)
                            }
                            if(prototipo2.caracteristicas != null){
                                especificaciones2.addAll(prototipo2.caracteristicas!!.arrayListCaracteristicas)
                            }

                            val descargaMenu2 = DescargaMenu()
                            val energy2 = descargaMenu2.obtenerAssetsBandera(context!!)
                            Log.e("Guardado--->", "es  $energy2")
                            var especificacionesConIcono2: MutableList<InfoDpto>? = ArrayList<InfoDpto>()
                            if(energy2!!.isNotEmpty()){
                                especificacionesConIcono2 =  descargaMenu2.agregarIconosPrototipo(especificaciones2, context!!, energy2)

                            }else{
                                especificacionesConIcono2 =  especificaciones2
                                Log.e("Guardado--->", "es  vacia")

                            }
                            val adapterEspecificaciones2 = AdapterEspecificaciones(especificacionesConIcono2!!,context!!)
                            recyclerEspecificaciones2.layoutManager = LinearLayoutManager(context)
                            recyclerEspecificaciones2.adapter = adapterEspecificaciones2

                        }
                        lblPrecio2!!.text = formatter.format(unidadDetalle2.precio)
                    } else {
                        Log.e("No_mostrar", "1")
                        linear2.visibility = View.GONE
                        view2.visibility = View.GONE
                    }

                } else {
                    Log.e("No_mostrar", "2")
                    linear2.visibility = View.GONE
                    view2.visibility = View.GONE
                }
                // Column 3 has no price check, unlike column 2, and its price label is set only
                // when the prototype is found.
                if(unidadDetalle3!=null){
                    lblNombre3!!.text = unidadDetalle3.nombre
                    lblPrototipo3!!.text = unidadDetalle3.nombreProto
                    val prototipo3 = prototipos[unidadDetalle3.idPrototipo]
                    if (prototipo3 != null) {
                            val realm3 = Realm.getDefaultInstance()
                            val idMedia3 = prototipo3.imagenRef?.idMedia
                            val mediaProto3 = if (idMedia3 != null) realm3.where(MediaBD::class.java).equalTo("id", idMedia3).findFirst() else null
                            if (mediaProto3 != null) {
                                val bitmapProto3 = BitmapFactory.decodeFile(mediaProto3.path)
                                imgProto3!!.setImageBitmap(bitmapProto3)
                            }
                        lblPrecio3!!.text = formatter.format(unidadDetalle3.precio)
                        val especificaciones3: ArrayList<InfoDpto> = ArrayList()
                        if(prototipo3.metrajes != null){
                            especificaciones3.addAll(prototipo3.metrajes!!.arrayListMetrajes)
                        }
                        if(prototipo3.caracteristicas != null){
                            especificaciones3.addAll(prototipo3.caracteristicas!!.arrayListCaracteristicas)
                        }

                        val descargaMenu3 = DescargaMenu()
                        val energy3 = descargaMenu3.obtenerAssetsBandera(context!!)
                        Log.e("Guardado--->", "es  $energy3")
                        var especificacionesConIcono3: MutableList<InfoDpto>? = ArrayList<InfoDpto>()
                        if(energy3!!.isNotEmpty()){
                            especificacionesConIcono3 =  descargaMenu3.agregarIconosPrototipo(especificaciones3, context!!, energy3)

                        }else{
                            especificacionesConIcono3 =  especificaciones3
                            Log.e("Guardado--->", "es  vacia")

                        }

                        val adapterEspecificaciones3 = AdapterEspecificaciones(especificacionesConIcono3!!,context!!)
                        recyclerEspecificaciones3.layoutManager = LinearLayoutManager(context)
                        recyclerEspecificaciones3.adapter = adapterEspecificaciones3
                    }

                } else {
                    Log.e("No_mostrar", "3sdf")
                    linear3.visibility = View.GONE
                }
            }
        }
        // The renderer is only stored here; generarPDF adds it to the PdfDocument in list order,
        // which sets the page order.
        paginas.add(avenirPage)
    }

    /**
     * Loads one unit from Corporativos/{corporate id}/Unidades/{idUnidad}. The success listener
     * parses the document, and the completion listener then sets the unit's id from idUnidad and
     * moves on to the prototype lookup. A missing document, a failed fetch or an empty idPrototipo
     * ends the chain without adding anything.
     */
    fun conslultaDpto(idUnidad: String, idDesarrollo: String){
        val collectionReference = FirebaseFirestore.getInstance().collection("Corporativos")
        var unidad: UnidadDetalle? = null
        collectionReference.document(Utilerias().obtenerCorporativo(activity!!)).collection("Unidades")
            .document(idUnidad).get()
            .addOnSuccessListener(object : OnSuccessListener<DocumentSnapshot?>{
                override fun onSuccess(p0: DocumentSnapshot?){
                    if(p0!!.data != null){
                        unidad = p0.toObject(UnidadDetalle::class.java)
                    }
                }
            })
            .addOnCompleteListener(object : OnCompleteListener<DocumentSnapshot>{
                override fun onComplete(p0: Task<DocumentSnapshot>) {
                    if(unidad != null){
                        Log.e("unidadunidad", unidad!!.idPrototipo)
                        // The id comes from the document key passed in, not from the stored
                        // fields, so later matching by id uses the same value as the saved list.
                        unidad!!.id = idUnidad
                        if(unidad!!.idPrototipo != ""){
                            obtenerPrototipo(unidad!!)
                        }
                    }
                }
            })
    }

    /**
     * Fetches Corporativos/{corporate id}/Prototipos/{idPrototipo} to copy the prototype name into
     * nombreProto, then adds the unit to the comparison. The unit is added even if the prototype
     * fetch fails or finds nothing; it just keeps its current nombreProto.
     */
    fun obtenerPrototipo(unidad:UnidadDetalle){
        val collectionReference = FirebaseFirestore.getInstance().collection("Corporativos")
        var prototipo: Prototipo? = null
        collectionReference.document(Utilerias().obtenerCorporativo(activity!!)).collection("Prototipos")
            .document(unidad!!.idPrototipo).get()
            .addOnSuccessListener(object : OnSuccessListener<DocumentSnapshot?>{
                override fun onSuccess(p0: DocumentSnapshot?){
                    if(p0!!.data != null){
                        prototipo = p0!!.toObject(Prototipo::class.java)
                    }
                }
            })
            .addOnCompleteListener(object : OnCompleteListener<DocumentSnapshot>{
                override fun onComplete(p0: Task<DocumentSnapshot>) {
                    if(unidad != null){
                        Log.e("unidadunidad", unidad!!.idPrototipo)

                        prototipo?.let { unidad!!.nombreProto = it.nombre }

                        // This is where restored units enter the list, going through the same add
                        // path as units picked in BuscarDpto.
                        actualizarListaDptos(unidad!!, true)
                    }
                }
            })
    }


    /**
     * Rewrites the saved JSON without the given unit id. Every entry with that id is dropped, so
     * duplicates go too. If nothing is saved, nothing is written.
     */
    fun eliminarDptoSharedPreferences(idUnidadFiltro: String){
        val prefs = activity!!.getSharedPreferences("DepartamentosComparar",Context.MODE_PRIVATE)
        val gson = Gson()
        val json = prefs.getString("arrayIdDptos", null)
        var nuevoDpto = ArrayList<String>()
        if(json != null){
            val lista: Array<DptoComparar> = gson.fromJson(json, Array<DptoComparar>::class.java)
            val listaString = lista.toMutableList()
            val iterator = listaString.iterator()
            // The iterator's remove() is used so entries can be dropped while looping without a
            // concurrent-modification error.
            while(iterator.hasNext()){
                if(iterator.next().id == idUnidadFiltro)
                    iterator.remove()

            }
            Log.e("idisGuardados", "eliminado "+idUnidadFiltro)
            for(i in listaString){
                Log.e("idisGuardados", i.id)
            }

            val prefs = activity!!.getSharedPreferences("DepartamentosComparar",Context.MODE_PRIVATE)
            var editor = prefs.edit()
            val gson = Gson()
            val jsonNuevo = gson.toJson(listaString)
            Log.e("json", json)

            // The filtered list replaces the whole "arrayIdDptos" value and is written
            // synchronously; an empty result is stored as "[]" rather than removing the key.
            editor.putString("arrayIdDptos", jsonNuevo)
            editor.commit()
            Log.e("idisGuardados", "wawawawa")
        }
    }
}
