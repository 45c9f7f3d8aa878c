/*
 * Drives a parking-level screen and its PDF export. validarImagen must run first: it copies the
 * views and data into the lateinit fields, wires the three buttons and finds the level image,
 * either from a MediaBD record in Realm or through Utilerias.readDataOK. colocarImagenNivel then
 * builds arrayCoordenadas and adds a MapeoEstacionamiento view, which reports taps back through
 * vistaMapaEventEstacionamiento to fill the info card. generarPDF copies the card's current texts
 * and the map into a rendered page, then emails or shares the file, so the PDF reflects the last
 * tapped spot.
 */
package secciones.estacuinamiento

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import androidx.core.content.FileProvider

import com.google.gson.Gson
import com.hendrix.pdfmyxml.PdfDocument
import com.hendrix.pdfmyxml.viewRenderer.AbstractViewRenderer
import com.squareup.picasso.Picasso

import io.realm.Realm

import java.io.File
import java.io.FileInputStream
import java.text.DecimalFormat
import java.text.NumberFormat

import modelo.ClusterDetalle
import modelo.Fachada
import modelo.ImagenRef
import modelo.Mapping
import modelo.MediaBD
import modelo.Prototipo
import modelo.UnidadEstacionamientoDetalle

import mx.valrofen.R

import remoto.Servicios

import secciones.DisponibilidadID
import secciones.EstacionamientosID
import secciones.estacuinamiento.cotizacion_est.CotizadorEstacionamiento

import utilerias.EnviarAProspecto
import utilerias.MyCallback
import utilerias.Utilerias

/**
 * Implements VistaMapaEventEstacionamiento so that colocarImagenNivel can pass itself as the tap
 * listener of each MapeoEstacionamiento it creates.
 */
class FuncionesEstacionamiento : VistaMapaEventEstacionamiento {

    /**
     * Kept as a Double so that the divisions in colocarImagenNivel and colocarImagenNivelPDF keep
     * their fraction.
     */
    internal var screenHeigh: Double = 0.0
    lateinit var linearMapeosEstacionamiento: LinearLayout
    private lateinit var vmZoom: MapeoEstacionamiento
    lateinit var arrayNivelEst: ArrayList<Fachada>
    /**
     * Stays null until a spot is tapped. btnCotizar dereferences it with !!, and
     * colocarImagenNivelPDF falls back to unidadID while it is null.
     */
    var unidadEsta: UnidadEstacionamientoDetalle? = null
    /**
     * Index into arrayNivelEst. Every read uses it unchecked, so it must be within that list's
     * range.
     */
    var nivelSeleccionado = 0
    lateinit var clusterDetalleSeleccionado: ClusterDetalle
    /**
     * Replaced by a new list in obtenerCajonSeleccionado and colocarImagenNivelPDF. The index
     * passed to vistaMapaEventEstacionamiento points into whichever list is current, and
     * btnCotizar fails if no list has been assigned yet.
     */
    lateinit var arrayCoordenadas: ArrayList<Mapping>
    lateinit var applicationContext: Context
    lateinit var lblUnidadRelacionada: TextView
    lateinit var lblNombre1: TextView
    lateinit var lblStatus: TextView
    lateinit var lblPrecio: TextView
    lateinit var imgProto1: ImageView
    lateinit var infoCajon: CardView
    lateinit var btnEnviarA: Button
    lateinit var recyclerCajones: RecyclerView
    lateinit var btnCompartirEst: Button
    lateinit var activity: Activity
    lateinit var btnCotizar: Button
    /**
     * Set only after the level image is resolved. Until then the quote screen receives the text
     * "null", and the PDF leaves its map empty.
     */
    var imagenNivel: File? = null
    var scrollView: ScrollView? = null

    /**
     * Measured height of the on-screen map container. colocarImagenNivelPDF reuses it, so before
     * the first layout pass it is 0 and the scale computed from it is 0.
     */
    var height = 0
    /**
     * Compared with each unit's idUnidadRelacionada in obtenerCajonSeleccionado to mark spots.
     */
    var unidadID: String? = null
    /**
     * Overwritten by habilitarEnviarA from the "datosCte" preferences whenever a saved email
     * exists.
     */
    var correoCte: String? = null
    var nombreCte: String = ""

