/*
 * Builds the rows of a RecyclerView list of payment schemes, one per EsquemasResumen, all priced
 * against the precio and totalMeses passed to the constructor. onCreateViewHolder inflates a row,
 * finds its seven labels and sets the Montserrat font on them. onBindViewHolder fills those labels
 * with the scheme's percentages and the peso amounts worked out from them. Every amount starts
 * from the price left after that row's discount.
 */
package secciones.disponibilidad.cotizacion

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.text.DecimalFormat

import modelo.EsquemasResumen

import mx.valrofen.R

import utilerias.Utilerias

class AdapterEsquemasCorasol(
    var items: List<EsquemasResumen>,
    var applicationContext: Context,
    var precio: Double,
    var totalMeses: Int,
    var  precioLista: Double,
    var size: Int = 16
) : RecyclerView.Adapter<AdapterEsquemasCorasol.ViewHolder>() {
    /**
     * Holds the holder created last; each onCreateViewHolder call replaces it, so it is not tied
     * to any particular row.
     */
    lateinit var viewHolder: ViewHolder


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_esquemas_corasol, parent, false)

        viewHolder = ViewHolder(v)
        // The font is set once, when a row is inflated, and not on bind, so recycled rows keep it.
        var labels = arrayListOf<TextView>()
        labels.add(viewHolder.lblEscrituracion)
        labels.add(viewHolder.lblDescuento)
        labels.add(viewHolder.lblDiferido)
        labels.add(viewHolder.lblEnganche)
        labels.add(viewHolder.lblEsquemas)
        labels.add(viewHolder.lblMensualidades)
        labels.add(viewHolder.lblPrecioFinal)

        var utilerias= Utilerias()
        utilerias.setTipoLetra(labels,"Montserrat-Regular.ttf", applicationContext!!)




        return viewHolder
    }

    override fun getItemCount(): Int {
        return items.size
    }

    @SuppressLint("SetTextI18n", "SimpleDateFormat")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val rowItem = items[position]


        holder.lblEsquemas.text=rowItem.enganche.toString()+"% - "+rowItem.diferido.toString()+"% - "+rowItem.escrituracion.toString()+"%"
        holder.lblDescuento.text=rowItem.descuento.toString()+"%"


        // Rounds to whole pesos and groups thousands, so 23750.4 shows as 23,750.
        var pesos = DecimalFormat("#,###")

        // The discount is a percentage of precio: precio 1,000,000 with descuento 5 gives 950,000,
        // the base for every amount below.
        var precioConDescuento:Double=precio-((rowItem.descuento*precio)/100)

        holder.lblPrecioFinal.text="$"+pesos.format(precioConDescuento)

        var escri=(precioConDescuento*rowItem.escrituracion)/100
        holder.lblEscrituracion.text="$"+pesos.format(escri)

        var mensualidades=(precioConDescuento*rowItem.diferido)/100
        // Monthly share of the deferred part: with a base of 950,000 and diferido 30, 285,000 / 12
        // months is 23,750. This is Double division, so a totalMeses of 0 gives Infinity instead
        // of throwing.
        mensualidades=mensualidades/totalMeses
        // The deferred total is worked out again here because mensualidades now holds the
        // per-month value.
        holder.lblDiferido.text="$"+pesos.format((precioConDescuento*rowItem.diferido)/100)

        var enganche=(precioConDescuento*rowItem.enganche)/100
        holder.lblEnganche.text="$"+pesos.format(enganche)
        holder.lblMensualidades.text="$"+pesos.format(mensualidades)
    }


    class ViewHolder(vista: View) : RecyclerView.ViewHolder(vista) {
        var lblEsquemas: TextView=vista.findViewById(R.id.lblEsquemas) as TextView
        var lblDescuento: TextView=vista.findViewById(R.id.lblDescuento) as TextView
        var lblPrecioFinal: TextView=vista.findViewById(R.id.lblPrecioFinal) as TextView
        var lblEnganche: TextView=vista.findViewById(R.id.lblEnganche)as TextView
        var lblDiferido: TextView=vista.findViewById(R.id.lblDiferido)as TextView
        var lblEscrituracion: TextView=vista.findViewById(R.id.lblEscrituracion)as TextView
        var lblMensualidades: TextView=vista.findViewById(R.id.lblMensualidades)as TextView
    }

}
