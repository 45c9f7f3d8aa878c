package secciones

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import android.util.Log
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.LinearLayout
import io.realm.Realm
import menu_principal.FragmentDesarrollo
import modelo.CategoriaPrototipo
import modelo.ClusterDetalle
import modelo.Fachada
import modelo.Mapping
import modelo.MediaBD
import modelo.Prototipo
import modelo.UnidadDetalle
import secciones.comparador.DepartamentoSeleccionado
import secciones.disponibilidad.VistaMapaEvent
import secciones.disponibilidad.VistaMapaZoom
import utilerias.MyCallback
import utilerias.Utilerias
import utilerias.Variables
import java.io.File
import java.io.FileInputStream
import java.util.ArrayList

/**
* Muestra las unidades de un cluster sobre la imagen de su fachada:
* - Filtra las unidades por prototipo o por categoría de prototipo
* - Carga la imagen de la fachada desde la base local o la obtiene con Utilerias
* - Proyecta las coordenadas de cada unidad sobre la imagen en VistaMapaZoom
*/
class DisponibilidadID : FragmentDesarrollo(), VistaMapaEvent, DepartamentoSeleccionado {

    lateinit var include_filtro: LinearLayout
    lateinit var arrayFachadas: ArrayList<Fachada>
    lateinit var arrayCategoriasSinRepetirOrdenados1: List<CategoriaPrototipo>
    lateinit var arrCategoriaPrototipos: List<Prototipo>
    var imagenFachada = File("")


    var idNivel: String? = null
    var filtroXcategoria: Boolean = false
    var unidadesAmostrar2: MutableMap<String, UnidadDetalle> = mutableMapOf()

    lateinit var ll: LinearLayout
    lateinit var linearContainer: LinearLayout

    var screenHeigh = 0.0
    internal var escalaImgMap = 0.0
    lateinit var vmZoom: VistaMapaZoom


    companion object {
        lateinit var clusterDetalleSeleccionado: ClusterDetalle
    }

    lateinit var arrayCoordenadas: ArrayList<Mapping>

    fun obtenerFachada(position: Int) {
        val arrC = clusterDetalleSeleccionado as ClusterDetalle
        val arr1 = arrC.unidades
        var arrayLista = mutableMapOf<String,UnidadDetalle>()
        arrayListDepartamentos.clear()
        if (arr1 != null) {
            if (!filtroXcategoria) {
                // Filtra los departamentos por prototipo
                if (prototipoSeleccionado > 0) {
                    arr1.forEach { (key, unidadDetalle) ->
                        if (unidadDetalle.idPrototipo == arrCategoriaPrototipos[prototipoSeleccionado].id) {
                            arrayLista[key] = unidadDetalle
                        }
                    }
                } else {
                    // With no filter, the unit map itself is used, not a copy.
                    arrayLista = arr1 as MutableMap
                }
            } else {
                // Filtra los departamentos por la categoria del prototipo
                if (prototipoSeleccionado > 0) {
                    arr1.forEach { (key, unidadDetalle) ->
                        val prototipo = clusterDetalleSeleccionado.prototipos?.get(unidadDetalle.idPrototipo)
                        if (prototipo != null) {
                            // Units whose prototype is not found in the cluster are left out when
                            // filtering by category. Only this branch fills
                            // arrayListDepartamentos.
                            if (prototipo.idCategoria.equals(arrayCategoriasSinRepetirOrdenados1[prototipoSeleccionado].id, ignoreCase = false)) {
                                arrayLista[key] = unidadDetalle
                                arrayListDepartamentos.add(unidadDetalle)
                            }
                        }
                    }
                } else {
                    arrayLista = arr1 as MutableMap
                }
            }

            // Guarda las unidades filtradas
            unidadesAmostrar2 = arrayLista

            // Valida si ya tiene la fachada guardada
            val rlmMediaBD = Realm.getDefaultInstance().where(MediaBD::class.java).equalTo("id", this.arrayFachadas[position].imagenRef!!.idMedia!!).findFirst()
            if (rlmMediaBD != null) {
                if (File(rlmMediaBD.path).exists()) {
                    imagenFachada = File(rlmMediaBD.path)
                    // Drawing starts with x and y at 0.0, so no initial point is passed to the
                    // map.
                    colocarFachada(File(rlmMediaBD.path), 0.0, 0.0, position, arrayLista)
                } else {
                    Utilerias().readDataOK(object : MyCallback {
                        override fun onCallback(path: File) {
                            colocarFachada(path, 0.0, 0.0, position, arrayLista)
                        }
                    }, this.arrayFachadas[position].imagenRef?.idMedia!!, context!!)

                }
            } else {
                Utilerias().readDataOK(object : MyCallback {
                    override fun onCallback(path: File) {
                        imagenFachada = path
                        colocarFachada(path, 0.0, 0.0, position, arrayLista)
                    }
                }, this.arrayFachadas[position].imagenRef?.idMedia!!, context!!)

            }
        } else {
            Log.e("ahh_123","las unidades es null")
        }
    }

