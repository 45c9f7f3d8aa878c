/*
 * Shows a development's amenities as a list of floor plans, a list of categories, a list of
 * subcategories and a plan image with a colored dot for each amenity. actualizar filters the
 * plans, categories and amenities held in the inherited desarrollo, and llenarRecyclers builds the
 * three adapters. A plan click sets mapaActivo; configuraciónMapa then rebuilds lugaresEnPlano and
 * reloads the image. A category click toggles categoriaSeleccionada; actualizarAmenidades then
 * groups that plan's places by subcategory. colocarImagen decodes the plan file, crearPuntos
 * paints the dots on a transparent bitmap, and overlay stacks the two.
 */
package secciones

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.realm.Realm

import java.io.File
import java.io.FileInputStream

import menu_principal.ClickListenerMenu
import menu_principal.FragmentDesarrollo

import modelo.AmenidadMRE
import modelo.AmenidadesMRE
import modelo.CategoriaAmenidadMRE
import modelo.ColorPersonalizado
import modelo.DesarrolloDetalle
import modelo.MediaBD
import modelo.PlanosMRE
import modelo.SubcategoriaAmenidadMRE

import mx.valrofen.R

import secciones.clubOrigina.AdapterAmenidadesCategorias
import secciones.clubOrigina.AdapterAmenidadesPlanos
import secciones.clubOrigina.AdapterAmenidadesSubcategorias
import secciones.clubOrigina.MapeoPlano
import secciones.clubOrigina.MapeoTouch

import utilerias.MyCallback
import utilerias.Utilerias

/**
 * The MapeoTouch callback is implemented, but mapeoTouch only logs the index it receives.
 */
class MREAmenidadesCID : FragmentDesarrollo(), MapeoTouch {

    lateinit var recyclerPlantas: RecyclerView
    lateinit var recyclerCategorias: RecyclerView
    lateinit var recyclerSubcategoria: RecyclerView
    lateinit var imgPlano: ImageView

    /**
     * Replaced on each non-null actualizar call; its categorias and listaAmenidades feed the
     * category and amenity lists.
     */
    var amenidades = AmenidadesMRE()
    var arrayPlanos = listOf<PlanosMRE>()
    var arrayCategorias = listOf<CategoriaAmenidadMRE>()
    /**
     * The subcategory adapter receives this same ArrayList instance, so actualizarAmenidades
     * clears and refills it in place rather than assigning a new list.
     */
    var arraySubcategorias = ArrayList<SubcategoriaAmenidadMRE>()

    var subcategoriasSeleccionadas = listOf<SubcategoriaAmenidadMRE>()
    var lugaresSeleccionados = listOf<AmenidadMRE>()
    /**
     * The places of lugaresTodos that the active plan lists, each carrying that plan's
     * coordinates; both the subcategory grouping and the dots start from this list.
     */
    var lugaresEnPlano = listOf<AmenidadMRE>()
    var lugaresTodos = listOf<AmenidadMRE>()

    /**
     * Holds a category id; the empty string means no category is selected.
     */
    var categoriaSeleccionada = ""
    /**
     * Index into arrayPlanos; configuraciónMapa resets it to 0 when it is out of range.
     */
    var mapaActivo = 0

    var adapterPlanos: AdapterAmenidadesPlanos?=null
    var adapterSubcategorias: AdapterAmenidadesSubcategorias?=null
    var adapterCategorias: AdapterAmenidadesCategorias?=null

    lateinit var vmZoom: MapeoPlano

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val rootView= inflater.inflate(R.layout.fragment_cluborigina_id, container, false)

        recyclerPlantas= rootView.findViewById(R.id.amenidadesOrigina_recyclerPlantas) as RecyclerView
        recyclerCategorias= rootView.findViewById(R.id.amenidadesOrigina_recyclerCategorias) as RecyclerView
        recyclerSubcategoria= rootView.findViewById(R.id.amenidadesOrigina_recyclerSubcategoria) as RecyclerView
        imgPlano = rootView.findViewById(R.id.amenidadesOrigina_imgPlano)

        // Must run before configuraciónMapa, which does nothing while arrayPlanos is still empty.
        actualizar(desarrollo.amenidadesMRE)
        Log.e("amenidades", desarrollo.amenidades.toString())
        configuraciónMapa()

