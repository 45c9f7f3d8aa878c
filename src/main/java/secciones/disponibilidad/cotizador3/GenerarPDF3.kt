/*
 * Builds a three-page landscape PDF quotation with the pdfmyxml library and hands it to a share
 * chooser. Each page is an AbstractViewRenderer whose initView fills a freshly inflated layout.
 * Page one gets the client strings, a two-column unit grid and logos read through Utilerias. Page
 * two gets the price and payment strings passed in, plus text copied from the on-screen
 * additional-payments block. Page three gets text copied from the on-screen advisor, work order,
 * unit, price and payment layouts, plus the plan bitmap. The builder writes the file to the app's
 * external files directory, and the completion callback shares it.
 */
package secciones.disponibilidad.cotizador3

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.core.content.FileProvider

import com.hendrix.pdfmyxml.PdfDocument
import com.hendrix.pdfmyxml.viewRenderer.AbstractViewRenderer

import java.io.File

import modelo.ImagenRef

import mx.valrofen.R

import secciones.DisponibilidadID

import utilerias.Utilerias

/**
 * Keeps no fields of its own; every input arrives as an argument of generarPDF, apart from the
 * unit list read from DisponibilidadID.
 */
class GenerarPDF3 {

    /**
     * The string parameters are already formatted text and go onto labels unchanged. The layout
     * parameters are live screen views whose current text is read inside initView, so they must be
     * filled in before this is called. imagenLogo and logoDesarrollo may be null, and then the
     * matching ImageViews keep what their layouts define. context starts the chooser, and activity
     * is handed to createPdf.
     */
    fun generarPDF(context: Context, activity: Activity, nombreCte: String, correcoCte: String, telefonoCte: String, celularCte:String, precioLista: String, preciom2: String, dctoPrev: String, dcto: String, precioVta: String, dctom2: String, pctApartado: String, enganche: String, mensualidad: String, escrituracion: String, pctAjuste: String, noMeses: String, apartado: String, mensualidadPagoInicial: String, mensualidadMensualidad: String, mensualidadesEscrituracion: String, apartadoTotal: String, totalDepositoInicial: String, totalMensualidad1: String, ttalrscrituracion: String, precioFinal: String, precioFinalm2: String, pagosAdicionales: LinearLayout, relaDatosAsesor: RelativeLayout, includeOrdenTrabajo: LinearLayout, incudeUnidad: LinearLayout, includePrecio: LinearLayout, incudeFormaPago: LinearLayout, imagenLogo: ImagenRef?, logoDesarrollo: ImagenRef?, bitmap: Bitmap){
        // Page one inflates pdf_3_pagina_1, and initView receives that new view, so every
        // view.findViewById below targets the page and not the screen.
        val pagina1: AbstractViewRenderer = object : AbstractViewRenderer(context, R.layout.pdf_3_pagina_1) {
            override fun initView(view: View) {
                // Each as TextView cast throws if the id is absent from the page layout, which
                // stops the PDF from being produced, so ids here and in the XML must stay in step.
                val lblNombreClte = view.findViewById(R.id.lblNombreClte) as TextView
                val lblCorreoCte = view.findViewById(R.id.lblCorreoCte) as TextView
                val lblTelefonoCte = view.findViewById(R.id.lblTelefonoCte) as TextView
                val lblCelularCte = view.findViewById(R.id.lblCelularCte) as TextView
                val logoCorp = view.findViewById(R.id.logoCorp) as ImageView
                val imgLogoDesarrollo = view.findViewById(R.id.imgLogoDesarrollo) as ImageView
                val recyclerUnidades: RecyclerView = view.findViewById(R.id.recycler_unidades) as RecyclerView

                lblNombreClte.text = nombreCte
                lblCorreoCte.text = correcoCte
                lblTelefonoCte.text = telefonoCte
                lblCelularCte.text = celularCte

                // The grid shows whatever the shared DisponibilidadID.listaUnidades holds when the
                // page is built, laid out two units per row.
                val unidades = AdapterUnidades(context, DisponibilidadID.listaUnidades)
                recyclerUnidades.layoutManager = GridLayoutManager(context, 2)
                recyclerUnidades.adapter = unidades

                // Logo loading has two stages: consultaBD turns the reference into a record with a
                // file path, then that file is decoded. If the reference is null or no record
                // comes back, logoCorp keeps its layout default.
                val ref = imagenLogo
                if(ref!=null){
                    val utilerias = Utilerias().consultaBD(ref)

                    if(utilerias!=null){
                        val imgFile = File(utilerias.path)
                        // decodeFile returns null for a missing or undecodable file, and
                        // setImageBitmap(null) then leaves the view empty instead of failing.
                        val myBitmap = BitmapFactory.decodeFile(imgFile.absolutePath)
                        logoCorp.setImageBitmap(myBitmap)
                    }
                }

                // Same two-stage lookup for the development logo, with the result going into
                // imgLogoDesarrollo.
                val refDesarrollo = logoDesarrollo
                if(refDesarrollo!=null){
                    val utilerias = Utilerias().consultaBD(refDesarrollo)
                    if(utilerias!=null){
                        val imgFile = File(utilerias.path)
                        val myBitmap = BitmapFactory.decodeFile(imgFile.absolutePath)
                        imgLogoDesarrollo.setImageBitmap(myBitmap)
                    }
                }
            }
        }

        // Page two takes prices and the payment plan from the string parameters, but its
        // additional-payments labels from the on-screen pagosAdicionales block.
        val pagina2: AbstractViewRenderer = object : AbstractViewRenderer(context, R.layout.pdf_3_pagina_2) {
            override fun initView(view: View) {
                val lblPrecioLista = view.findViewById(R.id.lblPrecioLista) as TextView
                val lblPrecioM2 = view.findViewById(R.id.lblPrecioM2) as TextView
                val lblDcto = view.findViewById(R.id.lblDcto) as TextView
                val lblPrecioPreventa = view.findViewById(R.id.lblPrecioPreventa) as TextView
                val lblDescuentoM2 = view.findViewById(R.id.lblDescuentoM2) as TextView
                val lblDctoPreventa = view.findViewById(R.id.lblDctoPreventa) as TextView


                lblDescuentoM2.text = dctom2
                lblPrecioLista.text = precioLista
                lblDcto.text = dcto
                lblPrecioPreventa.text = precioVta
                lblPrecioM2.text = preciom2
                lblDctoPreventa.text = dctoPrev

                //FlormaPago
                val lblPctApartado = view.findViewById(R.id.lblPctApartado) as TextView
                val txtEnganche = view.findViewById(R.id.txtEnganche) as TextView
                val txtMensualidad = view.findViewById(R.id.txtMensualidad) as TextView
                // These two ids come from the mx.valrofen.moviliarias R class rather than
                // mx.valrofen.R. Both the page layout and the source views must use that same
                // id.
                val lblEscrituracion = view.findViewById(mx.valrofen.moviliarias.R.id.lblEscrituracion) as TextView
                val lblPctAjuste = view.findViewById(R.id.lblPctAjuste) as TextView
                val lblNoMeses = view.findViewById(R.id.lblNoMeses) as TextView
                val lblApartado = view.findViewById(R.id.lblApartado) as TextView
                val lblMensualidadPagoInicial = view.findViewById(R.id.lblMensualidadPagoInicial) as TextView
                val lblMensualidadMensualidad = view.findViewById(R.id.lblMensualidadMensualidad) as TextView
                val lblMensualidadesEscrituracion = view.findViewById(R.id.lblMensualidadesEscrituracion) as TextView
                val lblApartadoTotal = view.findViewById(R.id.lblApartadoTotal) as TextView
                val lblTotalDepositoInicial = view.findViewById(R.id.lblTotalDepositoInicial) as TextView
                val totalMensualidad = view.findViewById(R.id.totalMensualidad) as TextView
                val lblTotalEscrituracion = view.findViewById(R.id.lblTotalEscrituracion) as TextView
                val lblPrecioFinal = view.findViewById(mx.valrofen.moviliarias.R.id.lblPrecioFinal) as TextView
                val lblPrecioM2final = view.findViewById(R.id.lblPrecioM2final) as TextView

                // Parameters map one-to-one onto labels. For example, totalMensualidad1 lands in
                // the totalMensualidad label and ttalrscrituracion in lblTotalEscrituracion.
                lblPctApartado.text = pctApartado
                txtEnganche.text = enganche
                txtMensualidad.text = mensualidad
                lblEscrituracion.text = escrituracion
                lblPctAjuste.text = pctAjuste
                lblNoMeses.text = noMeses
                lblApartado.text = apartado
                lblMensualidadPagoInicial.text = mensualidadPagoInicial
                lblMensualidadMensualidad.text = mensualidadMensualidad
                lblMensualidadesEscrituracion.text = mensualidadesEscrituracion
                lblApartadoTotal.text = apartadoTotal
                lblTotalDepositoInicial.text = totalDepositoInicial
                totalMensualidad.text = totalMensualidad1
                lblTotalEscrituracion.text = ttalrscrituracion
                lblPrecioFinal.text = precioFinal
                lblPrecioM2final.text = precioFinalm2


                //Pagos adicionales
                val lblSaldoFirmaEscrituraPCT = view.findViewById(R.id.lblSaldoFirmaEscrituraPCT) as TextView
                val lblDolar = view.findViewById(R.id.lblDolar) as TextView
                val lblEscrituraCantidad = view.findViewById(R.id.lblEscrituraCantidad) as TextView
                val lblGastosEscrituracion = view.findViewById(R.id.lblGastosEscrituracion) as TextView
                val lblFondoEquipamiento = view.findViewById(R.id.lblFondoEquipamiento) as TextView
                val lblCuotaMensual = view.findViewById(R.id.lblCuotaMensual) as TextView
                val lblFondoGarantia = view.findViewById(R.id.lblFondoGarantia) as TextView


                // The same ids are looked up a second time, starting from pagosAdicionales. The
                // screen block and the page layout share identical ids, and which view the search
                // starts from decides which label is found.
                val pagoLblFondoGarantia= pagosAdicionales.findViewById(R.id.lblFondoGarantia) as TextView
                val pagoLblSaldoFirmaEscrituraPCT= pagosAdicionales.findViewById(R.id.lblSaldoFirmaEscrituraPCT) as TextView
                val pagoLblDolar= pagosAdicionales.findViewById(R.id.lblDolar) as TextView
                val pagoLblEscrituraCantidad= pagosAdicionales.findViewById(R.id.lblEscrituraCantidad) as TextView
                val pagoLblGastosEscrituracion= pagosAdicionales.findViewById(R.id.lblGastosEscrituracion) as TextView
                val pagoLblFondoEquipamiento= pagosAdicionales.findViewById(R.id.lblFondoEquipamiento) as TextView
                val pagoLblCuotaMensual= pagosAdicionales.findViewById(R.id.lblCuotaMensual) as TextView

                // Copies the CharSequence shown on screen at this moment, so an empty screen label
                // gives an empty PDF label.
                lblSaldoFirmaEscrituraPCT.text = pagoLblSaldoFirmaEscrituraPCT.text
                lblDolar.text = pagoLblDolar.text
                lblEscrituraCantidad.text = pagoLblEscrituraCantidad.text
                lblGastosEscrituracion.text = pagoLblGastosEscrituracion.text
                lblFondoEquipamiento.text = pagoLblFondoEquipamiento.text
                lblCuotaMensual.text = pagoLblCuotaMensual.text
                lblFondoGarantia.text = pagoLblFondoGarantia.text


            }
        }

        // Page three is built almost entirely by copying text from on-screen include layouts.
        // Source and target are paired by using the same id on both sides.
        val pagina3: AbstractViewRenderer = object : AbstractViewRenderer(context, R.layout.pdf_3_pagina_3) {
            override fun initView(view: View) {

                //InclucodeDatoAsesor
                val lblNombreAsesor = relaDatosAsesor.findViewById(R.id.lblNombreAsesor) as TextView
                val lblCorreoAsesor = relaDatosAsesor.findViewById(R.id.lblCorreoAsesor) as TextView
                val lblBanco = relaDatosAsesor.findViewById(R.id.lblBanco) as TextView
                val lblCuenta = relaDatosAsesor.findViewById(R.id.lblCuenta) as TextView
                val lblClabe = relaDatosAsesor.findViewById(R.id.lblClabe) as TextView
                val lblReferencia = relaDatosAsesor.findViewById(R.id.lblReferencia) as TextView
                val imgCorp2 = view.findViewById(R.id.imgCorp2) as ImageView
                val lblNombreAsesorP = view.findViewById(R.id.lblNombreAsesor) as TextView
                val lblCorreoAsesorP = view.findViewById(R.id.lblCorreoAsesor) as TextView
                val lblBancoP = view.findViewById(R.id.lblBanco) as TextView
                val lblCuentaP = view.findViewById(R.id.lblCuenta) as TextView
                val lblClabeP = view.findViewById(R.id.lblClabe) as TextView
                val lblReferenciaP = view.findViewById(R.id.lblReferencia) as TextView
                val imgPlanta = view.findViewById(R.id.imgPlanta) as ImageView

                lblNombreAsesorP.text = lblNombreAsesor.text
                lblCorreoAsesorP.text = lblCorreoAsesor.text
                lblBancoP.text = lblBanco.text
                lblCuentaP.text = lblCuenta.text
                lblClabeP.text = lblClabe.text
                lblReferenciaP.text = lblReferencia.text

                // Repeats page one's logo lookup because each renderer inflates its own view. The
                // same null rules apply, this time for imgCorp2.
                val ref = imagenLogo
                if(ref!=null){
                    val utilerias = Utilerias().consultaBD(ref)
                    if(utilerias!=null){
                        val imgFile = File(utilerias.path)
                        val myBitmap = BitmapFactory.decodeFile(imgFile.absolutePath)
                        imgCorp2.setImageBitmap(myBitmap)
                    }
                }

                //includeOrdenTrabajo
                view.findViewById<TextView>(R.id.lblNombreAasesor2).text = includeOrdenTrabajo.findViewById<TextView>(R.id.lblNombreAasesor2).text
                view.findViewById<TextView>(R.id.lblUbicacion).text= includeOrdenTrabajo.findViewById<TextView>(R.id.lblUbicacion).text
                view.findViewById<TextView>(R.id.lblFechaElaboracion).text= includeOrdenTrabajo.findViewById<TextView>(R.id.lblFechaElaboracion).text
                view.findViewById<TextView>(R.id.lblTipologia).text= includeOrdenTrabajo.findViewById<TextView>(R.id.lblTipologia).text
                view.findViewById<TextView>(R.id.lblClave).text = includeOrdenTrabajo.findViewById<TextView>(R.id.lblClave).text
                view.findViewById<TextView>(R.id.lblNombreCte).text = includeOrdenTrabajo.findViewById<TextView>(R.id.lblNombreCte).text

                //includeUnidad
                view.findViewById<TextView>(R.id.lblAreaBomaTotal).text= incudeUnidad.findViewById<TextView>(R.id.lblAreaBomaTotal).text
                view.findViewById<TextView>(R.id.lblAreaUtilTotal).text= incudeUnidad.findViewById<TextView>(R.id.lblAreaUtilTotal).text
                view.findViewById<TextView>(R.id.lblEstacionamientosTotal).text= incudeUnidad.findViewById<TextView>(R.id.lblEstacionamientosTotal).text
                view.findViewById<TextView>(R.id.lblCostoM2).text= incudeUnidad.findViewById<TextView>(R.id.lblCostoM2).text

                // The price block is copied from includePrecio, whereas page two fills its labels
                // with these ids from the parameters.
                view.findViewById<TextView>(R.id.lblPrecioLista).text= includePrecio.findViewById<TextView>(R.id.lblPrecioLista).text
                view.findViewById<TextView>(R.id.lblPrecioM2).text= includePrecio.findViewById<TextView>(R.id.lblPrecioM2).text
                view.findViewById<TextView>(R.id.lblDctoPreventa).text= includePrecio.findViewById<TextView>(R.id.lblDctoPreventa).text
                view.findViewById<TextView>(R.id.txtDcto).text= includePrecio.findViewById<TextView>(R.id.txtDcto).text
                view.findViewById<TextView>(R.id.lblPrecioPreventa).text= includePrecio.findViewById<TextView>(R.id.lblPrecioPreventa).text
                view.findViewById<TextView>(R.id.lblDescuentoM2).text= includePrecio.findViewById<TextView>(R.id.lblDescuentoM2).text

                // The payment plan is copied from incudeFormaPago. It includes lblCantidadVNA,
                // lblPrecioFinal2 and lblPreciom2Fin, which page two does not fill.
                view.findViewById<TextView>(R.id.lblPctApartado).text= incudeFormaPago.findViewById<TextView>(R.id.lblPctApartado).text
                view.findViewById<TextView>(R.id.lblApartado).text= incudeFormaPago.findViewById<TextView>(R.id.lblApartado).text
                view.findViewById<TextView>(R.id.lblApartadoTotal).text= incudeFormaPago.findViewById<TextView>(R.id.lblApartadoTotal).text
                view.findViewById<TextView>(R.id.txtEnganche).text= incudeFormaPago.findViewById<TextView>(R.id.txtEnganche).text
                view.findViewById<TextView>(R.id.lblMensualidadPagoInicial).text= incudeFormaPago.findViewById<TextView>(R.id.lblMensualidadPagoInicial).text
                view.findViewById<TextView>(R.id.lblTotalDepositoInicial).text= incudeFormaPago.findViewById<TextView>(R.id.lblTotalDepositoInicial).text
                view.findViewById<TextView>(R.id.txtMensualidad).text= incudeFormaPago.findViewById<TextView>(R.id.txtMensualidad).text
                view.findViewById<TextView>(R.id.lblNoMeses).text= incudeFormaPago.findViewById<TextView>(R.id.lblNoMeses).text
                view.findViewById<TextView>(R.id.lblMensualidadMensualidad).text= incudeFormaPago.findViewById<TextView>(R.id.lblMensualidadMensualidad).text
                view.findViewById<TextView>(R.id.totalMensualidad).text= incudeFormaPago.findViewById<TextView>(R.id.totalMensualidad).text
                // Uses the moviliarias R class for both the page and the screen lookup.
                view.findViewById<TextView>(mx.valrofen.moviliarias.R.id.lblEscrituracion).text= incudeFormaPago.findViewById<TextView>(mx.valrofen.moviliarias.R.id.lblEscrituracion).text
                view.findViewById<TextView>(R.id.lblMensualidadesEscrituracion).text= incudeFormaPago.findViewById<TextView>(R.id.lblMensualidadesEscrituracion).text
                view.findViewById<TextView>(R.id.lblTotalEscrituracion).text= incudeFormaPago.findViewById<TextView>(R.id.lblTotalEscrituracion).text
                view.findViewById<TextView>(R.id.lblPctAjuste).text= incudeFormaPago.findViewById<TextView>(R.id.lblPctAjuste).text
                view.findViewById<TextView>(R.id.lblCantidadVNA).text= incudeFormaPago.findViewById<TextView>(R.id.lblCantidadVNA).text
                view.findViewById<TextView>(R.id.lblPrecioFinal2).text= incudeFormaPago.findViewById<TextView>(R.id.lblPrecioFinal2).text
                view.findViewById<TextView>(R.id.lblPreciom2Fin).text= incudeFormaPago.findViewById<TextView>(R.id.lblPreciom2Fin).text

                // The plan image is the bitmap argument as given, with no scaling or copying here.
                imgPlanta.setImageBitmap(bitmap)

            }
        }

        // Only page one turns on bitmap reuse; pages two and three keep the library default.
        pagina1.setReuseBitmap(true);
        val builder = PdfDocument.Builder(context);

        // Pages enter the document in the order they are added. Each chain sets the same landscape
        // orientation and the same 2200 by 1700 render size.
        builder.addPage(pagina1)
            .orientation(PdfDocument.A4_MODE.LANDSCAPE)
            .renderWidth(2200)
            .renderHeight(1700)
            .create()

        builder.addPage(pagina2)
            .orientation(PdfDocument.A4_MODE.LANDSCAPE)
            .renderWidth(2200)
            .renderHeight(1700)
            .create()

        builder.addPage(pagina3)
            .orientation(PdfDocument.A4_MODE.LANDSCAPE)
            .renderWidth(2200)
            .renderHeight(1700)
            .create()

        // getExternalFilesDir(null) is app-specific storage that needs no storage permission, but
        // it can return null when that storage is unavailable. The file name is fixed, so every
        // quotation is written under the same name in this directory. The directory must be
        // covered by the FileProvider paths configuration for getUriForFile in the callback to
        // succeed.
        builder.saveDirectory(context.getExternalFilesDir(null))
            .filename("test5")
            .listener(object : PdfDocument.Callback {
                // The library delivers the written file here, and it is shared through the app's
                // FileProvider with read access granted to the receiving app.
                override fun onComplete(file: File?) {
                    // Sending a content Uri in EXTRA_STREAM, rather than a file path, is what lets
                    // the receiving app open the PDF at all.
                    val shareIntent= Intent(Intent.ACTION_SEND)
                    shareIntent.type = "application/pdf"
                    // The authority string must equal the provider authority declared in the
                    // manifest, otherwise getUriForFile throws IllegalArgumentException.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "mx.valrofen.moviliarias", file!!))
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Cotización")

                    val shareIntent2 = Intent.createChooser(shareIntent,"Compartir Cotización")
                    // NEW_TASK is needed because context is a plain Context. Starting an activity
                    // from a non-Activity context without this flag throws.
                    shareIntent2.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(shareIntent2)

                }

                override fun onError(exception: Exception?) {
                    TODO("not implemented")
                }
            })
            .create()
            .createPdf(activity)
    }
}