    /**
     * Shown as the cluster label on the PDF page.
     */
    var nombre:String=""

    /**
     * Assigns the fields, wires the buttons and starts loading the level image. The image may load
     * in a callback after this method returns. clusterSeleccionado is not stored; only the Cotizar
     * listener captures it.
     */
    fun validarImagen(
        nivelEstacionamiento: Fachada,
        applicationContext: Context,
        linearMapeosEstacionamiento: LinearLayout,
        arrayNivelEst: ArrayList<Fachada>,
        nivelSeleccionado: Int,
        clusterDetalleSeleccionado: ClusterDetalle,
        btnEnviarA: Button,
        btnCompartirEst: Button,
        infoCajon: CardView,
        scrollView: ScrollView?,
        lblNombre1: TextView,
        lblPrecio: TextView,
        lblStatus: TextView,
        lblUnidadRelacionada: TextView,
        imgProto1: ImageView,
        nombre: String,
        activity: Activity,
        unidadID: String?,
        recyclerCajones: RecyclerView,
        btnCotizar: Button,
        clusterSeleccionado: Int,
        nombreCte: String,
        correoCte: String?,
        ocultarDatos1: Boolean,
        ocurtadDatos2: Boolean

    ) {

        this.unidadID = unidadID
        this.activity = activity
        this.nombre = nombre
        this.lblNombre1 = lblNombre1
        this.lblPrecio = lblPrecio
        this.lblStatus = lblStatus
        this.scrollView = scrollView
        this.infoCajon = infoCajon
        this.btnCompartirEst = btnCompartirEst
        this.btnEnviarA = btnEnviarA
        this.linearMapeosEstacionamiento = linearMapeosEstacionamiento

        this.arrayNivelEst = arrayNivelEst
        this.nivelSeleccionado = nivelSeleccionado
        this.clusterDetalleSeleccionado = clusterDetalleSeleccionado
        this.applicationContext = applicationContext
        screenHeigh = applicationContext.resources.displayMetrics.heightPixels.toDouble()
        this.lblUnidadRelacionada = lblUnidadRelacionada
        this.imgProto1 = imgProto1
        this.recyclerCajones = recyclerCajones
        this.btnCotizar = btnCotizar
        this.nombreCte = nombreCte
        this.correoCte = correoCte

        // Must come after btnEnviarA and applicationContext are assigned, because it reads both.
        habilitarEnviarA()

        // true makes the finished PDF go by email to the saved client; false at btnCompartirEst
        // opens a share chooser instead.
        btnEnviarA.setOnClickListener {
            generarPDF(true)

        }

        btnCompartirEst.setOnClickListener {
            generarPDF(false)
        }

        btnCotizar.setOnClickListener {
            // Passes the screen state as extras, with both lists serialized by Gson.
            // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from a Context rather than
            // an Activity.
            var intent = Intent(applicationContext, CotizadorEstacionamiento::class.java)
            // Throws if DisponibilidadID.desarrolloDetalleEstatico is null; the same value is read
            // again for idDesarrollo.
            EstacionamientosID.desarrolloDetalleEstatico = DisponibilidadID.desarrolloDetalleEstatico!!
            intent.putExtra("json",Gson().toJson(arrayNivelEst))
            intent.putExtra("arrayUnidadesResumen", Gson().toJson(arrayCoordenadas))
            Log.e("nivelSeleccionado", "" + nivelSeleccionado)
            intent.putExtra("nivelSeleccionado",nivelSeleccionado)
            intent.putExtra("desarrollo",clusterDetalleSeleccionado)
            intent.putExtra("positionCluster",clusterSeleccionado)
            // Requires a spot to have been tapped first, since unidadEsta is null until then.
            intent.putExtra("idUnidadEst",unidadEsta!!.id)
            intent.putExtra("idDesarrollo",DisponibilidadID.desarrolloDetalleEstatico!!.id)
            intent.putExtra("imagenNivel","${imagenNivel}")
            intent.putExtra("lblNombre1",lblNombre1.text.toString())
            intent.putExtra("lblPrecio",lblPrecio.text.toString())
            intent.putExtra("lblUnidadRelacionada",lblUnidadRelacionada.text.toString())
            intent.putExtra("lblStatus",lblStatus.text.toString())
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            applicationContext.startActivity(intent)

        }

        // With no imagenRef on the level, no image is loaded and the map is never drawn.
        nivelEstacionamiento.imagenRef?.let {
            val idMedia = it.idMedia
            // Looks up the locally stored media record for this image id.
            var bd: MediaBD? = Realm.getDefaultInstance().where(MediaBD::class.java).equalTo("id", idMedia).findFirst()

            // There are three routes. A record whose file exists is used directly. A record whose
            // file is missing, or no record at all, goes through readDataOK, which hands a File to
            // the callback. idMedia!! throws if the id is null.
            if (bd != null){
                val fileOk = File(bd.path)

                if (fileOk.exists()) {
                    Log.e("Existe","el archivo shi" + File(bd.path))
                    // imagenNivel is assigned after this call. That order is harmless because
                    // colocarImagenNivel only posts its work.
                    colocarImagenNivel(File(bd.path))
                    imagenNivel = File(bd.path)
                }else{
                    val readData = Utilerias()
                    readData.readDataOK(object : MyCallback {
                        override fun onCallback(settings: File) {

                            // Runs whenever readDataOK delivers the file, possibly after other
                            // calls on this object.
                            colocarImagenNivel(settings)
                            imagenNivel = settings
                        }
                    }, idMedia!!, applicationContext)
                }

            }else{
                val readData = Utilerias()
                readData.readDataOK(object : MyCallback {
                    override fun onCallback(settings: File) {
                        Log.e("onCallback","Imagen descargada " + settings)

                        colocarImagenNivel(settings)
                        imagenNivel = settings
                    }
                }, idMedia!!, applicationContext)
            }
        }

    }

