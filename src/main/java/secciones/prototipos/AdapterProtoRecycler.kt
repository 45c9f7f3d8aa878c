/*
 * Binds a list of Prototipo items to RecyclerView rows, each shown either as a cluster header or
 * as a prototype card with an image and two buttons. onBindViewHolder picks the row mode, loads
 * the image through mostrarImagen and wires the buttons. The view action goes through
 * abrirProtosDetalles to PrototipoDetalle, and the share action opens CompartirPrototipo. Both
 * pass their data as Intent extras, with gallery items and characteristics turned into JSON
 * strings by Gson. Activities are started from the context given to the constructor, not from the
 * row's view.
 */
package secciones.prototipos

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.squareup.picasso.Picasso

import io.realm.Realm

import java.io.File
import java.io.Serializable

import modelo.GaleriaItem
import modelo.MediaBD
import modelo.Prototipo

import mx.valrofen.R

import utilerias.Utilerias

/**
 * mapPrototipos may be null; it is not read here and is only forwarded as an extra to the detail
 * screen.
 */
class AdapterProtoRecycler (items: ArrayList<Prototipo>, applicationContext: Context, mapPrototipos : HashMap<String, Prototipo>?) : RecyclerView.Adapter<AdapterProtoRecycler.ViewHolder>() {


    var items : List<Prototipo> = items
    /**
     * Holds only the most recently created holder, overwritten on each onCreateViewHolder call;
     * binding always uses the holder RecyclerView passes in.
     */
    lateinit var viewHolder : ViewHolder
    var applicationContext : Context = applicationContext
    val mapPrototipos = mapPrototipos


    class ViewHolder (vista : View, applicationContext: Context) : RecyclerView.ViewHolder (vista), View.OnClickListener{

        var lblCluster : TextView
        var linearProtos : LinearLayout
        var nombreProto : TextView
        var imgProto : ImageView?
        var btnVerProto : Button
        var btnCompartir : Button


        init         {
            lblCluster = vista.findViewById<View>(R.id.lblCluster) as TextView
            linearProtos = vista.findViewById<View>(R.id.linearProtos1) as LinearLayout
            nombreProto = vista.findViewById<View>(R.id.nombreProto) as TextView
            // The nullable cast yields null if the layout lacks this view, but prototype rows
            // dereference it with !!, so section_item must contain it.
            imgProto = vista.findViewById<View>(R.id.imgProto) as ImageView?
            btnVerProto = vista.findViewById<View>(R.id.btnVerProto) as Button
            btnCompartir = vista.findViewById<View>(R.id.btnCompartir) as Button

            vista.setOnClickListener (this)
            // The font is loaded from assets each time a holder is created, not once per adapter.
            var face : Typeface = Typeface.createFromAsset(applicationContext.getAssets(), "fonts/raleway_regular.ttf")
            nombreProto.setTypeface(face)
        }

        /**
         * Row taps do nothing here; the image and the buttons get their own listeners in
         * onBindViewHolder.
         */
        override fun onClick(p0: View?) {

        }

    }

