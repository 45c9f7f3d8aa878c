/*
 * Lists payment schemes, one row per EsquemasResumen, with the percentages for enganche, diferido,
 * escrituracion and descuento, and the amounts computed from them. The constructor supplies the
 * price, the list price, the number of months and two display flags. A zero-enganche scheme takes
 * a separate branch built on precioLista and a fixed 50000. When mostrarMensualidadCero is set,
 * the adapter-wide counter contadorMensualidad lets only the first bound row showing "$0" per
 * month get a divider.
 */
package secciones.disponibilidad.cotizacion

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.text.DecimalFormat

import modelo.EsquemasResumen

import mx.valrofen.R

class AdapterEsquemas(var items: List<EsquemasResumen>, var applicationContext: Context,
var precio:Double,var totalMeses:Int,var precioLista:Double,var mostrarEngancheCero:Boolean,var mostrarMensualidadCero:Boolean) : RecyclerView.Adapter<AdapterEsquemas.ViewHolder>() {

    lateinit var viewHolder: AdapterEsquemas.ViewHolder
    /**
     * Set to 1 once a "$0" monthly row has shown its divider. It is never reset, so it holds for
     * the adapter's whole lifetime, including rebinds of that same row.
     */
    var contadorMensualidad=0
    class ViewHolder(vista: View) : RecyclerView.ViewHolder(vista) {
        var lblEsquemas: TextView = vista.findViewById(R.id.lblEsquemas)
        var lblDescuento: TextView = vista.findViewById(R.id.lblDescuento)
        var lblPrecioFinal:TextView=vista.findViewById(R.id.lblPrecioFinal)
        var lblEnganche: TextView = vista.findViewById(R.id.lblEnganche)
        var lblDiferido: TextView = vista.findViewById(R.id.lblDiferido)
        var lblEscrituracion : TextView = vista.findViewById(R.id.lblEscrituracion)
        var lblMensualidades : TextView = vista.findViewById(R.id.lblMensualidades)
        var divider : View = vista.findViewById(R.id.divider)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var vista =
            LayoutInflater.from(parent.context).inflate(R.layout.item_esquemas, parent, false)
        viewHolder = AdapterEsquemas.ViewHolder(vista)
        return viewHolder
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val items = items[position]
        holder.lblEsquemas.setText("${items.enganche.toString()}% - ${items.diferido.toString()}% - ${items.escrituracion.toString()}%")
        holder.lblDescuento.setText("${items.descuento.toString()}%")
        // "#,###" groups thousands and drops decimals, rounding half-even, so a small monthly
        // amount such as 0.4 prints as "0".
        var formato = DecimalFormat("#,###")
        if(items.lineaSuperior){
            holder.divider.visibility=View.VISIBLE

        }else{
            holder.divider.visibility=View.GONE
        }
        if(items.enganche==0.0 && mostrarEngancheCero){
            // Example: precioLista 1,000,000 with descuento 10 gives 900,000; diferido 20 gives
            // 180,000, minus 50,000 leaves 130,000; with totalMeses 12 that is split over 13,
            // giving 10,000. Enganche then shows 60,000 and the monthly amount 10,000.
            var precioNuevoReal = precioLista - ((precioLista * items.descuento) / 100)
            Log.e("enganche","${formato.format(precioNuevoReal)}   ${items.diferido} / 100 / (${totalMeses+1})")
            var costoMensual=((((precioNuevoReal* items.diferido)/100))-50000)
            holder.lblDiferido.setText("\$"+formato.format((precioNuevoReal* items.diferido)/100 -50000)+"**")
            costoMensual=costoMensual/(totalMeses+1)
            Log.e("costoMensual",costoMensual.toString())

            holder.lblEnganche.setText("\$"+formato.format(( 50000 + costoMensual) ) +" *")
            holder.lblMensualidades.setText("\$"+formato.format((costoMensual)))
            holder.lblPrecioFinal.setText("\$"+formato.format(precioNuevoReal)); holder.lblEscrituracion.setText("\$"+formato.format(((precioNuevoReal * items.escrituracion)/100)))
        }else{

            // Example: precio 2,000,000 with descuento 5 gives 1,900,000; enganche 20 shows
            // 380,000; diferido 30 shows 570,000, which is 47,500 a month over 12 months.
            var precioNuevoReal = precio - ((precio * items.descuento) / 100)
            holder.lblPrecioFinal.setText("\$"+formato.format(precioNuevoReal)); holder.lblEscrituracion.setText("\$"+formato.format(((precioNuevoReal * items.escrituracion)/100)))
            // When totalMeses is 0, this Double division yields Infinity or NaN rather than
            // throwing; the branch below shows "N/A" in that case.
            var costoMensual=((precioNuevoReal* items.diferido)/100)/totalMeses
            Log.e("costoMensual",costoMensual.toString())
            holder.lblDiferido.setText("\$"+formato.format((precioNuevoReal* items.diferido)/100))


            holder.lblEnganche.setText("\$"+formato.format(( (precioNuevoReal * items.enganche)/100 )))

            if(totalMeses==0){
                holder.lblMensualidades.setText("N/A")

            }else{
                holder.lblMensualidades.setText("\$"+formato.format((costoMensual)))

            }
            if(mostrarMensualidadCero){

                // The check reads the text just formatted above. It overrides the divider
                // visibility set earlier from lineaSuperior.
                if(holder.lblMensualidades.text=="\$0" && contadorMensualidad==0){
                    holder.divider.visibility=View.VISIBLE
                    contadorMensualidad=1
                }else{
                    holder.divider.visibility=View.GONE
                }

            }
        }


    }
}
