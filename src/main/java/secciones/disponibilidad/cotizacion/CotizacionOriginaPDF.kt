/*
 * Builds a five-page landscape quotation PDF from layout resources and then either offers it
 * through the system share chooser or emails it. Each page is an anonymous AbstractViewRenderer
 * whose initView fills its inflated layout from the parameters of generarPDF. The pages are added
 * to one PdfDocument in order, and createPdf renders and saves them. The completion callback picks
 * the delivery path from enviarPorCorreo: true opens the chooser, false sends through
 * EnviarCotizacionCorreo.
 */
package secciones.disponibilidad.cotizacion

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.core.content.FileProvider

import com.droidbond.loadingbutton.LoadingButton
import com.hendrix.pdfmyxml.PdfDocument
import com.hendrix.pdfmyxml.viewRenderer.AbstractViewRenderer

import java.io.File

import modelo.Asesor
import modelo.CuentaBancaria
import modelo.DesarrolloDetalle
import modelo.ImagenCotizacion
import modelo.Prototipo
import modelo.UnidadDetalle

import mx.valrofen.R

import utilerias.Utilerias

/**
 * Holds no state, so each call to generarPDF builds and configures its own document.
 */
class CotizacionOriginaPDF {

    /**
     * The renderers capture these parameters, and initView runs when the library renders the pages
     * during createPdf, so the parameter values are read at that point. The method returns before
     * the file exists, and all delivery happens in the callback.
     */
    fun generarPDF(enviarPorCorreo: Boolean, applicationContext: Context, activity: Activity, nombreCliente:String, imagenesCotizacion: ImagenCotizacion?,
                   desarrollo: String, asesor: Asesor, cuenta: CuentaBancaria, adapterX: AdapterEsquemas, torre: String, dpto: String, nombreCte: String, telefonoCte:String,
                   correoCte:String,precioLista:String, precioFinal:String, fechaEngrega:String, bitmap: Bitmap?, prototipo: Prototipo,
                   desarrolloSeleccionado: DesarrolloDetalle, adapterEspecificaciones: AdapterEspecificaciones?, btnEnviarCorreo: LoadingButton,
                   unidadActual:UnidadDetalle) {

        //  CREACION DE LAS 5 PAGINAS AL PDF:
        val page = object : AbstractViewRenderer(applicationContext, R.layout.pagina1pdf) {
            // The first page's layout is rendered as inflated, with no fields filled.
            override fun initView(view: View) {
            }
        }

        val page2 = object : AbstractViewRenderer(applicationContext, R.layout.pagina2pdf) {
            override fun initView(view: View) {
                val imgPortada = view.findViewById<ImageView>(R.id.imgPortadaCot)
                val lblEstimado = view.findViewById<TextView>(R.id.lblEstimado)
                // The greeting uses nombreCliente, which is separate from the nombreCte shown on
                // the third page.
                lblEstimado.text = "Estimad@ $nombreCliente"
                val lblPropuesta = view.findViewById<TextView>(R.id.lblPropuesta)
                // ruta ends up null either when no quotation images were passed or when consultaBD
                // returns null. In both cases the cover image keeps whatever the layout defines.
                val ruta = imagenesCotizacion?.let {
                    Utilerias().consultaBD(it.imagenPortada)
                }
                if (ruta!=null){
                    // The Uri's path is turned into an absolute file path for decodeFile. If the
                    // file can't be decoded, decodeFile returns null and the view gets a null
                    // bitmap.
                    var rutaUri = File(ruta.path).absolutePath
                    imgPortada.setImageBitmap(BitmapFactory.decodeFile(rutaUri))
                }
                // trimMargin strips everything up to and including each leading '|' and drops a
                // blank first and last line. "$50,000.00" stays literal because a '$' before a
                // digit does not start a string template.
                lblPropuesta.text = """
                        |A continuación te presento las propuestas de inversion en Grupo Ejemplo $desarrollo.
                        |
                        |Cualquier duda o comentario estoy a sus órdenes.
                        |
                        |${asesor.nombre}
                        |Cel: ${asesor.celular}
                        |Correo: ${asesor .email}
                        |
                        |Para apartar un departamento:
                        |Depósito de $50,000.00 pesos
                        |y los datos bancarios son:
                        |
                        |Banco: ${cuenta.banco}
                        |
                        |Títular: ${cuenta.titular}
                        |Cuenta: ${cuenta.referencia}
                        |Clabe: ${cuenta.clabe}
                        |
                        |Favor de enviar copia del comprobate via correo a:
                        |Correo: ${"ventas@grupoejemplo.example"}
                        |Cc: ${"ventas@grupoejemplo.example"}
                        |
                        |*En caso de cancelación se aplicará cargo por gastos administrativos de $5,000.00
                        """.trimMargin()
            }
        }

        val page3 = object : AbstractViewRenderer(applicationContext, R.layout.pagina3pdf) {
            override fun initView(view: View) {
                val lblDesarrollo = view.findViewById<TextView>(R.id.lblDesarrollo)
                val lblNombreTorre = view.findViewById<TextView>(R.id.lblNombreTorre)
                val lblDpto = view.findViewById<TextView>(R.id.lblDpto)
                val lblFechaEntrega = view.findViewById<TextView>(R.id.lblFechaEntrega)

                val lblPrecioLista = view.findViewById<TextView>(R.id.lblPrecioLista)
                val lblPrecioFinal = view.findViewById<TextView>(R.id.lblPrecioFinal)

                val lblNombreCte = view.findViewById<TextView>(R.id.lblNombreCte)
                val lblTelefonoCte = view.findViewById<TextView>(R.id.lblTelefonoCte)
                val lblCorreoCte = view.findViewById<TextView>(R.id.lblCorreoCte)

                // The safe calls skip the table when the layout has no view with this id. A layout
                // manager is required, because without one the RecyclerView lays out no rows.
                val recyclerEsquemas = view.findViewById<RecyclerView>(R.id.recyclerEsquemasPDF)
                recyclerEsquemas?.layoutManager = LinearLayoutManager(applicationContext)
                recyclerEsquemas?.adapter = adapterX

                lblDesarrollo.text = desarrollo
                lblNombreTorre.text = torre
                // The apartment label takes the unit's commercial name from unidadActual.
                lblDpto.text = unidadActual.nombreComercial
                lblNombreCte.text = nombreCte
                lblTelefonoCte.text = telefonoCte
                lblCorreoCte.text = correoCte
                lblPrecioLista.text = precioLista
                lblPrecioFinal.text = precioFinal
                lblFechaEntrega.text = fechaEngrega

            }


        }

        val page4 = object : AbstractViewRenderer(applicationContext, R.layout.pagina4pdf) {
            override fun initView(view: View) {
                val lblReferencia = view.findViewById<TextView>(R.id.lblReferencia)
                val lblBanco = view.findViewById<TextView>(R.id.lblBanco)
                val lblClabe = view.findViewById<TextView>(R.id.lblClabe)
                val lblTitular = view.findViewById<TextView>(R.id.lblTitular)
                val lblNombreAsesor = view.findViewById<TextView>(R.id.lblNombreAsesor)
                val lblCelAsesor = view.findViewById<TextView>(R.id.lblCelAsesor)
                val lblCorreoAsesor = view.findViewById<TextView>(R.id.lblCorreoAsesor)
                val imgCotizacion = view.findViewById<ImageView>(R.id.imgCotizacion)
                val imgProto = view.findViewById<ImageView>(R.id.imgProto)
                val recyclerEspecificaciones = view.findViewById<RecyclerView>(R.id.recyclerEspecificaciones)
                val imgImagenesPDF = view.findViewById<ImageView>(R.id.imgImagenesPDF)
                // A null bitmap leaves the layout's own image in place.
                if (bitmap!=null){
                    imgImagenesPDF.setImageBitmap(bitmap)
                }

                val lblNombrePrototipo = view.findViewById<TextView>(R.id.lblNombrePrototipo)
                val lblTotalMts = view.findViewById<TextView>(R.id.lblTotalMts)

                lblNombrePrototipo.text = prototipo.nombreComercial

                // The total area line is written only when metrajes is non-null. For example,
                // areaTotal 85.5 gives "Metros totales: 85.5 m2".
                prototipo.metrajes?.let {
                    lblTotalMts.text = "Metros totales: ${it.areaTotal} m2"
                }


                lblReferencia.text = cuenta.referencia
                lblBanco.text = cuenta.banco
                lblClabe.text = cuenta.clabe
                lblTitular.text = cuenta.titular

                lblNombreAsesor.text = asesor.nombre
                lblCelAsesor.text = asesor.celular
                lblCorreoAsesor.text = asesor.email

                // The building image comes from the images of desarrolloSeleccionado, not from the
                // imagenesCotizacion parameter used on page two. The lambda parameter shadows that
                // outer name inside this block.
                desarrolloSeleccionado.imagenesCotizacion?.let {imagenesCotizacion->
                    val ruta = Utilerias().consultaBD(imagenesCotizacion.imagenEdificio)
                    if (ruta!=null){
                        var rutaUri = File(ruta.path).absolutePath
                        imgCotizacion.setImageBitmap(BitmapFactory.decodeFile(rutaUri))
                    }
                }
                // The prototype image is looked up whether or not the development has quotation
                // images, and it is set only when a path is found.
                val ruta = Utilerias().consultaBD(prototipo.imagenRef)
                if (ruta!=null){
                    var rutaUri = File(ruta.path).absolutePath
                    imgProto.setImageBitmap(BitmapFactory.decodeFile(rutaUri))
                }

                recyclerEspecificaciones?.layoutManager = LinearLayoutManager(applicationContext)
                recyclerEspecificaciones?.adapter = adapterEspecificaciones


            }

        }

        val page5 = object : AbstractViewRenderer(applicationContext, R.layout.pagina5pdf) {
            override fun initView(view: View) {

                // desarrolloSeleccionado has a non-null type, so this block always runs. The
                // address is filled only when ubicacion is non-null.
                desarrolloSeleccionado?.let {
                    it.ubicacion?.let { ubicacion ->
                        val lblDireccion = view.findViewById<TextView>(R.id.lblDireccion)
                        lblDireccion.text = ubicacion.direccion
                        Log.e("COTA", "dirrr ${ubicacion.direccion}")

                    }
                    Log.e("COTA", "dirrr 2")

                }
                Log.e("COTA", "dirrr 3")


            }


        }
        Log.e("COTA", "dirrr 4")



        // reuse the page bitmap
        page.isReuseBitmap = true

        // Pages are rendered in the order they are added, so this order is the page order of the
        // file.
        val pdfDocument = PdfDocument(applicationContext)
        pdfDocument.addPage(page)
        pdfDocument.addPage(page2)
        pdfDocument.addPage(page3)
        pdfDocument.addPage(page4)
        pdfDocument.addPage(page5)

        Log.e("COTA", "dirrr 5")

        // Each page is rendered at 2115 by 1500 pixels and laid onto A4 in landscape.
        pdfDocument.setRenderWidth(2115)
        pdfDocument.setRenderHeight(1500)
        pdfDocument.orientation = PdfDocument.A4_MODE.LANDSCAPE

        // These string resources supply the title and message of the progress display the library
        // shows while rendering.
        pdfDocument.progressTitle = R.string.titulo
        pdfDocument.progressMessage = R.string.subtitulo

        pdfDocument.fileName = "Cotizacion"
        // The output is saved under the app-specific external files directory. getExternalFilesDir
        // returns null when shared storage is unavailable.
        pdfDocument.saveDirectory = applicationContext.getExternalFilesDir(null)

        // Views are inflated off the main thread, so the layouts must not require main-thread
        // inflation.
        pdfDocument.setInflateOnMainThread(false) // set this to true if created views can only be inflated on main thread.
        pdfDocument.setListener(object : PdfDocument.Callback {
            override fun onComplete(file: File) {
                if (enviarPorCorreo) {
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "application/pdf"
                    // The authority must match a FileProvider declared in the manifest whose paths
                    // cover this directory, or getUriForFile throws IllegalArgumentException. The
                    // read grant lets the receiving app open the content Uri.
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(applicationContext, "mx.valrofen.moviliarias", file) as Parcelable?)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.putExtra(Intent.EXTRA_TEXT, "Cotización")
                    val chooserIntent = Intent.createChooser(intent, "Compartir Cotización")
                    // NEW_TASK is required because the chooser is started from the application
                    // context rather than from an activity.
                    chooserIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    applicationContext.startActivity(chooserIntent)
                }else{

                    // Builds the subject line. For example, 2 bedrooms gives "2 recamaras" and 1
                    // gives "1 recamara". Elvis binds tighter than ==, so a null count compares 0
                    // to 1 and gives "Sin recamaras".
                    val texto = "${desarrolloSeleccionado.nombre} - Cotización departamento ${unidadActual.nombreComercial}, ${prototipo.caracteristicas?.recamaras?:"Sin"} ${
                        if (prototipo.caracteristicas?.recamaras?:0==1){
                            "recamara"
                        }else{
                            "recamaras"}
                    }"
                    // The body is HTML with <br> line breaks. No trim is applied, so the raw
                    // string's leading spaces and newlines stay in the message.
                    val mensaje ="""            ¡Hola $nombreCliente! <br> <br>
            
            Agradecemos tu interés en ${desarrolloSeleccionado.nombre}. <br> <br>
            
            Adjunto encontrarás la cotización para la unidad de tu interés: ${unidadActual.nombreComercial} <br> <br>
            
            Quedo a tus órdenes para cualquier pregunta o si necesitas más información. <br> <br>"""

                    // The button goes into its loading state before sending, and the same button
                    // is handed to enviarCorreo2 together with the generated file and the client's
                    // address.
                    btnEnviarCorreo.showLoading()
                   EnviarCotizacionCorreo().enviarCorreo2(file,correoCte,texto,mensaje,btnEnviarCorreo,applicationContext)

                }





            }

            override fun onError(e: Exception) {
                TODO("not implemented")
            }
        })

        // Starts rendering with the activity. The listener set above receives the finished file.
        pdfDocument.createPdf(activity)
    }
}
