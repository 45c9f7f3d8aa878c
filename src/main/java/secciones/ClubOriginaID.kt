/*
 * Shows a development's amenity floor plans: the selected plan's image with a coloured dot and id
 * for each place, a plan list, a category filter and the active plan's places grouped by
 * subcategory. actualizar turns desarrollo.amenidades into the sorted plan and category lists and
 * builds the adapters. configuraciónMapa loads the active plan's places and image, from Realm or
 * by download, and colocarImagen draws the dots through crearPuntos and overlay. The fields
 * mapaActivo, categoriaSeleccionada and lugaresEnPlano are shared state: plan and category clicks
 * change them, then rerun actualizarAmenidades and configuraciónMapa so the list and the drawn
 * dots follow the same filter.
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

import modelo.Amenidad
import modelo.Amenidades
import modelo.CategoriaAmenidad
import modelo.ColorPersonalizado
import modelo.DesarrolloDetalle
import modelo.MediaBD
import modelo.PlanoAmenidad
import modelo.SubcategoriaAmenidad

import mx.valrofen.R

import secciones.clubOrigina.AdapterAmenidadesCategorias
import secciones.clubOrigina.AdapterAmenidadesPlanos
import secciones.clubOrigina.AdapterAmenidadesSubcategorias
import secciones.clubOrigina.MapeoPlano
import secciones.clubOrigina.MapeoTouch

import utilerias.Utilerias

class ClubOriginaID: FragmentDesarrollo(), MapeoTouch {

    lateinit var recyclerPlantas: RecyclerView
    var adapterPlanos: AdapterAmenidadesPlanos? = null
    lateinit var recyclerCategorias: RecyclerView
    var adapterCategorias: AdapterAmenidadesCategorias? = null
    lateinit var recyclerSubcategoria: RecyclerView
    var adapterSubcategorias: AdapterAmenidadesSubcategorias? = null
    lateinit var imgPlano: ImageView
    lateinit var vmZoom: MapeoPlano

    var amenidades = Amenidades()
    var arrayPlanos = listOf<PlanoAmenidad>()
    var arrayCategorias = listOf<CategoriaAmenidad>()
    /**
     * Passed to the subcategory adapter; actualizarAmenidades clears and refills this same
     * instance before notifying the adapter.
     */
    var arraySubcategorias = arrayListOf<SubcategoriaAmenidad>()
    var arraySubcategoriasTitulo = listOf<String>()
    val lugaresTodos = arrayListOf<Amenidad>()
    /**
     * Subset of lugaresEnPlano whose category name equals categoriaSeleccionada, or all of it when
     * no category is selected; rebuilt by actualizarAmenidades.
     */
    var lugaresSeleccionados = listOf<Amenidad>()
    /**
     * Places of the active plan sorted by id, set by configuraciónMapa and read as the source for
     * both the subcategory list and the drawn dots.
     */
    var lugaresEnPlano = listOf<Amenidad>()

    var mapaActivo = 0   //Posición del mapa que actualmente está en pantalla
    /**
     * Holds the nombre of the selected category; the empty string means no filter, and clicking
     * the selected category again restores it.
     */
    var categoriaSeleccionada : String = ""

    /**
     * The views must be bound before actualizar, because llenarRecyclers sets their layout
     * managers and adapters, and actualizar must fill arrayPlanos before configuraciónMapa indexes
     * into it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View{
        val view = inflater.inflate(R.layout.fragment_cluborigina_id, container, false)
        recyclerPlantas = view.findViewById(R.id.amenidadesOrigina_recyclerPlantas)
        recyclerCategorias = view.findViewById(R.id.amenidadesOrigina_recyclerCategorias)
        recyclerSubcategoria = view.findViewById(R.id.amenidadesOrigina_recyclerSubcategoria)
        imgPlano = view.findViewById(R.id.amenidadesOrigina_imgPlano)
        actualizar(desarrollo.amenidades)
        Log.e("amenidades", "${desarrollo.amenidades}")
        configuraciónMapa()
        return view
    }

    /**
     * Rebuilds the lists and adapters for the new detail but does not call configuraciónMapa, so
     * the image is redrawn only on the next plan or category click.
     */
    override fun actualizaDesarrollo(desarrolloDetalle: DesarrolloDetalle) {
        this.desarrollo = desarrolloDetalle
        actualizar(desarrolloDetalle.amenidades)
    }

    /**
     * A null Amenidades or a null planos map leaves every list and adapter as it was.
     */
    fun actualizar(amenidad: Amenidades?){
        amenidad?.let {
            amenidades = amenidad
            amenidad.planos?.let {planos ->
                arrayPlanos = planos.values.toList().sortedBy { it.orden }
                // Keeps the active index valid when the new data has fewer plans, e.g. mapaActivo
                // 3 with 2 plans falls back to 0.
                if (mapaActivo >= arrayPlanos.size) mapaActivo = 0
                var categorias = arrayListOf<CategoriaAmenidad>()
                var subcategorias = emptyList<String>()
                for (planos in arrayPlanos){
                    Log.e("lista", "${planos.nombre}")
                    planos.lugares?.let {lugares ->
                        for (lugar in lugares.values.toList()){
                            lugaresTodos.add(lugar)
                            categorias.add(lugar.categoria)
                        }
                    }
                }
                // distinctBy keeps the first category seen for each name, then orders by orden;
                // places with Alberca(2), Gimnasio(1), Alberca(2) give [Gimnasio, Alberca].
                arrayCategorias = categorias.distinctBy { it.nombre }.sortedBy { it.orden }
                llenarRecyclers()
            }
        }
    }

    fun llenarRecyclers(){

        /*   Configuración de los recyclers   */

        val util = Utilerias()
        // context!! throws if the fragment is not attached when the recyclers are rebuilt.
        if (util.isTabletDevice(context!!)){
            recyclerPlantas.layoutManager = GridLayoutManager(context, 1)
            recyclerCategorias.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            recyclerSubcategoria.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        } else {
            recyclerPlantas.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            recyclerCategorias.layoutManager = GridLayoutManager(context, 2)
            recyclerSubcategoria.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }

        /*   Adapter de las plantas del club   */

        val menuPlanos = object : ClickListenerMenu {
            override fun onClick(vista: View, position: Int) {
                // configuraciónMapa runs first because it reloads lugaresEnPlano for the new plan,
                // which actualizarAmenidades then filters.
                mapaActivo = position
                configuraciónMapa()
                actualizarAmenidades()
                adapterPlanos!!.notifyDataSetChanged()
            }
        }
        adapterPlanos = AdapterAmenidadesPlanos(arrayPlanos, null, menuPlanos, context!!)
        recyclerPlantas.adapter = adapterPlanos

        /*   Adapter de las categorías del mapa   */

        recyclerCategorias.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removing the listener makes the adapter get built once per llenarRecyclers call
                // rather than on every layout pass.
                recyclerCategorias.viewTreeObserver.removeOnGlobalLayoutListener(this)
                Log.e("recyclerComparador", "$" + recyclerCategorias.height + "    " + recyclerCategorias.width)
                val arrayCategorias = this@ClubOriginaID.arrayCategorias
                val menuCategorias = object : ClickListenerMenu {
                    override fun onClick(vista: View, position: Int) {
                        // The adapter got a copy of the list holding the same CategoriaAmenidad
                        // objects, so the isSeleccionado flags set here are what it shows.
                        val amenidad = this@ClubOriginaID.arrayCategorias[position]
                        for (category in this@ClubOriginaID.arrayCategorias){
                            category.isSeleccionado = false
                        }
                        // Clicking the already selected category clears the filter; any other
                        // click makes it the only selected one.
                        if (categoriaSeleccionada == amenidad.nombre){
                            categoriaSeleccionada = ""
                            amenidad.isSeleccionado = false
                        } else {
                            categoriaSeleccionada = amenidad.nombre
                            amenidad.isSeleccionado = true
                        }
                        actualizarAmenidades()
                        configuraciónMapa()
                        adapterCategorias!!.notifyDataSetChanged()
                    }
                }
                adapterCategorias = AdapterAmenidadesCategorias(arrayCategorias.toMutableList(), null, menuCategorias, context!!, (recyclerCategorias.width/3.5).toInt())
                recyclerCategorias.adapter = adapterCategorias
            }
        })

        /*   Adapter de las subcategorías   */

        val menuSubcategorias = object : ClickListenerMenu {
            // Subcategory clicks have no effect.
            override fun onClick(vista: View, position: Int) {

            }
        }
        adapterSubcategorias = AdapterAmenidadesSubcategorias(arraySubcategorias, null, menuSubcategorias, context!!)
        recyclerSubcategoria.adapter = adapterSubcategorias
    }

    /**
     * Groups the filtered places of the active plan by subcategory for the subcategory adapter.
     */
    fun actualizarAmenidades(){
        lugaresSeleccionados = emptyList()
        arraySubcategoriasTitulo = emptyList()
        arraySubcategorias.clear()
        Log.e("Categoría", categoriaSeleccionada)
        if (categoriaSeleccionada == ""){
            lugaresSeleccionados = lugaresEnPlano
        } else {
            lugaresSeleccionados = lugaresEnPlano.filter { it.categoria.nombre == categoriaSeleccionada }
        }
        Log.e("lugaresSeleccionados", "${lugaresSeleccionados.size}")
        var subcategoria = arrayListOf<String>()
        for (lugar in lugaresSeleccionados){
            subcategoria.add(lugar.subcategoria)
        }
        // distinct keeps first-appearance order; subcategories [A, B, A] give titles [A, B], then
        // groups A with two places and B with one.
        arraySubcategoriasTitulo = subcategoria.distinct()
        for (titulo in arraySubcategoriasTitulo){
            var item = arrayListOf<Amenidad>()
            for (lugar in lugaresSeleccionados){
                if (titulo == lugar.subcategoria){
                    item.add(lugar)
                    Log.e("LugarSC", lugar.nombre)
                }
            }
            Log.e("SUBCATEGORIA", titulo)
            arraySubcategorias.add(SubcategoriaAmenidad(titulo, item))
        }
        adapterSubcategorias?.notifyDataSetChanged()
    }


    /**
     * Does nothing when there are no plans; otherwise marks the active plan, loads its places and
     * shows its image.
     */
    fun configuraciónMapa(){
        if (!arrayPlanos.isEmpty()) {
            // mapaActivo is used directly as an index into arrayPlanos, so it must lie in 0 until
            // arrayPlanos.size.
            val plano = arrayPlanos[mapaActivo]
            // Only the active plan ends up with isSeleccionado true, which the plan adapter shows
            // after notifyDataSetChanged.
            for (plano in arrayPlanos) { plano.isSeleccionado = false }
            plano.isSeleccionado = true

            plano.lugares?.let {
                lugaresEnPlano = emptyList()
                lugaresEnPlano = it.values.toList().sortedBy { it.id }
            }
            plano.plano?.let { imagen ->  //imagen es del tipo ImagenRef
                imagen.idMedia?.let { idMedia -> //id de la imagen del mapa
                    val realm = Realm.getDefaultInstance()
                    // A MediaBD row with this id gives a local file path; otherwise readDataOK
                    // fetches the file and hands it to the callback, which draws the same plan.
                    realm.where(MediaBD::class.java).equalTo("id", idMedia).findFirst()?.let { mediaBD ->  //si ya está en realm
                        colocarImagen(File(mediaBD.path), plano)
                    } ?: run {
                        Log.e("existe", "_nononono")
                        utilerias.Utilerias().readDataOK(object : utilerias.MyCallback{
                            override fun onCallback(value: File) {
                                colocarImagen(value, plano)
                            }
                        }, idMedia, context!!)
                    }
                }
            }
        }
    }

    /**
     * imgPlano.post runs the drawing on the UI thread, also when reached from the download
     * callback, and crearPuntos reads imgPlano's size at that moment.
     */
    fun colocarImagen(file: File, plano: PlanoAmenidad){  //DIBUJA LOS PUNTOS DE LAS AMENIDADES SOBRE LA IMAGEN DEL MAPA
        imgPlano.post {
            Log.e("height", "" + imgPlano.width)

            val escalaImgMap = 1.0

            // Any failure here, such as an unreadable file or a bad colour or coordinate, is only
            // logged and the view keeps its previous image.
            try {
                var imagen = BitmapFactory.decodeStream(FileInputStream(file))

                val arrayAux = emptyList<Amenidad>()
                val array = arrayListOf<String>()
                val arrayIndices = arrayListOf<String>()
                val colores = arrayListOf<ColorPersonalizado>()

                // Repeats the category filter of actualizarAmenidades so the dots match the
                // subcategory list.
                var arrayFiltrado = if (categoriaSeleccionada == ""){
                    lugaresEnPlano
                } else
                    lugaresEnPlano.filter { it.categoria.nombre == categoriaSeleccionada }

                // The three lists stay index-aligned: entry i of each describes the same place.
                for (lugar in arrayFiltrado){
                    array.add(lugar.coordenadas)
                    // color!! means every category of a drawn place must carry a colour, or the
                    // whole drawing is abandoned.
                    colores.add(lugar.categoria.color!!)
                    arrayIndices.add(lugar.id)
                }

                var puntos = arrayListOf("462,384")
                // The dot bitmap is sized to imgPlano but overlaid unscaled at the image's
                // top-left, so coordinates are image pixels and dots beyond the image bounds are
                // clipped.
                val bitmapPuntos = crearPuntos(array, escalaImgMap, colores, arrayIndices)

                bitmapPuntos?.let {
                    imagen = overlay(imagen, bitmapPuntos)
                }
                imgPlano.setImageBitmap(imagen)
            } catch (e: Exception) {
                Log.e("error", "" + e)
            }
        }
    }

    /**
     * The result has bmp1's size and config; bmp2 is drawn at the origin without scaling, so any
     * part of it outside bmp1 is lost.
     */
    private fun overlay(bmp1: Bitmap, bmp2: Bitmap): Bitmap {
        val bmOverlay = Bitmap.createBitmap(bmp1.width, bmp1.height, bmp1.config)
        val canvas = Canvas(bmOverlay)
        canvas.drawBitmap(bmp1, Matrix(), null)
        canvas.drawBitmap(bmp2, Matrix(), null)
        return bmOverlay
    }

    fun crearPuntos(coordenada: ArrayList<String>, escalaImgMap: Double, colores: ArrayList<ColorPersonalizado>, ids: ArrayList<String>) : Bitmap{
        val widthImg = imgPlano.width
        val heightImg = imgPlano.height
        // A view with zero width or height makes createBitmap throw, which colocarImagen catches.
        val bmp = Bitmap.createBitmap(widthImg, heightImg, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        val paint = Paint()
        paint.alpha = 40
        paint.strokeWidth = 10f
        // toggle is not reset per place: each "x,y" pair flips it twice, keeping later places
        // aligned, but a value count that is not two shifts every following place.
        var toggle = true

        for (index in 0..coordenada.size-1){

            paint.color = Color.parseColor(colores[index].hexColor)

            var x: Float? = null
            var y: Float? = null
            // "462,384" splits to x 462 and y 384; a trailing comma adds an empty piece that
            // dropLastWhile removes, while a lone value leaves y null and y!! throws.
            var aux = coordenada[index].split(("\\,").toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (value in aux) {
                val final = value.toFloat() * escalaImgMap
                if (toggle) x = final.toFloat() else y = final.toFloat()
                toggle = !toggle
            }
            // A 25 px circle in the category colour, then the place id in white, centred
            // horizontally on x with its baseline at y.
            canvas.drawCircle(x!!, y!!, 25f, paint)
            paint.color = Color.WHITE
            paint.textSize = 27f
            paint.textAlign = Paint.Align.CENTER
            canvas.drawText(ids[index], x, y, paint)
        }
        return bmp
    }


    /* INTERFAZ DE TOQUES SOBRE EL MAPEO DEL PLANO */
    override fun mapeoTouch(index: Int) {
            // Touches on the plan mapping are only logged.
            Log.e("Posición en mapeo", "$index")
    }

}
