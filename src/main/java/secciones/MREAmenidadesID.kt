/*
 * Shows a development's amenities next to a picture of one of its floor plans. The plans and
 * amenities are filtered, and the amenities linked to the selected plan (mapaActivo) are kept.
 * Those amenities fill a four-column grid, and the plans fill a horizontal strip. configurarMapa
 * finds the plan's image file, either through Realm or through Utilerias.readDataOK.
 * colocarFachada then builds a MapeoAmenidad view over that image once the container has been laid
 * out. Picking an amenity in the grid or on the map marks it as the only selected one and shows
 * its first gallery image. The grid handlers reuse vmZoom, arrayCoordenadas, fileString and
 * margenPlano, which only colocarFachada sets.
 */
package secciones

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.realm.Realm

import java.io.File
import java.io.FileInputStream

import menu_principal.ClickListenerMenu
import menu_principal.FragmentDesarrollo

import modelo.AmenidadMRE
import modelo.AmenidadPlano
import modelo.AmenidadesMRE
import modelo.DesarrolloDetalle
import modelo.Mapping
import modelo.MediaBD
import modelo.PlanosMRE

import mx.valrofen.R

import secciones.amenidades.AdapterMREAmenidadesLugar
import secciones.amenidades.AdapterMREAmenidadesPlano
import secciones.amenidades.MapeoAmenidad
import secciones.amenidades.MapeoAmenidadEvent

import utilerias.MyCallback
import utilerias.Utilerias