    override fun onCreateViewHolder(p0: ViewGroup, p1: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val vista = LayoutInflater.from (p0.context).inflate(R.layout.section_item, p0, false)
        viewHolder = ViewHolder(vista, applicationContext);
        return viewHolder
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var item : Prototipo = items.get (position)
        // Los encabezados solo muestran el nombre del cluster
        if(item.nombre != "Header" && item.nombre != "") {
            // The placeholder is set first so that a recycled row does not keep showing the
            // previous item's image while mostrarImagen resolves the new one.
            Picasso.get()
                    .load(R.drawable.placeholder)
                    .into(holder.imgProto!!)

            // Both branches set both visibilities because a holder can be recycled between header
            // rows and prototype rows.
            holder.lblCluster.setVisibility(View.GONE)
            holder.linearProtos.setVisibility(View.VISIBLE)
            mostrarImagen(item,holder.imgProto!!)

            // The label falls back to nombre when there is no commercial name; the share action
            // uses the same rule for its "nombre" extra.
            var nombreComercial = item.nombreComercial
            if (nombreComercial != null) {
                Log.e("nombreComer", "si")
                holder.nombreProto.text = item.nombreComercial
            } else {
                Log.e("nombreComer", "no")
                holder.nombreProto.text = item.nombre
            }



            // Listeners are replaced on every bind, so each one captures the item currently at
            // this position rather than one from an earlier use of the holder.
            holder.btnVerProto.setOnClickListener ({

                abrirProtosDetalles(item)
            })

                holder.imgProto?.setOnClickListener ({

                    abrirProtosDetalles(item)
                })

            holder.btnCompartir.setOnClickListener ({
                val cnn = Intent(applicationContext, CompartirPrototipo::class.java)
                cnn.putExtra("nombre", if(item.nombreComercial==null)item.nombre else item.nombreComercial)

                // The JSON is always added, so "caracteristicasArray" is "[]" when the item has no
                // caracteristicas.
                val arrayTodo = ArrayList<Any>()

                item.metrajes?.let{
                    cnn.putExtra("metraje",it.metrajesFull)
                }

                item.caracteristicas?.let {
                    cnn.putExtra("caracteristicas",it.fullName2)
                    arrayTodo.addAll(it.arrayListCaracteristicas)

                }
                val gsonCaracteristicas =  Gson().toJson(arrayTodo)
                cnn.putExtra("caracteristicasArray",gsonCaracteristicas)

                // "imagenes" is only added when both imagenes and its items are non-null; from
                // each entry only the second component is kept, in iteration order.
                item.imagenes?.let {it.items?.let{
                    val items = ArrayList<GaleriaItem>()
                    for ((index,value) in it) {
                        items.add(value)
                    }
                    val gsonItems =  Gson().toJson(items)
                    cnn.putExtra("imagenes",gsonItems)
                }}


                applicationContext.startActivity(cnn)

            })



        }   else{
            // An item whose nombre is "Header" or empty lands here and shows nombreCluster instead
            // of prototype data.
            holder.lblCluster.setVisibility(View.VISIBLE)
            holder.lblCluster.setText(item.nombreCluster)
            holder.linearProtos.setVisibility(View.GONE)
        }

    }

    /**
     * Sends the whole prototype and the shared map as Serializable extras, plus the same gallery
     * JSON the share action builds.
     */
    private fun abrirProtosDetalles (item : Prototipo){
        val cnn = Intent(applicationContext, PrototipoDetalle::class.java)

        cnn.putExtra("prototipo", item as Serializable)
        cnn.putExtra("mapPrototipos", mapPrototipos as Serializable?)

        item.imagenes?.let {it.items?.let{
            val items = ArrayList<GaleriaItem>()
            for ((index,value) in it) {
                items.add(value)
            }
            val gsonItems =  Gson().toJson(items)
            cnn.putExtra("imagenes",gsonItems)
        }}
        applicationContext.startActivity(cnn)
    }


    /**
     * If prototipo, imagenRef or idMedia is null, the placeholder stays. Otherwise a local file
     * recorded in Realm is preferred, and a download is requested when the record or its file is
     * missing.
     */
    private fun mostrarImagen(prototipo: Prototipo?, imgProto: ImageView) {

        prototipo?.let {
            it.imagenRef?.let { imagen ->
                imagen.idMedia?.let { idMedia ->
                    Realm.getDefaultInstance().apply {
                        // Looks up the stored media record by id and takes the first match.
                        var imagenBD = where(MediaBD::class.java).equalTo("id", idMedia).findFirst()


                        imagenBD?.let{bd->
                            if(File(bd.path).exists()){

                                Picasso.get().load(File(bd.path).absoluteFile)
                                        .into(imgProto)

                            }else{
                                // A record exists, but its file is not on disk any more.
                                Utilerias().descargarImagen(imgProto, applicationContext, idMedia)

                            }
                        }?:kotlin.run{
                            Utilerias().descargarImagen(imgProto, applicationContext, idMedia)
                        }
                        // The default Realm instance is opened on every bind and closed here after
                        // the lookup.
                        close()
                    }
                }

            }
        }
    }




}
