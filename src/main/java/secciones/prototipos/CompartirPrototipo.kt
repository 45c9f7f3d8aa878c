/*
 * Shows a housing prototype's name, area, feature list and image gallery, all read from the
 * launching Intent. It can also render the same data as a two-page PDF, which is either emailed to
 * a stored client or handed to the system share sheet. onCreate parses the JSON extras, stores the
 * features and the ordered gallery in fields, and builds both adapters. generarPdf reuses those
 * fields and adapters, so it only works once onCreate has run. Email delivery needs a remote root
 * URL and a client email saved in the "datosCte" preferences.
 */
package secciones.prototipos

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.core.content.FileProvider

import com.google.gson.GsonBuilder
import com.hendrix.pdfmyxml.PdfDocument
import com.hendrix.pdfmyxml.viewRenderer.AbstractViewRenderer

import java.io.File

import modelo.GaleriaItem
import modelo.InfoDpto
import modelo.MediaBD

import mx.valrofen.R

import remoto.Servicios

import secciones.disponibilidad.cotizacion.AdapterEspecificaciones

import utilerias.DescargaMenu
import utilerias.EnviarAProspecto
import utilerias.Utilerias

class CompartirPrototipo : AppCompatActivity() {

    /**
     * Shown only when Servicios.urlRoot is set and a client email is stored; a click emails the
     * PDF instead of sharing it.
     */
    lateinit var btnEnviarA: Button
    /**
     * Built once in onCreate and reused by the first PDF page, so the document lists exactly what
     * the screen shows.
     */
    lateinit var adapter: AdapterEspecificaciones
    /**
     * Assigned only when the gallery does not hold exactly one item; the second PDF page reads it
     * only under that same condition.
     */
    lateinit var adapterImagenes: AdapterImagenesProto
    lateinit var caracteristicasArray: List<InfoDpto>
    /**
     * The gallery ordered by orden; its size picks between the single-image layout and the list
     * layout, both on screen and in the PDF.
     */
    lateinit var sortedList: List<GaleriaItem>
    /**
     * Only one of btnCompartir and imgCompartir is bound, depending on device type; the other
     * stays null, and the safe calls below skip it.
     */
    var btnCompartir: Button? = null
    var imgCompartir: ImageView? = null
    var file: MediaBD? = null
    /**
     * Filled from preferences only when an email is stored; otherwise the greeting in the email
     * would use this empty default.
     */
    var nombreCte: String = ""
    /**
     * Stays null unless a stored email was found; onComplete sends nothing while it is null.
     */
    var correoCte: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_compartir_prototipo)
        val utilerias = Utilerias()
        // Tablets are locked to landscape and share through a button; phones are locked to
        // portrait and share through an image.
        if (utilerias.isTabletDevice(applicationContext)) {
            requestedOrientation  = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            btnCompartir = findViewById(R.id.btnCompartir)
        } else {
            requestedOrientation  = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            imgCompartir = findViewById(R.id.imgCompartirPrototipo)
        }

        val lblMetraje = findViewById<TextView>(R.id.lblMetraje)
        val lblNombreProto = findViewById<TextView>(R.id.lblNombreProto)
        val recyclerCaracteristicas = findViewById<RecyclerView>(R.id.recyclerCaracteristicas)
        val recyclerImagenesProto = findViewById<RecyclerView>(R.id.recyclerImagenesProto)
        val imgCerrar = findViewById<ImageView>(R.id.imgCerrar)
        val imgProt = findViewById<ImageView>(R.id.imgProt)
        val lblPlanta = findViewById<TextView>(R.id.lblPlanta)
        btnEnviarA = findViewById<Button>(R.id.btnEnviarA)

        val arrayLetras = arrayListOf<TextView>(lblMetraje,lblNombreProto,lblPlanta)
        val utileriasLetras = Utilerias()
        utileriasLetras.setTipoLetra(arrayLetras, "montserrat-light.ttf",applicationContext)

        Log.e("urlRoot", Servicios.urlRoot.toString())
        // Without a remote root URL the email option is hidden entirely, whatever is stored in
        // preferences.
        if (Servicios.urlRoot == null){
            btnEnviarA.visibility = View.GONE
        }else{
            val datos: SharedPreferences = getSharedPreferences("datosCte", Context.MODE_PRIVATE)
            val correoCte : String = datos.getString("correo", "")!!
            // An empty string is the getString default here, so it means no client email has been
            // saved.
            if (correoCte.length == 0){
                btnEnviarA.visibility = View.GONE
            }else{
                btnEnviarA.text = "Enviar a "+ datos.getString("nombre", "")
                this.correoCte = datos.getString("correo", "")
                this.nombreCte = datos.getString("nombre", "")!!
                btnEnviarA.visibility = View.VISIBLE
            }
        }
        // The listener is attached even when the button is GONE; a hidden button cannot be
        // clicked, so email only happens when the button was made visible.
        btnEnviarA.setOnClickListener {
            generarPdf(true)
        }


        imgCerrar.setOnClickListener {
            finish()
        }

        btnCompartir?.setOnClickListener {
            generarPdf(false)
        }
        imgCompartir?.setOnClickListener {
            generarPdf(false)
        }

        lblNombreProto.text = intent.getStringExtra("nombre")
        lblMetraje.text = intent.getStringExtra("metraje")
        //*************************atributos***************
        val caracteristicas = intent.getStringExtra("caracteristicasArray")
        val gson = GsonBuilder().create()
        // The extra must be present and hold a JSON array of InfoDpto objects; each array element
        // becomes one feature row.
        val myModel: Array<InfoDpto> = gson.fromJson(caracteristicas, Array<InfoDpto>::class.java)
        this.caracteristicasArray = myModel.toList()

        //recupera los urls de iconos
        val objMenu = DescargaMenu()
        val bandera = objMenu.obtenerAssetsBandera(applicationContext)
        Log.e("Guardado--->", "es  " + bandera)
        // A non-empty flag causes the list to be passed with it to agregarIconosPrototipo, and the
        // list is replaced by the result; an empty flag keeps the parsed list unchanged.
        if (bandera.length!=0){
            val objMenu = DescargaMenu()
            caracteristicasArray = objMenu.agregarIconosPrototipo(caracteristicasArray.toMutableList(),applicationContext,bandera)
        }else{
            Log.e("Guardado--->", "es  " + "vacia" )
        }

        adapter = AdapterEspecificaciones(caracteristicasArray,applicationContext)
        // A span count of 1 makes the grid a single column.
        recyclerCaracteristicas.layoutManager =  GridLayoutManager(applicationContext,1)
        recyclerCaracteristicas.adapter = adapter

        //*************************imagenes***************
        val imagenes = intent.getStringExtra("imagenes")
        val gsons = GsonBuilder().create()
        val array: Array<GaleriaItem> = gsons.fromJson(imagenes, Array<GaleriaItem>::class.java)
        val arrayImagenes = array.toList()

        for (i in arrayImagenes){
            Log.e("arrayImagenes1", ""+ i.titulo)
        }
        // Ascending by orden, so items with orden 3, 1, 2 come out as 1, 2, 3. The second key
        // repeats the first, and sortedWith is stable, so ties keep their JSON order.
        sortedList = ArrayList(arrayImagenes).sortedWith(compareBy( {it.orden}, {it.orden}))
        // With exactly one image it is shown directly with its title. Zero or several images go to
        // the list instead; an empty gallery gives a list with no rows.
        if (sortedList.size == 1){
            recyclerImagenesProto.visibility = View.GONE
            lblPlanta.visibility = View.VISIBLE
            imgProt.visibility = View.VISIBLE
            val object1 = Utilerias()
            object1.colocarImagen(sortedList[0].imagenRef, imgProt,applicationContext)
            lblPlanta.text = sortedList[0].titulo
        }else{
            lblPlanta.visibility = View.GONE
            imgProt.visibility = View.GONE
            recyclerImagenesProto.visibility = View.VISIBLE
            adapterImagenes = AdapterImagenesProto(sortedList,applicationContext)
            recyclerImagenesProto.layoutManager =  GridLayoutManager(applicationContext,1)
            recyclerImagenesProto.adapter = adapterImagenes
        }
    }
    /**
     * porCorreo picks the delivery: true emails the finished file to correoCte, false opens a
     * share chooser.
     */
    private fun generarPdf(porCorreo: Boolean) {
        // The first page uses the print layout with the close and share controls, the plan title
        // and the gallery hidden. It shows the name, the area and the features through the shared
        // adapter.
        val renderer: AbstractViewRenderer = object : AbstractViewRenderer(applicationContext, R.layout.activity_compartir_prototipo_2) {
            override fun initView(rootView: View) {
                val lblMetraje = rootView.findViewById<TextView>(R.id.lblMetraje)
                val lblNombreProto = rootView.findViewById<TextView>(R.id.lblNombreProto)
                val recyclerCaracteristicas = rootView.findViewById<RecyclerView>(R.id.recyclerCaracteristicas)
                val recyclerImagenesProto = rootView.findViewById<RecyclerView>(R.id.recyclerImagenesProto)
                val imgCerrar = rootView.findViewById<ImageView>(R.id.imgCerrar)
                val btnCompartir = rootView.findViewById<Button>(R.id.btnCompartir)
                val imgProt = rootView.findViewById<ImageView>(R.id.imgProt)
                val lblPlanta = rootView.findViewById<TextView>(R.id.lblPlanta)

                lblPlanta.visibility = View.GONE
                imgCerrar.visibility = View.GONE
                btnCompartir.visibility = View.GONE

                lblNombreProto.text = intent.getStringExtra("nombre")
                lblMetraje.text = intent.getStringExtra("metraje")
                recyclerCaracteristicas.layoutManager =  GridLayoutManager(applicationContext,1)
                recyclerCaracteristicas.adapter = adapter
                recyclerImagenesProto.visibility = View.GONE
            }
        }

        // The second page hides everything except the images, so the features and the images end
        // up on separate pages.
        val renderer2: AbstractViewRenderer = object : AbstractViewRenderer(applicationContext, R.layout.activity_compartir_prototipo_2) {
            override fun initView(rootView: View) {
                val lblMetraje = rootView.findViewById<TextView>(R.id.lblMetraje)
                val lblNombreProto = rootView.findViewById<TextView>(R.id.lblNombreProto)
                val recyclerCaracteristicas = rootView.findViewById<RecyclerView>(R.id.recyclerCaracteristicas)
                val recyclerImagenesProto = rootView.findViewById<RecyclerView>(R.id.recyclerImagenesProto)
                val imgCerrar = rootView.findViewById<ImageView>(R.id.imgCerrar)
                val btnCompartir = rootView.findViewById<Button>(R.id.btnCompartir)
                val imgProt = rootView.findViewById<ImageView>(R.id.imgProt)
                val lblPlanta = rootView.findViewById<TextView>(R.id.lblPlanta)



                val view1 = rootView.findViewById<View>(R.id.compartir_proto_view1)
                val view2 = rootView.findViewById<View>(R.id.compartir_proto_view2)
                val view3 = rootView.findViewById<View>(R.id.compartir_proto_view3)
                imgCerrar.visibility = View.GONE
                btnCompartir.visibility = View.GONE
                view1.visibility = View.GONE
                view2.visibility = View.GONE
                view3.visibility = View.GONE
                lblMetraje.visibility = View.GONE
                lblNombreProto.visibility = View.GONE
                recyclerCaracteristicas.visibility = View.GONE

                // This repeats onCreate's single-image rule; because sortedList has not changed,
                // adapterImagenes has been assigned whenever the else branch runs.
                if (sortedList.size == 1){
                    recyclerImagenesProto.visibility = View.GONE
                    lblPlanta.visibility = View.VISIBLE
                    imgProt.visibility = View.VISIBLE
                    val object1 = Utilerias()
                    object1.colocarImagenSinLibreria(sortedList[0].imagenRef, imgProt,applicationContext)
                    lblPlanta.text = sortedList[0].titulo
                }else{
                    lblPlanta.visibility = View.GONE
                    imgProt.visibility = View.GONE
                    recyclerImagenesProto.visibility = View.VISIBLE
                    recyclerImagenesProto.layoutManager =  GridLayoutManager(applicationContext,1)
                    recyclerImagenesProto.adapter = adapterImagenes
                }

            }
        }

        // Pages appear in the order they are added: features first, then images.
        val pdfDocument = PdfDocument(applicationContext)
        pdfDocument.addPage(renderer)
        pdfDocument.addPage(renderer2)

        // 1500 by 2115 pixels gives a ratio of about 1 to 1.41, which matches A4 portrait (210 by
        // 297 mm), so the render fits the page without distortion.
        pdfDocument.setRenderWidth(1500)
        pdfDocument.setRenderHeight(2115)
        pdfDocument.setOrientation(PdfDocument.A4_MODE.PORTRAIT)
        pdfDocument.setProgressTitle(R.string.titulo)
        pdfDocument.setProgressMessage(R.string.subtitulo)
        pdfDocument.setFileName("Prototipo")
        // The file is named from "Prototipo" and written to the app-specific external files
        // directory, which needs no storage permission.
        pdfDocument.setSaveDirectory(applicationContext.getExternalFilesDir(null))
        pdfDocument.setInflateOnMainThread(false)

        pdfDocument.setListener(object : PdfDocument.Callback {
            // Receives the written PDF file. For email the file is attached; otherwise it is
            // exposed through a content URI for sharing.
            override fun onComplete(file: File) {
                if (porCorreo){
                    // Copying the mutable property into a local val lets Kotlin smart-cast it to
                    // non-null for the call below.
                    val correoCteLocal = correoCte
                    if (correoCteLocal != null){

                        val enviarA = EnviarAProspecto()

                        // The body is HTML: each <br> is a line break, and the greeting uses the
                        // client name and the prototype name from the Intent.
                        val mensaje = "\u00A1Hola "+nombreCte+" ! <br><br>Te hago llegar adjunto el layout del prototipo de tu interés: "+ intent.getStringExtra("nombre")+" <br><br>Quedo a tus órdenes para cualquier pregunta o si necesitas más información. <br><br>Saludos, <br><br><br>"
                        enviarA.enviarCorreo2(file,correoCteLocal,"Prototipo",mensaje,null,
                            applicationContext)
                    }
                }
                else{
                    val share = Intent(Intent.ACTION_SEND)
                    share.type = "application/pdf"
                    // FileProvider turns the private file path into a content URI; the authority
                    // string must match a provider declared in the app manifest, or this call
                    // throws.
                    val uri = FileProvider.getUriForFile(applicationContext, "mx.valrofen.moviliarias", file)
                    share.putExtra(Intent.EXTRA_STREAM, uri)
                    // Without this flag the receiving app could not open the content URI.
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    share.putExtra(Intent.EXTRA_TEXT, "Prototipo")
                    startActivity(Intent.createChooser(share, "Compartir Prototipo"))
                }

            }

            // Failures are only logged; the user gets no message and nothing is shared or sent.
            override fun onError(e: Exception?) {
                Log.e("errrorr",e.toString())
            }
        })
        // Generation runs asynchronously with the progress title and message set above; the result
        // arrives only through the listener.
        pdfDocument.createPdf(this)
    }
}
