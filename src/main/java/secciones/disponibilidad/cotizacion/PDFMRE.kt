/*
 * Builds a two-page quote PDF from a CotizacionMRE with PdfMyXML, then either opens a share
 * chooser or emails the file. Each page is an AbstractViewRenderer whose initView fills an
 * inflated layout from cot. It loads images through Utilerias().consultaBD and attaches
 * RecyclerView adapters. Both pages go in order into one PdfDocument, which is configured before
 * createPdf starts rendering. The listener's onComplete receives the written file, and
 * enviarPorCorreo picks what happens with it; btnEnviarCorreo is only touched on the email branch.
 */
package secciones.disponibilidad.cotizacion

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.core.content.FileProvider

import com.droidbond.loadingbutton.LoadingButton
import com.hendrix.pdfmyxml.PdfDocument
import com.hendrix.pdfmyxml.viewRenderer.AbstractViewRenderer

import java.io.File

import modelo.CotizacionMRE

import mx.valrofen.R

import secciones.disponibilidad.Cotizador

import utilerias.Utilerias

class PDFMRE {

    /**
     * The result is delivered only through the callback registered below, not by a return value.
     * applicationContext fills the pages, while cotizador both launches the chooser and is passed
     * to createPdf.
     */
    fun generarPDF (enviarPorCorreo: Boolean, applicationContext: Context, cotizador: Cotizador, cot: CotizacionMRE, btnEnviarCorreo: LoadingButton){

        // primera página
        val page = object : AbstractViewRenderer(applicationContext, R.layout.pagina1mrecot) {

            override fun initView(view: View) {
                val lblDesarrollo = view.findViewById<TextView>(R.id.lblDesarrollo)
                val lblNombreTorre = view.findViewById<TextView>(R.id.lblNombreTorre)
                val lblDpto = view.findViewById<TextView>(R.id.lblDpto)

                val lblFechaEntrega = view.findViewById<TextView>(R.id.lblFechaEntrega)
                val lblPrecioLista = view.findViewById<TextView>(R.id.lblPrecioLista)
                val lblPrecioFinal = view.findViewById<TextView>(mx.valrofen.moviliarias.R.id.lblPrecioFinal)

                val lblNombreCte = view.findViewById<TextView>(R.id.lblNombreCte)
                val lblTelefonoCte = view.findViewById<TextView>(R.id.lblTelefonoCte)
                val lblCorreoCte = view.findViewById<TextView>(R.id.lblCorreoCte)

                val imgLogo = view.findViewById<ImageView>(R.id.imgLogo)
                val recyclerEsquemasPDF = view.findViewById<RecyclerView>(R.id.recyclerEsquemasPDF)

                val lblReferencia = view.findViewById<TextView>(R.id.lblReferencia)
                val lblBanco = view.findViewById<TextView>(R.id.lblBanco)
                val lblClabe = view.findViewById<TextView>(R.id.lblClabe)
                val lblTitular = view.findViewById<TextView>(R.id.lblTitular)

                val lblNombreAsesor = view.findViewById<TextView>(R.id.lblNombreAsesor)
                val lblCelAsesor = view.findViewById<TextView>(R.id.lblCelAsesor)
                val lblCorreoAsesor = view.findViewById<TextView>(R.id.lblCorreoAsesor)

                val imgCotizacion = view.findViewById<ImageView>(R.id.imgCotizacion)

                //Análisis del Logo y la imagen del edificio para mostrarlos en el PDF
                // La imagen del edificio puede tener o no imagen por esa razón se valida que no sea nulo el valor que se manda

                val imagenCotizacion = cot.imagenCotizacion
                // The building image is loaded only when cot.imagenCotizacion is set and
                // consultaBD returns a result for its imagenEdificio; otherwise imgCotizacion
                // keeps whatever the layout declares.
                if (imagenCotizacion != null) {
                    val bd = Utilerias().consultaBD(imagenCotizacion.imagenEdificio)

                    if (bd != null) {
                        val imgFile = File(bd.path)
                        val imgLogo = BitmapFactory.decodeFile(imgFile.getAbsolutePath())
                        imgCotizacion.setImageBitmap(imgLogo)
                    }
                }
                // The development logo is looked up the same way, and a null result leaves imgLogo
                // unchanged. BitmapFactory.decodeFile returns null for a missing or unreadable
                // file, and that null is then passed to setImageBitmap.
                var bd = Utilerias().consultaBD(cot.logoDesarrollo)
                if (bd != null) {

                    val imgFile = File(bd.path)
                    val bitmapLogo = BitmapFactory.decodeFile(imgFile.getAbsolutePath())
                    imgLogo.setImageBitmap(bitmapLogo)
                }

                //Análisis del recyclerView de Esquemas para el PDF
                recyclerEsquemasPDF?.setLayoutManager(LinearLayoutManager(applicationContext))
                // Reuses the adapter already held by cot for the payment schemes, so the PDF lists
                // the same rows that adapter supplies.
                recyclerEsquemasPDF?.setAdapter(cot?.adapterX)

                //Seteo de valores a los labels
                lblDesarrollo.text = cot.desarrollo
                lblNombreTorre.text = cot.torre
                lblDpto.text = cot.departamento
                lblReferencia.text = cot.referencia
                lblBanco.text=cot.banco
                lblClabe.text =cot.clabe
                lblTitular.text = cot.titular
                lblNombreAsesor.text = cot.nombreAsesor
                lblCelAsesor.text = cot.telefonoAsesor
                lblCorreoAsesor.text = cot.correoAsesor
                lblNombreCte.text = cot.nombreCte
                lblTelefonoCte.text = cot.telCte
                lblCorreoCte.text = cot.correoCte

                // cot supplies the price and delivery date as ready-to-show text, so no formatting
                // happens here.
                lblPrecioLista.text = cot.precioLista

                lblFechaEntrega.text = cot.fechaEntrega
            }
        }


        //segunda página
        val page2 = object : AbstractViewRenderer(applicationContext, R.layout.pagina2mrecot) {

            override fun initView(view: View) {
                val imgProto = view.findViewById<ImageView>(R.id.imgProto)
                val recyclerEspecificaciones = view.findViewById<RecyclerView>(R.id.recyclerEspecificaciones)
                val imgProto2 = view.findViewById<ImageView>(R.id.imgProto2)
                val lblNombrePrototipo = view.findViewById<TextView>(R.id.lblNombrePrototipo)
                val lblTotalMts = view.findViewById<TextView>(R.id.lblTotalMts)

                // Page two shows the prototype name, its area, up to two prototype images and the
                // specifications list.
                lblNombrePrototipo.text = cot.nombreProto
                lblTotalMts.text = cot.metrosProto

                val imagenProto = cot.imagenProto
                // Each prototype image is set only if both the reference on cot and its consultaBD
                // lookup are non-null.
                if (imagenProto !=null){
                    val bd2 = Utilerias().consultaBD(imagenProto)
                    if (bd2 != null) {
                        val imgPrototipo = BitmapFactory.decodeFile(File(bd2.path).getAbsolutePath())
                        imgProto.setImageBitmap(imgPrototipo)
                    }
                }
                val imagen2 = cot.imagen2
                if (imagen2 !=null) {
                    val bd3 = Utilerias().consultaBD(imagen2)
                    if (bd3 != null) {
                        val imgPrototipo = BitmapFactory.decodeFile(File(bd3.path).getAbsolutePath())
                        imgProto2.setImageBitmap(imgPrototipo)
                    }
                }
               // A new AdapterEspecificaciones is built from cot.arrayEspecificaciones. A
               // GridLayoutManager with one column lays the items out in a single vertical column.
               val adapter = AdapterEspecificaciones(cot.arrayEspecificaciones, applicationContext)
                recyclerEspecificaciones.setLayoutManager(GridLayoutManager(applicationContext,1))
                recyclerEspecificaciones?.setAdapter(adapter)
            }
        }

        //configuración de PDFMyXML
        val pdfDocument = PdfDocument(applicationContext)

        // Pages are emitted in the order they are added, so the summary page comes before the
        // prototype page.
        pdfDocument.addPage(page)
        pdfDocument.addPage(page2)

        // The render size and the A4 portrait orientation apply to both pages alike.
        pdfDocument.setRenderWidth(2115)
        pdfDocument.setRenderHeight(2415)
        pdfDocument.setOrientation(PdfDocument.A4_MODE.PORTRAIT)
        pdfDocument.setProgressTitle(R.string.titulo)
        pdfDocument.setProgressMessage(R.string.subtitulo)
        // Every call reuses the name Cotizacion. The directory is the app-specific external files
        // directory, and getExternalFilesDir returns null when that storage is unavailable.
        pdfDocument.setFileName("Cotizacion")
        pdfDocument.setSaveDirectory(applicationContext.getExternalFilesDir(null))
        pdfDocument.setInflateOnMainThread(false)
        pdfDocument.setListener(object : PdfDocument.Callback {
            override fun onComplete(file: File) {
                // When enviarPorCorreo is true, the file is offered through a system chooser;
                // otherwise it is emailed directly to cot.correoCte.
                if(enviarPorCorreo){
                    val sendIntent = Intent("android.intent.action.SEND")
                    sendIntent.type = "application/pdf"
                    // FileProvider turns the app-private file into a content URI. The authority
                    // string must match a provider declared for the app, or getUriForFile throws
                    // IllegalArgumentException. The read-grant flag lets the receiving app open
                    // the URI.
                    sendIntent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(applicationContext, "mx.valrofen.moviliarias", file))
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    sendIntent.putExtra("android.intent.extra.TEXT", "Cotización")
                    val sendIntent1 = Intent.createChooser(sendIntent, "Compartir Cotización")
                    // The chooser is started from cotizador rather than applicationContext, since
                    // starting an activity from a non-activity context needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    cotizador.startActivity(sendIntent1)
                }else{
                    // The button enters its loading state first. enviarCorreo2 also receives the
                    // button, with a subject built from cot.desarrollo and a body built from
                    // cot.departamento.
                    btnEnviarCorreo.showLoading()
                    EnviarCotizacionCorreo().enviarCorreo2(
                            file, cot.correoCte, "Cotizacion ${cot.desarrollo}", "Cotización de la unidad ${cot.departamento}", btnEnviarCorreo,
                            applicationContext
                    )
                }
            }
            override fun onError(e: Exception?) {
                TODO("not implemented")
            }
        })

        // Starts generation. cotizador is cast to Context, so a Cotizador that is not one throws
        // ClassCastException here.
        pdfDocument.createPdf(cotizador as Context)


    }
}