    /**
     * Rebuilds the on-screen map. The work is posted so that the container's height and width are
     * read after layout. Example: height 850 gives a scale of 0.5; an image 1200 wide at density 2
     * gives 1200 px; a 1000 px container gives 500 - 600 = -100, which is clamped to 0.
     */
    fun colocarImagenNivel(file: File) {

        linearMapeosEstacionamiento.post(Runnable {
            height = linearMapeosEstacionamiento.height
            Log.e("height", height.toString() + "")

            var escalaImgMap = height/1700.0
            var d: Drawable? = null
            try {
                // A decode exception is logged and leaves d null, so the container ends up emptied
                // with no map.
                val bitmap = BitmapFactory.decodeStream(FileInputStream(file))
                d = BitmapDrawable(bitmap)
            } catch (e: Exception) {
                Log.e("error", e.toString() + "")
            }

            // Clears the previous map so repeated calls do not stack views.
            linearMapeosEstacionamiento.removeAllViews()

            // Rebuilds arrayCoordenadas even when the image failed to decode.
            obtenerCajonSeleccionado()

            if (d != null) {

                var newValueP = 0

                var wm = applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val metrics = DisplayMetrics()
                wm.defaultDisplay.getMetrics(metrics)

                newValueP =
                    (d.intrinsicWidth * escalaImgMap * metrics.density).toInt()
                // Left offset that centers the scaled image horizontally in the container.
                newValueP = (linearMapeosEstacionamiento.width / 2) - newValueP / 2
                Log.e("arrayCoordenadas", arrayCoordenadas.size.toString() + "")

                if (newValueP < 0) {
                    newValueP = 0
                }

                var utilerias = Utilerias()
                // Phones ignore the centering: the scale comes from the screen height and the
                // container is resized to fit. Example: screenHeigh 2409 gives 0.6;
                // intrinsicHeight 1000 at density 2 gives a container height of 1200.
                if (!utilerias.isTabletDevice(applicationContext)) {
                    var wm_ = applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                    val metrics = DisplayMetrics()
                    wm_.defaultDisplay.getMetrics(metrics)
                    // screenHeigh is the screen height set in validarImagen.
                    escalaImgMap = screenHeigh / 4015

                    val params = linearMapeosEstacionamiento.layoutParams
                    Log.e(
                        "avers", d.intrinsicHeight.toDouble().toString() + "  " + escalaImgMap
                                + "   " + metrics.density.toDouble()
                    )
                    params.height =
                        (d.intrinsicHeight * escalaImgMap * metrics.density).toInt()
                    Log.e("params.height", params.height.toString() + "")
                    linearMapeosEstacionamiento.layoutParams = params
                    newValueP = 0
                }

                // A new view is created on each call and receives the final scale, the offset and
                // unidadID.
                vmZoom = MapeoEstacionamiento(applicationContext, this)
                vmZoom.escala = escalaImgMap
                vmZoom.asignaCoordenadas(arrayCoordenadas, file.toString(), -1, 0.0, 0.0, newValueP, unidadID)
                linearMapeosEstacionamiento.addView(vmZoom)
            }
        })

    }