        return rootView
    }


    /**
     * Swaps in the new development and reloads the lists through actualizar, which also rebuilds
     * all adapters.
     */
    override fun actualizaDesarrollo(desarrolloDetalle:DesarrolloDetalle){
        desarrollo = desarrolloDetalle

        actualizar(desarrolloDetalle.amenidadesMRE)

    }


    /**
     * Each null check stops early: a null argument, null planosMRE or null categorias leaves every
     * list unchanged. A null listaAmenidades keeps the previous lugaresTodos.
     */
    fun actualizar(amenidad : AmenidadesMRE?) {
        if(amenidad != null) {
            amenidades = amenidad!!
            if (desarrollo.planosMRE != null) {
                // Only plans whose activo is exactly true and whose eliminado is exactly false are
                // kept, ordered by orden, e.g. orden 3, 1, 2 becomes 1, 2, 3.
                this.arrayPlanos = desarrollo.planosMRE!!.values.filter { it.activo == !false }
                    .filter { it.eliminado == !true }.sortedBy { it.orden }

                var pivote = emptyList<PlanosMRE>()

                if (amenidades.categorias != null) {
                    // After sorting, distinctBy keeps the first category for each nombre, so of
                    // two categories with the same name the one with the lower orden wins.
                    arrayCategorias = amenidades.categorias!!.values.sortedBy { it.orden }.distinctBy { Pair(it.nombre, it.nombre) }.sortedBy { it.orden }

                    if(amenidades.listaAmenidades!= null)
                        this.lugaresTodos = amenidades.listaAmenidades!!.values.filter { it.eliminado == !true }

                    llenarRecyclers()

                }
            }
        }
    }

    fun llenarRecyclers(){

        // Tablets stack plans in one column and list categories horizontally. Phones scroll plans
        // horizontally and lay categories in a grid.
        if (Utilerias().isTabletDevice(context!!)) {

            recyclerPlantas.layoutManager = GridLayoutManager(context, 1)
            recyclerCategorias.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            recyclerSubcategoria.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        } else {
            recyclerPlantas.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // Column count is half the category count, at least 1, e.g. 7 categories give 3
            // columns and 1 category gives 1.
            recyclerCategorias.layoutManager = GridLayoutManager(context, maxOf(1, arrayCategorias.size / 2))
            recyclerSubcategoria.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        }



        //Recycler Plantas
        adapterPlanos= AdapterAmenidadesPlanos(null,
            arrayPlanos
            , object : ClickListenerMenu {
                // configuraciónMapa has to run before actualizarAmenidades so that the grouping
                // uses the newly chosen plan's places. The selected category is kept across plan
                // changes.
                override fun onClick(vista: View, position: Int) {
                    mapaActivo = position
                    configuraciónMapa()
                    actualizarAmenidades()
                    adapterPlanos!!.notifyDataSetChanged()
                }
            }, context!!)
        recyclerPlantas.adapter= adapterPlanos


        //Recycler Categorias
        recyclerCategorias.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                recyclerCategorias.viewTreeObserver.removeOnGlobalLayoutListener(this)
                Log.e("recyclerComparador", "$" + recyclerCategorias.height + "    " + recyclerCategorias.width)

                adapterCategorias= AdapterAmenidadesCategorias(null
                    , arrayCategorias.toMutableList()
                    , object : ClickListenerMenu {
                        override fun onClick(vista: View, position: Int) {
                            // The adapter holds a copy of the list but the same category objects,
                            // so the isSeleccionado flags set here are the ones it draws.
                            val categoria = arrayCategorias[position]

                            arrayCategorias.forEach { categoria -> categoria.isSeleccionado = false }

                            // Clicking the selected category again deselects it. Clearing every
                            // flag first leaves at most one category flagged.
                            if (categoriaSeleccionada == categoria.id) {
                                categoriaSeleccionada = ""
                                categoria.isSeleccionado = false
                            } else {
                                categoriaSeleccionada = categoria.id
                                categoria.isSeleccionado = true
                            }

                            // The subcategory lists are rebuilt first, then the dots are redrawn
                            // for the new category.
                            actualizarAmenidades()

                            configuraciónMapa()
                            adapterCategorias!!.notifyDataSetChanged()
                        }
                    }, context!!
                    , (recyclerCategorias.width/3.5).toInt())
                recyclerCategorias.adapter= adapterCategorias

            }
        })


        // Subcategory rows react to no click.
        adapterSubcategorias= AdapterAmenidadesSubcategorias(null
            , arraySubcategorias
            ,object : ClickListenerMenu {
                override fun onClick(vista: View, position: Int) {

                }
            } , context!!)
        recyclerSubcategoria.adapter= adapterSubcategorias
    }

    /**
     * Example: category A has subcategories s1 and s2. Place p1 has categoria {A:true} and
     * subcategoria {s1:true}; place p2 has {A:true} and {s2:false}. The result is s1 holding [p1]
     * and s2 holding an empty list. Subcategories with no places are still added.
     */
    fun actualizarAmenidades(){
        lugaresSeleccionados= listOf()

        subcategoriasSeleccionadas= listOf()

        this.arraySubcategorias.clear()

        if (categoriaSeleccionada != ""){
            // A place whose categoria map lacks the selected id, or has no map, is dropped.
            lugaresSeleccionados= this.lugaresEnPlano.filter {
                if (it.categoria != null){
                    Log.e("categoriaSeleccionada", this.categoriaSeleccionada + " " + it.categoria!![this.categoriaSeleccionada])
                    return@filter it.categoria!![this.categoriaSeleccionada] ?: false
                }else {
                    return@filter false
                }
            }
        }

        // With no category selected, or an id matching no category, subcategoriasSeleccionadas
        // stays empty and the list shows nothing.
        if (this.arrayCategorias.filter { it.id == this.categoriaSeleccionada }.isNotEmpty()){
            val categoriaFound = this.arrayCategorias.filter { it.id == this.categoriaSeleccionada}.first()
            if (categoriaFound.subcategorias != null){
                subcategoriasSeleccionadas= ArrayList(categoriaFound.subcategorias!!.values)
            }
        } else{
            adapterSubcategorias?.notifyDataSetChanged()
        }

        subcategoriasSeleccionadas.forEach {subcategoria ->
            val amenidades = ArrayList<AmenidadMRE>()

            lugaresSeleccionados.forEach {

                if (it.subcategoria != null){
                    if (it.subcategoria!![subcategoria.id] != null && it.subcategoria!![subcategoria.id]!!){
                        amenidades.add(it)
                    }
                }

            }

            // A new SubcategoriaAmenidadMRE is built for each entry, so the category's own
            // subcategory objects are not modified.
            this.arraySubcategorias.add(SubcategoriaAmenidadMRE(subcategoria.id, subcategoria.nombre, amenidades))

        }

        adapterSubcategorias?.notifyDataSetChanged()

    }

    fun configuraciónMapa() {
        if(this.arrayPlanos.isNotEmpty()){
            Log.e("arrayPlanos", ""+arrayPlanos.size)

            // Guards against a shorter plan list after actualizar, e.g. index 4 with 3 plans falls
            // back to plan 0.
            if (this.mapaActivo >= this.arrayPlanos.size) this.mapaActivo = 0
            val planoActivo = this.arrayPlanos[this.mapaActivo]
            arrayPlanos.forEach { it.isSeleccionado = false }
            planoActivo.isSeleccionado= true

            // When the plan has no lugares map, lugaresEnPlano keeps its previous contents.
            if (planoActivo.lugares != null){
                this.lugaresEnPlano = listOf()
                var lugaresPlanoLista = planoActivo.lugares!!.values.toMutableList().sortedBy { it.idAmenidad }

                var newLugaresPlano = ArrayList<AmenidadMRE>()

                // Output follows the order of lugaresTodos, not of the plan. The coordinates are
                // written onto the shared amenity objects. An amenity listed twice in the plan is
                // added twice as the same object, holding the later coordinates.
                this.lugaresTodos.forEach { lugar ->

                    for(plano in lugaresPlanoLista) {

                        if (lugar.id == plano.idAmenidad){
                            lugar.coordenadas = plano.coordenadas ?: ""
                            newLugaresPlano.add(lugar)
                        }

                    }

                }

                this.lugaresEnPlano = newLugaresPlano

            }


            val plan = planoActivo.plano

            // A plan without idMedia gets no image update. A MediaBD row found in the default
            // Realm is read from its stored path; otherwise readDataOK obtains the file and hands
            // it to the callback.
            if(plan?.idMedia != null) {
                val realm = Realm.getDefaultInstance()
                val file = realm.where(MediaBD::class.java).equalTo("id", plan.idMedia!!).findFirst()

                if (file != null) colocarImagen(File(file.path!!), planoActivo)

                else{
                    Log.e("existe", "_nononono")

                    Utilerias().readDataOK(object : MyCallback {
                        override fun onCallback(settings: File) {
                            colocarImagen(settings, planoActivo)
                        }
                    },
                        plan.idMedia!!, context!!)
                }
            }
        }
    }


    fun colocarImagen(file:File, plano:PlanosMRE){
        var escalaImgMap= 0.0

        // Posting defers the drawing until the view's queued layout has run, so imgPlano has a
        // size for crearPuntos. Bitmap.createBitmap throws on a zero width or height, and the
        // catch below only logs it.
        imgPlano!!.post(object : Runnable {
            override fun run() {
                Log.e("height", "" + imgPlano.width)

                // With a scale of 1.0, stored coordinates are used as pixels unchanged.
                escalaImgMap= 1.0

                try {
                    val bitmap = BitmapFactory.decodeStream(FileInputStream(file))
                    var M = emptyList<AmenidadMRE>()

                    var coor = arrayListOf<String>()
                    var color = ArrayList<ColorPersonalizado?>()
                    var amenidades = arrayListOf<String>()

                    var lugaresSeleccionados: List<AmenidadMRE>

                    // Uses the same category test as actualizarAmenidades, but with no category
                    // selected every place on the plan gets a dot.
                    if (categoriaSeleccionada == ""){
                        lugaresSeleccionados = lugaresEnPlano
                    } else {
                        lugaresSeleccionados= lugaresEnPlano.filter {
                            if (it.categoria != null){
                                val enCategoria = it.categoria!![categoriaSeleccionada]
                                if (enCategoria != null) {
                                    Log.e("cat " + categoriaSeleccionada, "" + enCategoria)
                                }
                                return@filter enCategoria ?: false
                            }else {
                                return@filter false
                            }
                        }
                    }

                    lugaresSeleccionados.forEach {
                        var nameCategoria = ""

                        // If several categories are true, the last one in the map's iteration
                        // order decides the dot color.
                        it.categoria?.forEach { escojeCategoria ->
                            if (escojeCategoria.value)
                                nameCategoria = escojeCategoria.key

                        }
                        // A place with no listed category, or with no coordinates, gets no point;
                        // the other places are still drawn.
                        val categoria = arrayCategorias.firstOrNull { it.id == nameCategoria } ?: return@forEach
                        if (it.coordenadas.isEmpty()) return@forEach

                        // coor, color and amenidades stay parallel: index i of each describes the
                        // same place.
                        coor.add(it.coordenadas!!)
                        color.add(categoria.color)
                        amenidades.add(it.id!!)

                    }

                    ArrayList<String>().add("462,384")

                    var bitmapPuntos = crearPuntos(coor, escalaImgMap, color, amenidades)

                    if (bitmapPuntos != null) {
                        imgPlano.setImageBitmap(overlay(bitmap, bitmapPuntos))
                    }
                } catch (e: Exception) {
                    Log.e("error!!", "" + e)
                }


            }
        })
    }




    /**
     * Both bitmaps are drawn unscaled from the top-left corner, the second on top. The result has
     * the first bitmap's size and config, so any part of the second beyond that size is cut off.
     */
    private fun overlay(bmp1: Bitmap, bmp2: Bitmap): Bitmap? {
        val bmOverlay = Bitmap.createBitmap(bmp1.width, bmp1.height, bmp1.config)
        val canvas = Canvas(bmOverlay)
        canvas.drawBitmap(bmp1, Matrix(), null)
        canvas.drawBitmap(bmp2, Matrix(), null)
        return bmOverlay
    }



    /**
     * Each dot is a circle of radius 25 px on a transparent ARGB_8888 bitmap the size of imgPlano.
     */
    fun crearPuntos(coordenada: ArrayList<String>, escalaImgMap: Double, colores:ArrayList<ColorPersonalizado?>, ids:ArrayList<String>): Bitmap? {
        var x = 1

        var bitmap=
            Bitmap.createBitmap(imgPlano.width, imgPlano.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap!!)

        val paint = Paint()

        paint.alpha = 40
        paint.strokeWidth = 10f

        for ((index, coo: String) in coordenada.withIndex()) {
            val color_ = colores[index]
            val hexColor = color_?.hexColor ?: "#000000"
            // A null color or empty hex falls back to black. A malformed hex makes
            // Color.parseColor throw, which ends the drawing in colocarImagen's catch.
            paint!!.color = Color.parseColor(if (hexColor != "") hexColor else "#000000")
            var x_d: Float? = null
            var y: Float? = null
            // Los valores alternan entre x e y; el turno se conserva entre coordenadas
            for (e in coo.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()) {
                // Example with x starting at 1: "462,384" sets x_d to 462 and then y to 384.
                if (x != 0) {
                    x_d = (e.toFloat() * escalaImgMap).toFloat()
                    x = x xor 1
                } else {
                    y = (e.toFloat() * escalaImgMap).toFloat()
                    x = x xor 1

                }

            }

            canvas!!.drawCircle(x_d!!, y!!, 25f, paint)
            paint.color = Color.WHITE
            paint.textSize = 27f
            paint.textAlign = Paint.Align.CENTER
            canvas.drawText(" " , x_d, y, paint)

        }
        return bitmap
    }

    /**
     * Only logs the touched index.
     */
    override fun mapeoTouch(index: Int) {
        Log.e("Posición en mapeo", index.toString())
    }

}
