/*
 * Builds a five-page landscape quotation PDF for a parking space from layout files, then either
 * opens a share chooser or emails the file directly. Each page is an anonymous
 * AbstractViewRenderer whose initView captures the parameters of generarPDF and fills that page's
 * views. The library inflates each layout and calls initView when it renders that page. The
 * renderers are queued on a PdfDocument in page order, and createPdf starts the work. The finished
 * file arrives in onComplete, where enviarPorCorreo picks the delivery path.
 */
package secciones.estacuinamiento.cotizacion_est

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.core.content.FileProvider
import com.droidbond.loadingbutton.LoadingButton
import com.hendrix.pdfmyxml.PdfDocument
import com.hendrix.pdfmyxml.viewRenderer.AbstractViewRenderer
import modelo.Asesor
import modelo.CuentaBancaria
import modelo.ImagenCotizacion
import modelo.Prototipo
import modelo.Ubicacion
import mx.valrofen.R
import secciones.disponibilidad.cotizacion.AdapterEsquemas
import secciones.disponibilidad.cotizacion.EnviarCotizacionCorreo
import utilerias.Utilerias
import java.io.File

/**
 * Holds no state: each call to generarPDF builds its own renderers and document, so separate calls
 * share only the arguments passed in.
 */
class EstacionamientoCotPDF {
    /**
     * Only prepares and starts rendering. The PDF is written later and the result reaches the
     * listener, so the method returns before the file exists. A null imagenesCotizacion, proto or
     * ubicacion skips its images or address. Nullable text arguments are assigned as they are,
     * leaving a label empty when null. btnEnviarCorreo is used only on the direct-email path.
     */
    fun generarPDF(
        enviarPorCorreo: Boolean,
        applicationContext: Context,
        cotizadorEstacionamiento: Activity,
        nombreCte: String,
        objAsesor: Asesor,
        objCuentaBancaria: CuentaBancaria,
        desarrollo: String,
        imagenesCotizacion: ImagenCotizacion?,
        adapterX: AdapterEsquemas,
        torre: String,
        estacionamiento: String,
        telCte: CharSequence,
        correoCte: CharSequence,
        precioLista: Double,
        precioFinal: Double,
        fechaEntrega: CharSequence,
        proto: Prototipo?,
        ubicacion: Ubicacion?,
        nivel: String,
        bitmap: Bitmap,
        unicadRelacionada: String?,
        nombreProto: String?,
        status: String?,
        precio: String?,
        btnEnviarCorreo: LoadingButton
    ) {


        //Pagina 1: contenido fijo del layout
        val viewRenderer = object : AbstractViewRenderer(applicationContext, R.layout.pagina1pdf) {
            // Nothing is bound, so this page shows the layout exactly as inflated.
            override fun initView(view: View) {

            }
        }

        //Pagina 2: Presentacion
        val viewRenderer1 = object : AbstractViewRenderer(applicationContext, R.layout.pagina2pdf) {
            @SuppressLint("SetTextI18n")
            override fun initView(view: View) {
                // The customer name is appended to a fixed prefix with no trimming, so an empty
                // nombreCte leaves only the prefix.
                val lblEstimado = view.findViewById<TextView>(R.id.lblEstimado)
                lblEstimado.text="Estimad@ "+nombreCte
                val lblPropuesta = view.findViewById<TextView>(R.id.lblPropuesta)
                val imgPortadaCot = view.findViewById<ImageView>(R.id.imgPortadaCot)

                // The cover image is looked up only when imagenesCotizacion is present. If it or
                // the lookup result is null, imgPortadaCot keeps whatever the layout defines.
                // BitmapFactory.decodeFile returns null for a missing or unreadable file, which
                // leaves the image view empty.
                imagenesCotizacion?.let {
                    val utilerias = Utilerias()
                    utilerias.consultaBD(imagenesCotizacion.imagenPortada)?.let {
                        val file = File(it.path)
                        imgPortadaCot.setImageBitmap(BitmapFactory.decodeFile(file.absolutePath))
                    }
                }

                // trimMargin strips everything up to and including the leading '|' on each line
                // and drops the blank first and last lines, so the source indentation does not
                // reach the PDF. Each ${...} is filled from the adviser and bank account objects.
                // A '$' followed by a digit is not a template and prints literally.
                lblPropuesta.text = """
                    |A continuación te presento las propuestas de inversion en Desarrollos Ejemplo $desarrollo.
                    |
                    |Cualquier duda o comentario estoy a sus órdenes.
                    |
                    |${objAsesor.nombre}
                    |Cel: ${objAsesor.celular}
                    |Correo: ${objAsesor.email}
                    |
                    |Para apartar un departamento:
                    |Depósito de $50,000.00 pesos
                    |y los datos bancarios son:
                    |
                    |Banco: ${objCuentaBancaria.banco}
                    |
                    |Títular: ${objCuentaBancaria.titular}
                    |Cuenta: ${objCuentaBancaria.referencia}
                    |Clabe: ${objCuentaBancaria.clabe}
                    |
                    |Favor de enviar copia del comprobate via correo a:
                    |Correo: ventas@desarrollos.example
                    |Cc: ventas@desarrollos.example
                    |
                    |*En caso de cancelación se aplicará cargo por gastos administrativos de $5,000.00
                    """.trimMargin()
            }
        }

        // Pagina 3: Cotizacion
        val viewRenderer2 = (object : AbstractViewRenderer(applicationContext, R.layout.pagina3pdfest) {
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
                val lblNivel = view.findViewById<TextView>(R.id.lblNivel)

                // The safe-call handles a layout without this recycler. The other lookups on this
                // page are used directly and would fail if their ids were missing. A
                // LinearLayoutManager stacks the rows that adapterX supplies.
                val recyclerEsquemasPDF = view.findViewById<RecyclerView>(R.id.recyclerEsquemasPDF)
                recyclerEsquemasPDF?.layoutManager= LinearLayoutManager(applicationContext)
                recyclerEsquemasPDF?.adapter=adapterX


                lblDesarrollo.text = desarrollo
                lblNombreTorre.text = torre
                // The label named for an apartment shows the parking space identifier.
                lblDpto.text = estacionamiento
                lblNivel.text = nivel

                lblNombreCte.text = nombreCte
                lblTelefonoCte.text = telCte
                lblCorreoCte.text = correoCte

                // Concatenating with an empty string uses Double's default text, with no currency
                // or grouping. For example, 250000.0 prints as "250000.0" and 15000000.0 prints as
                // "1.5E7".
                lblPrecioLista.text = "" + precioLista
                lblPrecioFinal.text = "" + precioFinal
                lblFechaEntrega.text = fechaEntrega

            }
        })