    /**
     * index refers to arrayCoordenadas and must be within it.
     */
    override fun vistaMapaEventEstacionamiento(index: Int) {
        Log.e("index", index.toString() + "")

        // Re-checked on every tap, so client data saved since the screen opened is picked up.
        habilitarEnviarA()

        recyclerCajones.visibility = View.GONE
        btnCotizar.visibility = View.VISIBLE
        imgProto1.visibility = View.VISIBLE

        btnCompartirEst.visibility = View.VISIBLE

        Log.e("arrayCoordenadas", "" + arrayCoordenadas.get(index).idUnidad)

        infoCajon.visibility = View.VISIBLE

        clusterDetalleSeleccionado.unidadesEstacionamiento?.let {
            // If the spot's idUnidad is not among the parking units, unidadEsta becomes null and
            // the labels keep their previous texts.
            unidadEsta = it[arrayCoordenadas.get(index).idUnidad]

            scrollView?.let {
                Log.e("scrollView", "scrollView")
                // Scrolls down so that the newly shown info card is visible.
                it.smoothScrollTo(0, infoCajon.bottom)
            }

            unidadEsta?.let {

                lblNombre1.text = it.nombre
                lblStatus.text = it.status


                // Groups thousands: a price of 1250000 shows as "$1,250,000" in a locale that uses
                // commas.
                var formato10: NumberFormat = DecimalFormat("#,###")

                lblPrecio.text = "$" + formato10.format(it.precio)


                // Validación de UNIDAD RELACIONADA
                clusterDetalleSeleccionado.unidades?.let {

                    // Text is cleared as well as hidden when there is no related unit. generarPDF
                    // tests this label's text for emptiness to decide its own visibility.
                    it[unidadEsta!!.idUnidadRelacionada]?.let {

                        lblUnidadRelacionada.visibility = View.VISIBLE
                        lblUnidadRelacionada.text = "Unidad relacionada: " + it.nombre

                    } ?: run {
                        lblUnidadRelacionada.text = ""
                        lblUnidadRelacionada.visibility = View.GONE
                    }
                }


                // The prototype's image reference is kept in imageRefProto for generarPDF. When
                // the prototype is missing it becomes null and a placeholder is shown, which makes
                // the PDF fall back to a snapshot.
                clusterDetalleSeleccionado.prototiposEstacionamiento?.let {
                    Log.e("idPrototipo", "" + unidadEsta!!.idPrototipo)
                    var proto: Prototipo? = it[unidadEsta!!.idPrototipo]
                    proto?.let {

                        var utilerias = Utilerias()
                        utilerias.colocarImagen(it.imagenRef,imgProto1,applicationContext)
                        imageRefProto = it.imagenRef
                    }
                        ?: run {

                            imageRefProto = null

                            Picasso
                                .get()
                                .load(R.drawable.placeholder)
                                .into(imgProto1)

                            Log.e("proo", "proto es null")
                        }
                } ?: run {
                    Log.e("prototipiento", " es null")
                }
            }
        }
    }