    fun colocarFachada(file: File, x: Double, y: Double, position: Int, unidades: MutableMap<String, UnidadDetalle>) {


        // Se verifica si la selección múltiple está habilitada por nivel;
        // en ese caso se envía el nivel actual a VistaMapaZoom.
        val seleccionMultiple: Boolean = desarrollo.configVistaNivel?.seleccionarTodosPorNivel ?: false


        this.arrayCoordenadas = ArrayList<Mapping>()
        val mapeosList = this.arrayFachadas[position].mapeos

        var multiplicadorX = 0.0
        var multiplicadorY = 0.0
        // The offset applies only when both X and Y are present. If either is missing, both stay
        // at 0.
        if (this.arrayFachadas[position].coordenadasOffsetX != null && this.arrayFachadas[position].coordenadasOffsetY != null) {
            multiplicadorX = this.arrayFachadas[position].coordenadasOffsetX!!
            multiplicadorY = this.arrayFachadas[position].coordenadasOffsetY!!
        }

        // Recorrer las coordenadas para proyectarlas sobre la imagen (agregar el offset si existe)


        if (mapeosList == null) {
            return
        }

        mapeosList.forEach { (s, mapeos) ->
            val coord = mapeos.coordenadas.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            var coordenadasString = ""
            for (i in 1..coord.size) {
                if (i % 2 == 0) {
                    // The offsets are truncated with toInt before adding, so a fractional offset
                    // such as 2.9 adds 2.
                    coordenadasString += ((coord[i - 1]).toInt() + multiplicadorY.toInt()).toString() + ","
                } else {
                    coordenadasString += ((coord[i - 1]).toInt() + multiplicadorX.toInt()).toString() + ","
                }
            }


            var idnivel = ""
            // Only mappings whose unit survived the prototype or category filter are drawn. Units
            // that were filtered out have no entry in the map and are skipped.
            val unidadDetalle = unidades.get(mapeos.idUnidad)
            if (unidadDetalle != null) {
                idnivel = unidadDetalle.idNivel ?: ""
                val statusDisplay = unidadDetalle.statusDisplay
                arrayCoordenadas.add(Mapping(coordenadasString, mapeos.idUnidad, statusDisplay, idnivel))
            }else{
                Log.e("aahh_waw","aaa")
            }
        }

        // Both branches subtract 285 from a base height, and only the base differs by orientation.
        // For example, on a screen 1415 tall in "H", the scale is 1415 / (1700 - 285) = 1.0. On
        // phones this value is overwritten a few lines below with screenHeigh / 1700.0.
        escalaImgMap = if (Variables.orientacion == "H") {
            screenHeigh / (1700.0 - 285.0)
        } else {
            screenHeigh / (1770.0 - 285.0)
        }

        // On tablets, ll and linearContainer are resized only in vertical orientation. Their width
        // is 0.515 of screenHeigh, so both containers share the same width.
        if (Utilerias().isTabletDevice(activity!!)) {
            // Tablets
            if (Variables.orientacion == "V") {
                var p = ll.layoutParams
                p.width = (screenHeigh * 0.515).toInt()
                ll.layoutParams = p

                p = linearContainer.layoutParams
                p.width = ll.layoutParams.width
                linearContainer.layoutParams = p
            }
        } else {
            // Celulares
            escalaImgMap = (screenHeigh / 1700.0)
            var p = ll.layoutParams
            try {
                val inputStream = FileInputStream(file)
                val bitmap = BitmapFactory.decodeStream(inputStream)
                val drawMap: Drawable = BitmapDrawable(bitmap)

                val wm = context!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val metrics = DisplayMetrics()
                wm.defaultDisplay.getMetrics(metrics)
                // On phones the container height follows the image: intrinsic height × scale ×
                // density. The filter panel gets the same height. For example, with an image 1700
                // tall, a scale of 0.5 and a density of 2.0, the height is 1700.
                p.height = (drawMap.intrinsicHeight * escalaImgMap * metrics.density).toInt()
                ll.layoutParams = p

                p = include_filtro.layoutParams
                p.height = (drawMap.intrinsicHeight * escalaImgMap * metrics.density).toInt()
                include_filtro.layoutParams = p
            } catch (ex: Exception) {

            }

        }

        // Quitar los otros mapas antes de agregar el nuevo
        ll.removeAllViews()
        vmZoom = VistaMapaZoom(context!!, this)
        vmZoom.escala = escalaImgMap
        ll.viewTreeObserver.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // The listener is removed on its first call because global layout fires
                        // repeatedly. Without this, the view would be rebuilt and re-added on
                        // every layout pass.
                        ll.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        try {
                            val inputStream = FileInputStream(file)
                            val bitmap = BitmapFactory.decodeStream(inputStream)
                            val drawMap: Drawable = BitmapDrawable(bitmap)

                            val wm = context!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                            val metrics = DisplayMetrics()
                            wm.defaultDisplay.getMetrics(metrics)

                            // The width of ll is only known after layout. That is why the
                            // centering offset is computed inside this callback and not earlier.
                            anchoFachada = ll.width
                            // This centers the scaled image horizontally. For example, with ll
                            // 1080 wide and an image 800 wide at scale 1.0 and density 1, the
                            // offset is 540 - 400 = 140. It is clamped to 0 when the image is
                            // wider than the container.
                            var offsetX = (ll.width) / 2 - (drawMap.intrinsicWidth * escalaImgMap * metrics.density).toInt() / 2
                            if (offsetX < 0) {
                                offsetX = 0
                            }

                            // The current level is passed only when selecting by level is enabled.
                            // Passing null keeps selection per unit.
                            if (seleccionMultiple) {
                                vmZoom.asignaCoordenadas(arrayCoordenadas, file.toString(), -1, x,
                                        y, idUnidadFiltro, offsetX, idNivel,mapStatus)
                            } else {
                                vmZoom.asignaCoordenadas(arrayCoordenadas, file.toString(), -1, x,
                                        y, idUnidadFiltro, offsetX, null,mapStatus)
                            }
                            // The unit filter is consumed once and cleared, so later redraws do
                            // not reapply it.
                            idUnidadFiltro = ""
                            ll.addView(vmZoom)
                        } catch (ex: Exception) {
                        }

                    } // end onGlobalLayout
                })
    }

    private var desdeListado = false
    private var touchNivel = false

    private var prototipoSeleccionado = 0
    var arrayListDepartamentos = ArrayList<UnidadDetalle>()


    override fun vistaMapaEvent(index: Int) {
        touchNivel = false
        desdeListado = false
        mostrarInfoDpto(index, "", false )
    }

    override fun departammentoSeleccionado(idDepartamento: String) {
        // The tapped unit is looked up among the mappings currently drawn. Units without a
        // mapping, or mappings without an id, are ignored.
        val evento = arrayCoordenadas.find {
            it.idUnidad == idDepartamento
        }
        if (evento?.id != null)
            mostrarInfoDpto(evento.id!!, idDepartamento, true )
    }
}