        //Pagina 4: Datos bancarios, asesor e imagenes
        val viewRenderer3 = (object : AbstractViewRenderer(applicationContext, R.layout.pagina4pdf_est) {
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
                val imgPlanoEst = view.findViewById<ImageView>(R.id.imgPlanoEst)
                val lblUnidadRelacionada = view.findViewById<TextView>(R.id.lblUnidadRelacionada)
                val lblStatus = view.findViewById<TextView>(R.id.lblStatus)
                val lblPrecio = view.findViewById<TextView>(R.id.lblPrecio)
                val lblNombre1 = view.findViewById<TextView>(R.id.lblNombre1)


                // These four nullable strings describe the related unit and prototype, and a null
                // value is set as-is.
                lblUnidadRelacionada.text = unicadRelacionada
                lblStatus.text = status
                lblPrecio.text = precio
                lblNombre1.text = nombreProto

                // The caller-supplied plan bitmap is set unchanged, so the ImageView's layout
                // settings decide how it fits.
                imgPlanoEst.setImageBitmap(bitmap)


                // The bank and adviser data repeat the values already written in page two's
                // paragraph, here split into separate labels.
                lblReferencia.text = objCuentaBancaria.referencia
                lblBanco.text = objCuentaBancaria.banco
                lblClabe.text = objCuentaBancaria.clabe
                lblTitular.text = objCuentaBancaria.titular
                lblNombreAsesor.text = objAsesor.nombre
                lblCelAsesor.text = objAsesor.celular
                lblCorreoAsesor.text = objAsesor.email

                // Same lookup pattern as the cover, using the building image. A null or
                // undecodable result leaves imgCotizacion unchanged or empty.
                imagenesCotizacion?.let {
                    val utilerias = Utilerias()
                    utilerias.consultaBD(imagenesCotizacion.imagenEdificio)?.let {
                        val file = File(it.path)
                        imgCotizacion.setImageBitmap(BitmapFactory.decodeFile(file.absolutePath))
                    }
                }

                // The prototype reference image is loaded only when proto is non-null, with a
                // fresh Utilerias per lookup.
                proto?.let {
                    val utilerias = Utilerias()
                    utilerias.consultaBD(proto.imagenRef)?.let {
                        val file = File(it.path)
                        imgProto.setImageBitmap(BitmapFactory.decodeFile(file.absolutePath))
                    }
                }

            }
        })

        //Pagina 5: Ubicacion
        val viewRenderer4 = object : AbstractViewRenderer(applicationContext, R.layout.pagina5pdf) {
            override fun initView(view: View) {
                // The address label is looked up and filled only when ubicacion is present;
                // otherwise the page keeps the layout's text.
                ubicacion?.let {
                    val lblDireccion = view.findViewById<TextView>(R.id.lblDireccion)
                    lblDireccion.text = ubicacion.direccion
                }
            }
        }

        //Reutiliza el bitmap al renderizar
        viewRenderer.setReuseBitmap(true)

        // Pages come out in the order of the addPage calls. The render size and landscape mode set
        // how each view is measured and drawn before it is placed on the page. The progress title
        // and message come from string resources and are shown while createPdf runs. The file
        // named Cotizacion is written to the app-specific external files directory.
        val mPdfDocument = PdfDocument(applicationContext)
        mPdfDocument
            .addPage(viewRenderer)
            .addPage(viewRenderer1)
            .addPage(viewRenderer2)
            .addPage(viewRenderer3)
            .addPage(viewRenderer4)
            .setRenderWidth(2115)
            .setRenderHeight(1500)
            .setOrientation(PdfDocument.A4_MODE.LANDSCAPE)
            .setProgressTitle(R.string.titulo)
            .setProgressMessage(R.string.subtitulo)
            .setFileName("Cotizacion")
            .setSaveDirectory(applicationContext.getExternalFilesDir(null))
            .setInflateOnMainThread(false)
            .setListener(object : PdfDocument.Callback {
                override fun onComplete(file: File) {
                    // A true flag hands the file to a chooser for any app that accepts a PDF. A
                    // false flag mails it directly to correoCte.
                    if (enviarPorCorreo) {
                        val enviarCorreo = Intent(Intent.ACTION_SEND)
                        enviarCorreo.type = "application/pdf"
                        // The PDF in the app's external files directory is shared through the
                        // app's FileProvider, with read access granted to the receiving app.
                        enviarCorreo.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(applicationContext, "mx.valrofen.moviliarias", file))
                        // Without this read grant, the receiving app could not open the content
                        // URI that FileProvider produces.
                        enviarCorreo.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        enviarCorreo.putExtra(Intent.EXTRA_TEXT, "Cotización")

                        // The chooser is launched from the Activity, since starting an activity
                        // from the application context would need FLAG_ACTIVITY_NEW_TASK.
                        cotizadorEstacionamiento.startActivity(
                            Intent.createChooser(
                                enviarCorreo,
                                "Compartir Cotización"
                            )
                        )

                    } else {
                        // The button switches to its loading state first. It is then passed to
                        // enviarCorreo2 along with the file, the customer address, the subject and
                        // the body. The subject is "Cotizacion " plus desarrollo, and the body's
                        // template prints "null" when nombreProto is null.
                        btnEnviarCorreo.showLoading()
                        EnviarCotizacionCorreo().enviarCorreo2(
                            file,
                            correoCte.toString(),
                            "Cotizacion $desarrollo",
                            "Cotización de la unidad ${nombreProto}",
                            btnEnviarCorreo,
                            applicationContext
                        )
                    }

                }

                override fun onError(e: Exception) {
                    TODO("not implemented")
                }

            }).createPdf(cotizadorEstacionamiento)
    }


}
