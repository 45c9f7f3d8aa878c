package secciones.estacuinamiento

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.squareup.picasso.Picasso

import io.realm.Realm

import java.io.File

import menu_principal.ClickListenerMenu

import modelo.ClusterDetalle
import modelo.ImagenRef
import modelo.MediaBD
import modelo.UnidadEstacionamientoDetalle

import mx.valrofen.R

import utilerias.MyCallback
import utilerias.Utilerias

class AdapterCajones(
    var items: List<UnidadEstacionamientoDetalle>,
    var clickListener: ClickListenerMenu,
    var applicationContext: Context,
    var clusterDetalleSeleccionado: ClusterDetalle,
    var ancho: Int,
    var alto:Int
) : RecyclerView.Adapter<AdapterCajones.ViewHolder>() {

    /**
     * Holds only the most recently created holder, not the one for any given position.
     */
    lateinit var viewHolder: ViewHolder

    // Función que crea las vistas, a cada clase que instancia le pasamos el viewHolder para luego
    // setear sus propiedades
    // en el onBindViewHolder(...)
    override fun onCreateViewHolder(p0: ViewGroup, p1: Int): ViewHolder {
        val view = LayoutInflater.from(p0.context).inflate(R.layout.item_cajon, p0, false)
        viewHolder = ViewHolder(view, clickListener)
        return viewHolder
    }

    override fun getItemCount(): Int {
        return items.count()
    }

    // Función encargada de asignar los datos y trabajar en las vistas
    //
    // El parámetro holder: ViewHolder contiene los elementos que componen cada celda.
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val cajon = items[position]
        holder.imgCajon.setTag(R.id.imgCajon, null)
        // Sin prototipos de estacionamiento no se dibuja nada
        val prototipos = clusterDetalleSeleccionado.prototiposEstacionamiento
        // With no prototype map the cell is not touched at all, so a recycled holder keeps
        // whatever image it showed before.
        if (prototipos != null) {
            val protos = prototipos[cajon.idPrototipo]
            if (protos != null) {
                colocarImagen(protos.imagenRef, holder.imgCajon, applicationContext)
            }
            else{
                // The placeholder is twice as tall as wide: ancho = 100 gives 100x200.
                Picasso.get().load(R.drawable.placeholder).resize(ancho,ancho*2).into(holder.imgCajon)
                Log.e("proo", "proto es null")
            }
        }

    }

    fun colocarImagen(
        imageRef: ImagenRef?,
        imageView: ImageView?,
        context: Context
    ) {
        // A missing reference or idMedia returns without touching the ImageView, so a recycled
        // cell keeps its previous image.
        if (imageRef == null) {
            Log.e("imageRef", "imageRef es null")
            return
        }
        val idImage = imageRef.idMedia

        if (idImage == null) {
            Log.e("idMedia", "idMedia es null")
            return
        }
        // Realm must be initialised before getDefaultInstance(), which throws otherwise; the call
        // is repeated on every bind.
        Realm.init(context)
        val realm = Realm.getDefaultInstance()
        // findFirst() returns null when no MediaBD row has this id, which sends the flow to the
        // download branch.
        val resultados = realm.where(  MediaBD::class.java).equalTo("id", idImage)
            .findFirst()

        if (resultados != null) {
            Log.e("imagen", resultados.nombre + "  " + resultados.path)
            if (imageView != null) {
                Glide.with(context)
                    .load(resultados.path)
                    .apply(RequestOptions().override(ancho - 50, alto - 50))
                    .placeholder(R.drawable.placeholder)
                    .into(imageView)
            }

        } else {
            // La imagen no está en la base local: se descarga y se muestra al terminar
            imageView?.setTag(R.id.imgCajon, idImage)
            Utilerias().readDataOK(object : MyCallback {
                // Runs when the download finishes and loads the file into the ImageView captured
                // at call time, if it still shows this image, without the size override used for
                // local images.
                override fun onCallback(settings: File) {
                    Log.e("onCallback", "Imagen descargada $settings")
                    if (imageView != null && imageView.getTag(R.id.imgCajon) == idImage) {
                        Glide.with(context)
                            .load(settings)
                            .placeholder(R.drawable.placeholder)
                            .into(imageView)
                    }
                }


            }, idImage, context)

        }
    }


    class ViewHolder(vista: View, listener: ClickListenerMenu) : RecyclerView.ViewHolder(vista),
        View.OnClickListener {

        // Referencia a la imagen del cajón dentro de la celda
        var imgCajon: ImageView = vista.findViewById(R.id.imgCajon)

        var listener: ClickListenerMenu? = listener

        init {
            vista.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            // adapterPosition is NO_POSITION (-1) when the item is no longer bound, and that value
            // is passed on as is.
            listener?.onClick(view, adapterPosition)
        }

    }
}
