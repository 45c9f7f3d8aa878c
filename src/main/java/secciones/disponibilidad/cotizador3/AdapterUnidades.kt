package secciones.disponibilidad.cotizador3

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import modelo.UnidadCotizar
import mx.valrofen.R

/**
 * Adapter encargado de llenar el reciclar de las unidades a cotizar
 *
 * @property context contexto actual
 * @property contactList lista de [UnidadCotizar] para llenar el reciclar
 * @constructor Crea un nuevo [AdapterUnidades]
 */
class AdapterUnidades(
    private val context: Context,
    val contactList: List<UnidadCotizar>) : RecyclerView.Adapter<AdapterUnidades.MyViewHolder>() {

    /**
     * Holds the nine labels of one item_unidad row; they are looked up once here so binding does
     * not search the view tree each time.
     */
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var lblStatus: TextView
        var lblTorre:TextView
        var lblNombre:TextView
        var lblNivel:TextView
        var lblTipo:TextView
        var lblEstacionamiento:TextView
        var lblBoma:TextView
        var lblUtil:TextView
        var lblFechaEscrituracion:TextView

        init {
            lblStatus = view.findViewById(R.id.lblStatus)
            lblTorre = view.findViewById(R.id.lblTorre)
            lblNombre = view.findViewById(R.id.lblNombre)
            lblNivel = view.findViewById(R.id.lblNivel)
            lblTipo = view.findViewById(R.id.lblTipo)
            lblEstacionamiento = view.findViewById(R.id.lblEstacionamiento)
            lblBoma = view.findViewById(R.id.lblBoma)
            lblUtil = view.findViewById(R.id.lblUtil)
            lblFechaEscrituracion = view.findViewById(R.id.lblFechaEscrituracion)
        }
    }

    /**
     * onCreateViewHolder() se llama cuando RecyclerView necisita una nueva [RecyclerView.ViewHolder] del tipo dado para representar un elemento.
     *
     * @param parent [ViewGroup]: el ViewGroup en el que se agregará la nueva Vista después de vincularse a una posición de adaptador.
     * @param viewType [Int]: el tipo de vista de la nueva Vista
     * @return [MyViewHolder]: un nuevo ViewHolder que contiene una Vista del tipo dado.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still lets the row's layout params apply.
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_unidad, parent, false)
        return MyViewHolder(itemView)
    }

    /**
     * onBindViewHolder() se llama mediante RecyclerView para mostrar los datos en la posición especificada.
     *
     * @param holder [MyViewHolder]: el ViewHolder que debe actualizarse para representar el contenido del elemento en la posición dada en el conjunto de datos.
     * @param position [Int]: La posición del elemento dentro del conjunto de datos del adaptador.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // position always lies in 0 until contactList.size, as reported by getItemCount.
        val cotizar: UnidadCotizar = contactList[position]
        holder.lblNombre.text = cotizar.unidadDetalle.nombre
        holder.lblStatus.text = cotizar.unidadDetalle.status
        holder.lblTorre.text = cotizar.torre
        holder.lblTipo.text = cotizar.unidadDetalle.tipo
        // Without metrajes the parking, BOMA, useful area and deed date labels are cleared, so
        // a recycled holder does not keep the text of the row it showed before.
        if (cotizar.unidadDetalle.metrajes != null){
            // Concatenating with "" turns the value into text; a null value shows as "null".
            holder.lblEstacionamiento.text = "" + cotizar.unidadDetalle.metrajes!!.cajonesEstacionamiento
            holder.lblBoma.text = "" + cotizar.unidadDetalle.metrajes!!.areaBoma
            holder.lblUtil.text = "" + cotizar.unidadDetalle.metrajes!!.areaUtil
            if (cotizar.unidadDetalle.metrajes!!.fechaEscrituracion != null){
                // The deed date shows as year-month-day, for example 2020-03-05.
                val formato = SimpleDateFormat("yyyy-MM-dd")
                holder.lblFechaEscrituracion.text = "" + formato.format(cotizar.unidadDetalle.metrajes!!.fechaEscrituracion)
            } else {
                holder.lblFechaEscrituracion.text = ""
            }
        } else {
            holder.lblEstacionamiento.text = ""
            holder.lblBoma.text = ""
            holder.lblUtil.text = ""
            holder.lblFechaEscrituracion.text = ""
        }

        // When nivel is null the level label is cleared.
        if (cotizar.nivel != null){
            holder.lblNivel.text = cotizar.nivel!!.nombre
        } else {
            holder.lblNivel.text = ""
        }
    }

    /**
     * Devuelve el tamaño del conjunto de datos (invocado por el administrador de diseño).
     *
     * @return [Int]: el tamaño del conjunto de datos del adaptador.
     */
    override fun getItemCount(): Int {
        return contactList.size
    }
}