    /**
     * Read by generarPDF to choose between the prototype image and a snapshot of recyclerCajones.
     */
    var imageRefProto : ImagenRef? = null

    /**
     * Builds a one-page PDF from the estacionamientos_pdf layout. It copies the current label
     * texts from the screen rather than reading unidadEsta.
     */
    private fun generarPDF(enviarAProspecto:Boolean) {

        var viewRenderer =
            object : AbstractViewRenderer(applicationContext, R.layout.estacionamientos_pdf) {
                override fun initView(view: View) {

                    var lblNombre1 = view.findViewById<TextView>(R.id.lblNombre1)
                    var lblStatus = view.findViewById<TextView>(R.id.lblStatus)
                    var lblUnidadRelacionada = view.findViewById<TextView>(R.id.lblUnidadRelacionada)
                    var lblPrecio = view.findViewById<TextView>(R.id.lblPrecio)
                    var imgProto1 = view.findViewById<ImageView>(R.id.imgProto1)
                    var linearMapeosEstacionamiento = view.findViewById<LinearLayout>(R.id.linearMapeosEstacionamiento)
                    var lblCluster = view.findViewById<TextView>(R.id.lblCluster)
                    var lblNivel = view.findViewById<TextView>(R.id.lblNivel)

                    lblCluster.text = nombre
                    // Reads the level name with the same unchecked index as the rest of the class.
                    lblNivel.text = arrayNivelEst[nivelSeleccionado].nombre

                    Log.e("eeeeeee", "afasdf   " + this@FuncionesEstacionamiento.lblNombre1.text)

                    lblNombre1.text = this@FuncionesEstacionamiento.lblNombre1.text
                    lblStatus.text = this@FuncionesEstacionamiento.lblStatus.text

                    var textLblUnidadRelacionada = this@FuncionesEstacionamiento.lblUnidadRelacionada.text
                    // Relies on vistaMapaEventEstacionamiento clearing the text when there is no
                    // related unit.
                    if (textLblUnidadRelacionada.isEmpty()) {
                        lblUnidadRelacionada.visibility = View.GONE
                    } else {
                        lblUnidadRelacionada.visibility = View.VISIBLE
                        lblUnidadRelacionada.text = this@FuncionesEstacionamiento.lblUnidadRelacionada.text
                    }

                    lblPrecio.text = this@FuncionesEstacionamiento.lblPrecio.text

                    imageRefProto?.let {
                        // The elvis branch below runs both when imageRefProto is null and when
                        // consultaBD finds nothing, because in that case the outer let also yields
                        // null.
                        Utilerias().consultaBD(it)?.let {
                            imgProto1.setImageBitmap(BitmapFactory.decodeFile(File(it.path).absolutePath))
                        }
                    } ?: run {
                        // Sin imagen del prototipo: se usa una captura de la lista de cajones
                        Log.e("no hay proto lalalala","imagen_proto null")
                        // Drawing the on-screen list is done on the UI thread, since this renderer
                        // does not inflate on the main thread (see setInflateOnMainThread).
                        activity.runOnUiThread {
                            try {

                                // Bitmap.createBitmap rejects a zero size, so a list that was
                                // never laid out is skipped. Any other exception is logged.
                                if (recyclerCajones.width > 0){
                                    var bitmap = Bitmap.createBitmap(
                                        recyclerCajones.width,
                                        recyclerCajones.height,
                                        Bitmap.Config.ARGB_8888
                                    )
                                    val canvas = Canvas(bitmap)
                                    recyclerCajones.layout(
                                        0,
                                        0,
                                        recyclerCajones.layoutParams.width,
                                        recyclerCajones.layoutParams.height
                                    )
                                    recyclerCajones.draw(canvas)
                                    imgProto1.setImageBitmap(bitmap)
                                }
                            }catch (e: Exception){
                                Log.e("Error",e.toString() + "")
                            }
                        }
                    }

                    // The map is drawn only once validarImagen has loaded the level image; before
                    // that imagenNivel is null and the map is left empty.
                    imagenNivel?.let { colocarImagenNivelPDF(it,linearMapeosEstacionamiento) }


                }



                }
        viewRenderer.setReuseBitmap(true)

        val builder = PdfDocument(applicationContext)

        builder.addPage(viewRenderer)
        // Fixed render size, so the page layout does not depend on the device screen.
        builder.setRenderWidth(2115)
        builder.setRenderHeight(1500)
        builder.setOrientation(PdfDocument.A4_MODE.LANDSCAPE)
        builder.setProgressTitle(R.string.titulo)
        builder.setProgressMessage(R.string.subtitulo)
        builder.setFileName("Estacionamiento")
        // App-specific external directory; the FileProvider authority used for sharing must be
        // able to serve files from it.
        builder.setSaveDirectory(applicationContext.getExternalFilesDir(null))
        builder.setInflateOnMainThread(false)
        builder.setListener(object : PdfDocument.Callback {
            override fun onComplete(file: File) {

                if (enviarAProspecto){
                    // correoCte comes from habilitarEnviarA or from validarImagen. When it is
                    // null, nothing is sent.
                    if (correoCte != null) {
                        Log.e("correoCte", "" + correoCte)
                        EnviarAProspecto().enviarCorreo2(
                            file, correoCte!!,"Estacionamiento",
                            "¡Hola $nombreCte ! <br>" +
                                    "<br>Te hago llegar adjunto el estacionamiento de tu interés: <br>" +
                                    "<br>Quedo a tus órdenes para cualquier pregunta o si necesitas más información. <br>" +
                                    "<br>Saludos, <br><br><br>",null,applicationContext)
                    }
                    Log.e("correoCte", "is nulllll")
                }else{
                    // Shares through a content URI with a read grant, because a raw file path
                    // cannot be handed to other apps. The chooser needs NEW_TASK because it is
                    // started from a Context.
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "application/pdf"
                    val bmpUri = FileProvider.getUriForFile(applicationContext, "mx.valrofen.moviliarias", file)
                    intent.putExtra(Intent.EXTRA_STREAM, bmpUri)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.putExtra(Intent.EXTRA_TEXT, "Estacionamiento")

                    val shareIntent = Intent.createChooser(intent, "Compartir Estacionamiento")
                    shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    applicationContext.startActivity(shareIntent)
                }
            }

            override fun onError(e: Exception?) {
                TODO("not implemented")
            }
        })

        // Uses the activity stored by validarImagen, so that method must have run.
        builder.createPdf(activity)


    }

