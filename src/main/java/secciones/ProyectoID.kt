/*
 * Shows the project's presentation screen: background and logo images, a description with the
 * lowest available price filled in, and buttons that open the brochure and presentation PDFs.
 * actualizar applies a Presentacion to the views bound in onCreateView, and actualizaDesarrollo
 * runs it again with new data. Pressing a PDF button sets nombrePDF and calls ver_pdf, which opens
 * a full-screen dialog. That dialog either loads a path recorded in Realm or calls descargarPDF,
 * whose Firestore lookup and Storage download record the file in Realm and then load it. From the
 * dialog, validarPermiso gates compatir, which copies the PDF to Downloads and shares or emails
 * it.
 */
package secciones

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.FileProvider

import com.bumptech.glide.Glide
import com.github.barteksc.pdfviewer.PDFView
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.storage.FileDownloadTask
import com.google.firebase.storage.FirebaseStorage
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener

import io.github.inflationx.viewpump.ViewPumpContextWrapper
import io.realm.Realm

import java.io.File
import java.io.FileInputStream
import java.text.DecimalFormat
import java.text.NumberFormat

import menu_principal.FragmentDesarrollo

import modelo.Boton
import modelo.DesarrolloDetalle
import modelo.ImagenDescarga
import modelo.ImagenRef
import modelo.MediaBD
import modelo.Presentacion

import mx.valrofen.R

import org.apache.commons.io.FileUtils

import remoto.Servicios

import utilerias.EnviarAProspecto
import utilerias.Message
import utilerias.MyCallback
import utilerias.Utilerias

/*
Referencias compartidas a las vistas de la sección del proyecto
*/
var nombrePDF = ""
/**
 * These are top-level, so every ProyectoID shares them and each onCreateView rebinds them to its
 * newest view. actualizar and the click listeners reach the views through them.
 */
lateinit var btnPresentacion: Button
lateinit var btnBrochure: Button
lateinit var imgPresentacion: ImageView
lateinit var lblPresentacion: TextView
/**
 * Assigned only on a tablet. On a phone onCreateView does not set it, so the colorFondo step has
 * nothing to paint.
 */
var relaDescripcion: RelativeLayout? = null
lateinit var imgLogo: ImageView

class ProyectoID : FragmentDesarrollo(){