class MREAmenidadesID : FragmentDesarrollo(), MapeoAmenidadEvent {
    lateinit var recyclerLugares: RecyclerView
    lateinit var recyclerPlanos: RecyclerView
    lateinit var imgPlano: LinearLayout
    lateinit var imgAmenidad: ImageView
    var arrayPlanos: List<PlanosMRE> = listOf()
    var arrayAmenidadesTodas: List<AmenidadMRE> = listOf()
    var arrayAmenidadesPlanos: List<AmenidadMRE> = listOf()
    /**
     * Index into arrayPlanos of the plan that is shown. A plan click sets it, and actualizar sets
     * it back to 0 when the list becomes too short.
     */
    var mapaActivo = 0
    /**
     * Rebuilt by each colocarFachada call, with one Mapping for each amenity of the current plan.
     */
    lateinit var arrayCoordenadas: ArrayList<Mapping>
    internal var screenHeigh = 0.0
    /**
     * Set to 0.8 in colocarFachada. It is used both as the MapeoAmenidad scale and in the centring
     * margin.
     */
    internal var escalaImgMap: Double = 0.0
    lateinit var vmZoom: MapeoAmenidad
    /**
     * Left margin from the last layout pass, handed again to the map on each grid click.
     */
    var margenPlano: Int = 0
    /**
     * Path of the plan image that was decoded last, reused when an amenity is focused later.
     */
    lateinit var fileString: String
    var adapterPlanos: AdapterMREAmenidadesPlano? = null
    var adapterLugar: AdapterMREAmenidadesLugar? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_mreamenidades_id, container, false)
        recyclerPlanos = view.findViewById(R.id.mreamenidades_recyclerPlanos)
        recyclerLugares = view.findViewById(R.id.mreamenidades_recyclerLugares)
        imgPlano = view.findViewById(R.id.mreamenidades_imgPlano)
        imgAmenidad = view.findViewById(R.id.mreamenidades_imgAmenidad)

        Log.e("desarrollo", "" + desarrollo.amenidadesMRE?.listaAmenidades?.size)
        Log.e("planosMRE", "" + desarrollo.planosMRE?.size)
        actualizar(desarrollo.amenidadesMRE, desarrollo.planosMRE)
        // Loads the image of the plan at mapaActivo, so the map appears on first display.
        configurarMapa("")
        return view
    }

    /**
     * Recomputes the lists and adapters but does not call configurarMapa, so the plan image
     * already shown stays in place.
     */
    override fun actualizaDesarrollo(desarrolloDetalle: DesarrolloDetalle) {
        desarrollo = desarrolloDetalle
        actualizar(desarrollo.amenidadesMRE, desarrollo.planosMRE)
    }
    fun actualizar (amenidadMRE: AmenidadesMRE?, planosMRE: Map<String, PlanosMRE>?){
        // A null plan map leaves every list as it was. Amenities are refreshed only when the
        // plans, the amenity holder and its list are all non-null.
        if (planosMRE != null) {
            // Example: active plans with orden 3 and 1, plus one deleted plan, give the two plans
            // in the order 1, 3.
            arrayPlanos = planosMRE.values.filter { it.activo }.filter { !it.eliminado }.sortedBy { it.orden }
            // Example: if mapaActivo was 2 and only two plans remain, it goes back to the first
            // plan.
            if (mapaActivo >= arrayPlanos.size) mapaActivo = 0
            if (amenidadMRE != null) {
                val amenidadMRE1 = amenidadMRE.listaAmenidades
                if (amenidadMRE1 != null) {
                    arrayAmenidadesTodas = amenidadMRE1.values.filter { !it.eliminado }
                    actualizarAmenidades()
                    llenarRecyclers()
                }
            }
        }
    }
    fun actualizarAmenidades(){
        arrayAmenidadesPlanos = listOf()
        // If arrayPlanos is empty no plan is used and the amenity list stays empty.
        // actualizar resets mapaActivo when arrayPlanos gets shorter.
        val mreamenidadMRE = arrayPlanos.getOrNull(mapaActivo)
        // Amenities are kept in the order of arrayAmenidadesTodas, not in the plan's order. Each
        // amenity is added at most once, because the inner loop stops at the first match.
        val amenidadesPlano = arrayListOf<AmenidadMRE>()
        // A plan without lugares gives an empty amenity list.
        mreamenidadMRE?.lugares?.apply {
            val arrayMapping = arrayListOf<AmenidadPlano>()
            arrayMapping.addAll(values)
            for (amenidad in arrayAmenidadesTodas){
                for (amenidadPlano in arrayMapping){
                    if (amenidad.id == amenidadPlano.idAmenidad){
                        // Writes onto the shared AmenidadMRE objects, so the coordinates of the
                        // plan selected last stay on them. A null value becomes an empty string.
                        amenidad.coordenadas = amenidadPlano.coordenadas ?: ""
                        amenidadesPlano.add(amenidad)
                        break
                    }
                }
            }
        }
        arrayAmenidadesPlanos = amenidadesPlano
        // Grid click: clears the selection on every amenity and selects the tapped one. It shows
        // the first image of its gallery, if there is one, and asks the map to act on that
        // amenity's id.
        adapterLugar = AdapterMREAmenidadesLugar(arrayAmenidadesPlanos, object : ClickListenerMenu{
            override fun onClick(vista: View, position: Int) {
                val amenidadMRE = arrayAmenidadesPlanos.get(position)
                for (amenidad in arrayAmenidadesPlanos){
                    amenidad.isSeleccionado = false
                }
                amenidadMRE.isSeleccionado = true
                // The gallery's map values are copied into a list, and only the element at index 0
                // is displayed.
                amenidadMRE.galeria?.items?.values?.toTypedArray()?.toCollection(ArrayList())?.apply {
                    if (isNotEmpty()){
                        Utilerias().colocarImagen(get(0).imagenRef, imgAmenidad, context!!)
                    }
                }
                vmZoom.asignaCoordenadas(arrayCoordenadas, fileString, -1, 0.0,0.0, amenidadMRE.id, margenPlano)
                adapterLugar!!.notifyDataSetChanged()
            }
        },context!!)
        recyclerLugares.adapter = adapterLugar
    }
    fun llenarRecyclers(){
        // Four amenities per row, with the plan thumbnails scrolling horizontally.
        recyclerLugares.layoutManager = GridLayoutManager(context, 4)
        recyclerPlanos.layoutManager = LinearLayoutManager(activity!!, LinearLayoutManager.HORIZONTAL, false)
        Log.e("arrayPlanos",""+arrayPlanos.count())
        adapterPlanos = AdapterMREAmenidadesPlano(arrayPlanos, object : ClickListenerMenu{
            override fun onClick(vista: View, position: Int) {
                // Switching plans rebuilds the amenity list and adapter, then reloads the plan
                // image, which also rebuilds the coordinates.
                mapaActivo = position
                actualizarAmenidades()
                configurarMapa("")
                adapterPlanos!!.notifyDataSetChanged()
            }
        }, context!!)
        recyclerPlanos.adapter = adapterPlanos
        // This replaces the adapter set in actualizarAmenidades. Both versions also move the
        // map to the selected amenity.
        adapterLugar = AdapterMREAmenidadesLugar(arrayAmenidadesPlanos, object : ClickListenerMenu{
            override fun onClick(vista: View, position: Int) {
                val amenidadMRE = arrayAmenidadesPlanos.get(position)
                for (amenidad in arrayAmenidadesPlanos){
                    amenidad.isSeleccionado = false
                }
                amenidadMRE.isSeleccionado = true
                amenidadMRE.galeria?.items?.values?.toTypedArray()?.toCollection(ArrayList())?.apply {
                    if (isNotEmpty()){
                        Utilerias().colocarImagen(get(0).imagenRef, imgAmenidad, context!!)
                    }
                }
                vmZoom.asignaCoordenadas(arrayCoordenadas, fileString, -1, 0.0,0.0, amenidadMRE.id, margenPlano)
                adapterLugar!!.notifyDataSetChanged()
            }
        },context!!)
        recyclerLugares.adapter = adapterLugar
    }
    fun configurarMapa(ameniaddPosicion: String) {
        Log.e("ID AMENIDAD",ameniaddPosicion)
        // With no plans, or an index out of range, nothing is drawn.
        if (mapaActivo !in arrayPlanos.indices) return
        // Looks up the media record by the plan's idMedia. If there is no record, or its file is
        // gone, readDataOK is asked for the file, and colocarFachada runs from the callback.
        val realmPlan = Realm.getDefaultInstance().where(MediaBD::class.java)
        val mediaBD1 = realmPlan.equalTo("id", arrayPlanos[mapaActivo].plano!!.idMedia!!)
        val mediaBD = mediaBD1.findFirst()
        if (mediaBD != null) {
            val file = File(mediaBD.path)
            if (file.exists()) {
                colocarFachada(file, 0.0, 0.0, ameniaddPosicion)
            } else {
                Utilerias().readDataOK(object : MyCallback {
                    override fun onCallback(pathFile: File) {
                        colocarFachada(pathFile, 0.0, 0.0, ameniaddPosicion)
                    }
                }, arrayPlanos[mapaActivo].plano!!.idMedia!!, context!!)
            }
        }else{
            Utilerias().readDataOK(object : MyCallback {
                override fun onCallback(pathFile: File) {
                    colocarFachada(pathFile, 0.0, 0.0, ameniaddPosicion)
                }
            }, arrayPlanos[mapaActivo].plano!!.idMedia!!, context!!)
        }
    }
    fun colocarFachada(pathFile: File, coorX: Double, coorY: Double, ameniaddPosicion: String) {
        Log.e("ID AMENIDAD 2",ameniaddPosicion)
        val wm = activity!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val displayMetrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(displayMetrics)
        screenHeigh = displayMetrics.heightPixels.toDouble()
        // Built from arrayAmenidadesPlanos, so it must run after actualizarAmenidades for the
        // current plan.
        arrayCoordenadas = arrayListOf<Mapping>()
        for (amenidad in arrayAmenidadesPlanos){
            arrayCoordenadas.add(Mapping(amenidad.coordenadas,amenidad.id,"Amenidad",""))
        }
        escalaImgMap = 0.8
        // The old map view is dropped, and a new MapeoAmenidad is created on each call with this
        // fragment as its event receiver.
        imgPlano.removeAllViews()
        vmZoom = MapeoAmenidad(context!!, this)
        vmZoom.escala = escalaImgMap
        // Waits for layout so that imgPlano.width is known. The listener removes itself, so the
        // body runs once for each call.
        imgPlano.viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                imgPlano.viewTreeObserver.removeOnGlobalLayoutListener(this)
                try {
                    //Aquí se decodifica el file a imagen
                    val bitmap = BitmapFactory.decodeStream(FileInputStream(pathFile))
                    val bmpDrawable: Drawable = BitmapDrawable(bitmap)
                    val wm = context!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                    val displayMetrics = DisplayMetrics()
                    wm.defaultDisplay.getMetrics(displayMetrics)
                    // Margen para centrar horizontalmente el plano escalado
                    var margen = ((imgPlano.width / 2) - ((((bmpDrawable.intrinsicWidth * escalaImgMap) * displayMetrics.density).toInt()) / 2)).toInt()
                    // An image wider than the container gets no margin instead of a negative one.
                    if (margen < 0){
                        margen = 0
                    }
                    Log.e("ID AMENIDAD 3",ameniaddPosicion)
                    fileString = pathFile.toString()
                    margenPlano = margen
                    vmZoom.asignaCoordenadas(arrayCoordenadas, fileString, -1, coorX,coorY, ameniaddPosicion, margenPlano)
                    imgPlano.addView(vmZoom)
                } catch (e: Exception) {
                    Log.e("Error", "" + e)
                }
            }
        })
    }

    /**
     * Receives an index from the map view, taken as a position in arrayAmenidadesPlanos. It
     * updates the selection and the gallery image the same way as a grid click, but does not call
     * asignaCoordenadas.
     */
    override fun mapeoAmenidadEvent(index: Int) {
        val amenidadMRE = arrayAmenidadesPlanos.get(index)
        for (amenidad in arrayAmenidadesPlanos){
            amenidad.isSeleccionado = false
        }
        amenidadMRE.isSeleccionado = true
        amenidadMRE.galeria?.items?.values?.toTypedArray()?.toCollection(ArrayList())?.apply {
            if (isNotEmpty()){
                Utilerias().colocarImagen(get(0).imagenRef, imgAmenidad, context!!)
            }
        }
        adapterLugar!!.notifyDataSetChanged()
        Log.e("click",""+index)
    }
}