    /**
     * Builds the PDF copy of the map synchronously into the renderer's own layout. On phones it
     * resizes that layout as colocarImagenNivel does, using the on-screen height field, but the
     * map view itself always gets a fixed scale of .79.
     */
    fun colocarImagenNivelPDF(file: File,linearLayout: LinearLayout) {

        var escalaImgMap = height/1700.0
        Log.e("height", height.toString() + "")

        var d: Drawable? = null
        try {
            val bitmap = BitmapFactory.decodeStream(FileInputStream(file))
            d = BitmapDrawable(bitmap)

        } catch (e: Exception) {
            Log.e("error", e.toString() + "")
        }

        linearLayout.removeAllViews()

        // Replaces the shared arrayCoordenadas with a list that has no marcar flags, so later taps
        // on the screen map index into this new list.
        arrayCoordenadas = ArrayList()
        arrayNivelEst[nivelSeleccionado].mapeos?.let {
            it.forEach { (s, mapping) ->

                clusterDetalleSeleccionado.unidadesEstacionamiento?.let {
                    it[mapping.idUnidad]?.let {
                        val mapping = Mapping(mapping.coordenadas, mapping.idUnidad,it.status,"")
                        arrayCoordenadas.add(mapping)
                    }
                }

            }
        }

        if (d != null) {

            var wm = applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val metrics = DisplayMetrics()
            wm.defaultDisplay.getMetrics(metrics)
            var utilerias = Utilerias()

            if (!utilerias.isTabletDevice(applicationContext)) {
                var wm_ = applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val metrics = DisplayMetrics()
                wm_.defaultDisplay.getMetrics(metrics)
                escalaImgMap = screenHeigh / 4015

                val params = linearLayout.layoutParams
                Log.e(
                    "avers", d.intrinsicHeight.toDouble().toString() + "  " + escalaImgMap
                            + "   " + metrics.density.toDouble()
                )
                params.height =
                    (d.intrinsicHeight * escalaImgMap * metrics.density).toInt()
                Log.e("params.height", params.height.toString() + "")
                linearLayout.layoutParams = params
            }

            Log.e("escalaImgMap",escalaImgMap.toString() + "")

            // Unlike the on-screen map, no tap listener is passed to this view.
            var vmZoom2 = MapeoEstacionamientoPDF(applicationContext)

            vmZoom2.escala = .79


            // A tapped spot's id takes priority. Otherwise the list is rebuilt with marks by
            // obtenerCajonSeleccionado and unidadID is passed.
            unidadEsta?.let {

                vmZoom2.asignaCoordenadas(arrayCoordenadas, file.toString(),0.0, 0.0, 0, it.id)
            } ?: run {

                Log.e("NULL-NULL"," es null unidadEsta  " + unidadID)
                obtenerCajonSeleccionado()
                vmZoom2.asignaCoordenadas(arrayCoordenadas, file.toString(),0.0, 0.0, 0, unidadID)
            }
            linearLayout.addView(vmZoom2)
        }
    }