    /**
     * Set by the two dialog buttons just before validarPermiso. true makes compatir email the
     * copied PDF; false makes it open the share chooser.
     */
    var enviarCorreo:Boolean = false
    /**
     * Holds the copy of the PDF that compatir places in the public Downloads folder.
     */
    private var firstAudio: File? = null
    lateinit var pdfView:PDFView
    lateinit var alertDialog: Dialog
    lateinit var lblProgres:TextView
    lateinit var progresx:ProgressBar
    /**
     * Local path of the PDF the dialog shows. It is taken from Realm in ver_pdf, or set in
     * descargarPDF as soon as the target file is chosen; compatir copies from it.
     */
    var rutaPDF:String? = null
    lateinit var btnCompartir:Button
    lateinit var btnEnviarA:Button
    /**
     * Filled by validarBtnEnviar from the datosCte preferences. correoCte is the address compatir
     * emails to.
     */
    var nombreCte:String = ""
    var correoCte:String = ""
    /**
     * Firestore listener from descargarPDF. It is removed on its first event, when the dialog is
     * dismissed, and in onDestroyView.
     */
    private var registroMedia: ListenerRegistration? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState:Bundle?): View? {
        var rootView = inflater.inflate(R.layout.fragment_presentacion_id, container, false)

        imgPresentacion = rootView.findViewById(R.id.imgPresentacion)
        imgLogo = rootView.findViewById(R.id.imgLogo)
        lblPresentacion = rootView.findViewById(R.id.lblPresentacion)

        btnBrochure = rootView.findViewById(R.id.btnBrochure)
        btnPresentacion = rootView.findViewById(R.id.btnPresentacion)

        if(Utilerias().isTabletDevice(activity!!)){
            relaDescripcion = rootView.findViewById(R.id.relaDescripcion)
        }

        val typeface = Typeface.createFromAsset(activity!!.assets,"fonts/raleway_regular.ttf")
        lblPresentacion.typeface = typeface

        // When desarrollo is null, the views keep their layout defaults until actualizaDesarrollo
        // supplies data.
        if(desarrollo == null){
            return rootView
        }

        actualizar(desarrollo.presentacion)
        return rootView
    }

    /**
     * The new detail is stored first because actualizar reads desarrollo.divisa for the price
     * text.
     */
    override fun actualizaDesarrollo(desarrolloDetalle: DesarrolloDetalle) {
        desarrollo = desarrolloDetalle
        actualizar(desarrolloDetalle.presentacion)
    }

    /**
     * A null presentacion only logs. Otherwise each optional part updates its view, and a missing
     * part leaves that view as it was. The exception is the PDF buttons, which are hidden when
     * their part is missing.
     */
    private fun actualizar(presentacion: Presentacion?) {
        if(presentacion != null){

            // hexColor is expected without '#', which is prefixed here, and Color.parseColor
            // throws on anything that is not a valid colour string. The local alpha taken from the
            // stored colour shadows the view's own alpha, and 0.3 is used when it is null.
            presentacion.colorFondo?.apply {
                val color = hexColor
                val alpha = alpha

                relaDescripcion?.apply {
                    relaDescripcion?.setBackgroundColor(Color.parseColor("#$color"))
                    relaDescripcion?.alpha = alpha ?: 0.3F
                }
            }

            // Both buttons get the same text and background colours, and each colour is applied
            // only when it is present.
            presentacion.boton?.let { boton: Boton ->

                boton.colorLetra?.let {
                    btnBrochure.setTextColor(Color.parseColor("#${it.hexColor}"))
                    btnPresentacion.setTextColor(Color.parseColor("#${it.hexColor}"))
                }

                boton.colorBoton?.let {
                    btnBrochure.setBackgroundColor(Color.parseColor("#${it.hexColor}"))
                    btnPresentacion.setBackgroundColor(Color.parseColor("#${it.hexColor}"))
                }

                listOf(boton.colorBoton, boton.colorDosBoton).run {
                    if(this.all { it != null }){
                        val colores = mapNotNull { it }

                        val primerColor = colores[0]
                        val segundoColor = colores[1]

                    }

                }
            }

            // The background image goes through this class's colocarImagen, which checks that the
            // cached file exists before loading it; the logo goes through the Utilerias version.
            colocarImagen(presentacion.fondo, imgPresentacion, context!!)

            Utilerias().colocarImagen(presentacion.logo, imgLogo, context!!)


            var precioGlobal = presentacion.precioMasBajoDisponible
            if(precioGlobal != null){

                var menorKey = ""
                var menorValor = 0.0

                // Only the lowest price is needed
                for ((k, v) in precioGlobal.entries.sortedWith(compareBy({ it.value }))) {
                    menorKey = k
                    menorValor = v!!
                    break
                }


                var format: NumberFormat = DecimalFormat("#,###")
                var price = format.format(menorValor)

                // Each literal sequence of backslash, n, backslash, n in the stored description
                // becomes one line break. The %precioMasBajoDisponible% placeholder becomes "$",
                // the price, a space and desarrollo.divisa, for example $980,000 followed by the
                // currency.
                lblPresentacion.text = presentacion.descripcion.replace("\\n\\n","\n").replace("%precioMasBajoDisponible%","$" + price + " " + desarrollo.divisa)
            }else{
                // Without a price map, the placeholder is left in the text if the description
                // contains it.
                lblPresentacion.text = presentacion.descripcion.replace("\\n\\n","\n")
            }

            presentacion.brochure?.let { brochure ->

                Log.e("el_brochu_es","${brochure.idMedia}")


                // The button shows only when idMedia is longer than five characters. A null
                // brochure, a null idMedia or a shorter id hides it.
                brochure.idMedia?.let {idMedia ->
                    if(idMedia.length > 5){
                        btnBrochure.visibility = View.VISIBLE

                        btnBrochure.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(p0: View?) {
                                // nombrePDF is set alongside the name passed to ver_pdf because
                                // compatir builds the email attachment path from nombrePDF.
                                nombrePDF = "Brochure.pdf"
                                ver_pdf(brochure, "Brochure.pdf")
                            }
                        })
                    }else{
                        btnBrochure.visibility = View.GONE
                    }
                } ?: run { btnBrochure.visibility = View.GONE }

            } ?:run { btnBrochure.visibility = View.GONE }

            // Follows the same visibility rule as the brochure. The lambda parameter shadows the
            // outer presentacion.
            presentacion.presentacion?.let { presentacion ->

                Log.e("presentacion","${presentacion.idMedia}")

                presentacion.idMedia?.let {idMedia ->
                    if(idMedia.length > 5){
                        btnPresentacion.visibility = View.VISIBLE



                        btnPresentacion.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(p0: View?) {
                                nombrePDF = "Presentación.pdf"
                                ver_pdf(presentacion, "Presentación.pdf")
                            }
                        })
                    }else{
                        btnPresentacion.visibility = View.GONE
                    }
                } ?: run { btnPresentacion.visibility = View.GONE }

            } ?:run { btnPresentacion.visibility = View.GONE }


        }else{
            Log.e("Presentación","presentación es null")
        }


    }

    /**
     * Reads the Media document named path under the corporate's document, then downloads the
     * Storage object at its path into app-private storage. The success callback writes a MediaBD
     * record keyed by path, so the next ver_pdf for this id loads locally. The complete callback
     * updates the dialog opened by ver_pdf, so that dialog's views must already be bound.
     */
    fun descargarPDF(path:String) {

        val docRef = FirebaseFirestore.getInstance().collection("Corporativos").document(Utilerias().obtenerCorporativo(activity!!))
                .collection("Media").document(path)
        // The listener is removed on its first event, so the body runs once per call.
        registroMedia = docRef.addSnapshotListener(object : EventListener<DocumentSnapshot> {
            override fun onEvent(snapshot: DocumentSnapshot?, e: FirebaseFirestoreException?) {
                registroMedia?.remove()
                registroMedia = null
                if (e != null) {
                    Log.e("Error", "Listen failed!", e);
                    return;
                }

                // With no error, Firestore supplied a snapshot. Its data is null when the document
                // does not exist, and that case falls through to the error alert.
                if (snapshot!!.data != null){

                    var media: ImagenDescarga = snapshot.toObject(ImagenDescarga::class.java)!!
                    Log.e("Parh", "" + media.path)

                    var realm = Realm.getDefaultInstance()

                    Log.e("shi","realm")
                    var imgRef = File(media.path)
                    val storage = FirebaseStorage.getInstance()
                    val storageRef = storage.getReferenceFromUrl("gs://storage.example/"+imgRef)

                    var cw = ContextWrapper(context)
                    var directory = cw.getDir(imgRef.getParent().replace("/","_"),Context.MODE_PRIVATE)
                    var  mipdf = File(directory, imgRef.getName())

                    // Set before the download finishes, so the complete callback and compatir read
                    // the same target path.
                    rutaPDF = mipdf.toString()


                    val descarga = storageRef.getFile(mipdf)
                            .addOnSuccessListener {
                                Log.e("Descarga", " Descargado en " + mipdf)
                                // The Realm record is written only once the download has finished.
                                realm.beginTransaction()
                                var mediaBD = MediaBD()
                                mediaBD.id = path
                                mediaBD.nombre = media.nombre
                                mediaBD.idDesarrollo = media.idDesarrollo
                                mediaBD.activo = media.activo
                                mediaBD.firma = media.firma
                                mediaBD.path = mipdf.toString()
                                mediaBD.eliminado = media.eliminado
                                realm.copyToRealmOrUpdate(mediaBD)
                                realm.commitTransaction()
                            }.addOnProgressListener { taskSnapshot ->
                                val progress = 100 * taskSnapshot.bytesTransferred / taskSnapshot.totalByteCount
                                Log.e("Progreso",""+progress)
                                var porsenta = (100 * taskSnapshot.bytesTransferred / taskSnapshot.totalByteCount)

                                lblProgres.text = porsenta.toString() + "%"
                            }
                            .addOnCompleteListener(object : OnCompleteListener<FileDownloadTask.TaskSnapshot> {
                                // Runs after success and failure alike. It hides the progress
                                // views, shows the share button, checks the send button again and
                                // loads rutaPDF into the viewer.
                                override fun onComplete(p0: Task<FileDownloadTask.TaskSnapshot>) {
                                    Log.e("Termino", "Termino")

                                    progresx.visibility = View.GONE
                                    lblProgres.visibility = View.GONE
                                    btnCompartir.visibility = View.VISIBLE

                                    validarBtnEnviar()

                                    pdfView.fromFile(File(rutaPDF)).load()
                                }

                            })


                    // The download task has already been started and returned, so the method
                    // returns here. The alert below is reached when the document has no data.
                    if(descarga != null){
                        return
                    }
                }
                Log.e("error","waereadsvasvxgetrjertyjshghjdh")
                Message().alerta(activity!!,"Error", "El documento no existe", "Aceptar")
                alertDialog.dismiss()
            }
        })
    }

    /**
     * Opens the full-screen PDF dialog for pdf. A MediaBD record whose id equals pdf.idMedia means
     * the file is already local, and it is loaded at once. Otherwise the progress views show and
     * descargarPDF fetches the file; the call is skipped when idMedia is empty. Views are bound
     * before either branch because the download callbacks write to them.
     */
    internal fun ver_pdf(pdf: ImagenRef, nombre:String){
        alertDialog =  Dialog(activity!!, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        alertDialog.setContentView(R.layout.ver_pdf)
        // Dismissing removes any pending Firestore listener, so a late snapshot does not start a
        // download for a closed dialog.
        alertDialog.setOnDismissListener {
            registroMedia?.remove()
            registroMedia = null
        }
        alertDialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        pdfView = alertDialog.findViewById<View>(R.id.pdfView) as PDFView
        progresx = alertDialog.findViewById<View>(R.id.progresx) as ProgressBar
        btnCompartir = alertDialog.findViewById<View>(R.id.btnCompartir) as Button
        var btnClose = alertDialog.findViewById<View>(R.id.btnCerrar) as ImageView
        lblProgres = alertDialog.findViewById<View>(R.id.lblProgres) as TextView
        btnEnviarA = alertDialog.findViewById(R.id.btnEnviarA)

        progresx.visibility = View.GONE
        lblProgres.visibility = View.GONE
        lblProgres.text = "0%"

        btnClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                alertDialog.dismiss()
            }

        })

        btnCompartir.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
               // Both action buttons go through validarPermiso, and enviarCorreo records which
               // action compatir performs.
               enviarCorreo = false
                validarPermiso(nombre)
            }

        })


        var bd = Realm.getDefaultInstance().where(MediaBD::class.java!!).equalTo("id",pdf.idMedia).findFirst()
        Log.e("pdf.idMedia","${pdf.idMedia}")
        if(bd != null) {
            Log.e("Ruta_xml_pdf_wa",""+bd.path)
            rutaPDF = bd.path
            Log.e("rutaPDF",""+rutaPDF)

            pdfView.fromFile(File(rutaPDF)).load()
            btnCompartir.visibility = View.VISIBLE
            validarBtnEnviar()

        }else{

            progresx.visibility = View.VISIBLE
            lblProgres.visibility = View.VISIBLE
            btnCompartir.visibility = View.GONE
            btnEnviarA.visibility = View.GONE
            lblProgres.text = "0%"
            pdf.idMedia?.apply {
                Log.e("idMedia","aaa   " + pdf.idMedia)
                if(this.isNotEmpty()){
                    descargarPDF(this)
                }
            } ?: Log.e("idMedia","media is null")
        }

        btnEnviarA.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                enviarCorreo = true
                validarPermiso(nombre)
            }
        })



        alertDialog.show()
    }


    /**
     * Shows the send button, labelled Enviar a plus the stored nombre, only when the datosCte
     * preferences hold a non-empty correo and Servicios.urlRoot is set. It also copies nombre and
     * correo into nombreCte and correoCte for compatir.
     */
    internal fun validarBtnEnviar(){

        var sharedPreferences = activity!!.getSharedPreferences("datosCte", Context.MODE_PRIVATE)
        var correo = sharedPreferences.getString("correo","")

        if(correo!!.isNotEmpty() && Servicios.urlRoot != null){
            btnEnviarA.text =  "Enviar a " + sharedPreferences.getString("nombre","")

            correoCte = sharedPreferences.getString("correo","")!!

            nombreCte = sharedPreferences.getString("nombre","")!!
            btnEnviarA.visibility = View.VISIBLE

        }else{
            btnEnviarA.visibility = View.GONE
        }

    }

    /**
     * Dexter asks for WRITE_EXTERNAL_STORAGE. compatir runs only when the permission is granted,
     * and a denial just logs. When a rationale is due, the request continues without showing one.
     */
    private fun validarPermiso(nombre: String) {
        Dexter.withActivity(activity).withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(object : PermissionListener {
                    override fun onPermissionGranted(response: PermissionGrantedResponse?){
                        Log.e("onPermission","onPermissionGranted")
                        compatir(nombre)
                    }
                    override fun onPermissionDenied(response: PermissionDeniedResponse?) {
                        Log.e("onPermission","onPermissionDenied")
                    }
                    override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest?, token: PermissionToken) {
                        token.continuePermissionRequest()
                        Log.e("onPermission","onPermissionRationaleShouldBeShown")
                    }
                }).check()
    }

    fun compatir(nombre: String) {
        // Copies rutaPDF to Downloads under nombre. It then either emails File(downloadPath +
        // nombrePDF), which is the same file because the buttons set nombrePDF to the name they
        // pass here, or offers the copy through a FileProvider content URI with read permission
        // granted to the chosen app.
        var downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/"



        val local = FileInputStream(File(rutaPDF))
        firstAudio = File(downloadPath+nombre)
        FileUtils.copyInputStreamToFile(local, firstAudio)

        // getUriForFile throws unless this authority belongs to a FileProvider whose paths cover
        // the Downloads file.
        var uri = FileProvider.getUriForFile(context!!,"mx.valrofen.moviliarias",firstAudio!!)

        Log.e("downloadPath", "$downloadPath$nombrePDF")
        if(enviarCorreo){

            EnviarAProspecto().enviarCorreo2(File("$downloadPath$nombrePDF"),correoCte, "PDF", "Brochure", null, activity!!)
        }else{
            val intent = Intent()
            intent.action = Intent.ACTION_SEND

            intent.putExtra(Intent.EXTRA_STREAM, uri)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            intent.type = "application/pdf"
            startActivity(Intent.createChooser(intent, "Compartir..."))
        }
    }

    /**
     * Loads an image for imageRef. When Realm has a MediaBD record for its idMedia and the
     * recorded file exists, Glide loads that path with a placeholder; a missing record or a
     * missing file goes to descargarImagen. A null imageRef or idMedia only logs.
     */
    fun colocarImagen(imageRef: ImagenRef?, imageView: ImageView?, context: Context){

        if(imageRef != null) {
            imageRef.idMedia?.apply media@{
                var bd = Realm.getDefaultInstance().where(MediaBD::class.java!!).equalTo("id", this).findFirst()
                if(bd != null){
                    Log.e("imagen","${bd.nombre}  ${bd.path}")
                    imageView?.apply {
                        if(File(bd.path).exists()){
                            Glide.with(context).load(bd.path).centerCrop().placeholder(R.drawable.placeholder).into(this)
                        }else{
                            // this@media is the idMedia string, since a plain this at this point
                            // refers to the ImageView.
                            descargarImagen(this, context, this@media)
                        }
                    }
                }else{
                    descargarImagen(imageView, context, this)
                }
            } ?: Log.e("idMedia","idMedia es null")
        } else{
            Log.e("imageRef","imageRef es null")
        }
    }

    /**
     * Does nothing for a null imageView. Otherwise Utilerias.readDataOK gets the file for idMedia,
     * and the callback loads it into the same view with Glide.
     */
    fun descargarImagen(imageView: ImageView?, context: Context, idMedia: String){
        imageView?.apply {
            Utilerias().readDataOK(object : MyCallback {
                override fun onCallback(file: File) {
                    Log.e("onCallback","Imagen descargada $file")
                    this@apply.apply {
                        Glide.with(context).load(file).centerCrop().placeholder(R.drawable.placeholder).into(this)
                    }
                }
            }, idMedia, context)
        }
    }

    /**
     * Removing the listener here keeps a late snapshot from running descargarPDF's body after the
     * views are gone.
     */
    override fun onDestroyView() {
        registroMedia?.remove()
        registroMedia = null
        super.onDestroyView()
    }

    override fun onAttach(context: Context) {
        // The superclass is attached with a ViewPump-wrapped context rather than the one passed
        // in.
        super.onAttach(ViewPumpContextWrapper.wrap(context))
    }
}