    /**
     * Keeps the mapeos iteration order, and that order is what the map view's indexes refer to. An
     * entry whose idUnidad is not found among the parking units is skipped. A spot is marked when
     * its related unit id equals unidadID.
     */
    private fun obtenerCajonSeleccionado() {

        arrayCoordenadas = ArrayList()
        val mapeos = arrayNivelEst[nivelSeleccionado].mapeos
        Log.e("Nivel",arrayNivelEst[nivelSeleccionado].id + "")
        mapeos?.let {

            it.forEach { (s, mapping) ->
                Log.e("value", s+ " " + mapping.coordenadas + " " + mapping.idUnidad)

                clusterDetalleSeleccionado.unidadesEstacionamiento?.let {
                    it[mapping.idUnidad]?.let {
                        Log.e("idCluster", it.idCluster.toString())
                        Log.e("idNivel", it.idNivel.toString())
                        val mapping = Mapping(mapping.coordenadas, mapping.idUnidad,it.status,"")
                        Log.e("idUnidadRelacionada",it.idUnidadRelacionada + " ------ " + unidadID)

                        if (it.idUnidadRelacionada.equals(unidadID)){
                            mapping.marcar = true
                        }

                        arrayCoordenadas.add(mapping)
                    }
                }
            }
        }
    }

    /**
     * Shows "Enviar a <name>" only when Servicios.urlRoot is set and a non-empty email is saved
     * under "datosCte". Otherwise the button is hidden and correoCte and nombreCte keep their
     * earlier values.
     */
    fun habilitarEnviarA() {
        if (Servicios.urlRoot == null){
            Log.e("correoCte_hab1","123123123")
            btnEnviarA.visibility = View.GONE
            return
        }

        var preferences = applicationContext.getSharedPreferences("datosCte",Context.MODE_PRIVATE)
        var correo = preferences.getString("correo","")!!

        if (correo.isEmpty()) {
            Log.e("correoCte_hab","123123123122212312321232123")
            btnEnviarA.visibility = View.GONE
        }else {
            // Copies the saved name and email into the fields that the PDF email step reads.
            btnEnviarA.text = "Enviar a " + preferences.getString("nombre","")
            correoCte = preferences.getString("correo","")
            Log.e("correoCte_hab",correoCte + "")
            nombreCte = preferences.getString("nombre","")!!
            btnEnviarA.visibility = View.VISIBLE
        }
    }

}
