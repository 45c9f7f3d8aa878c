package secciones

import android.annotation.SuppressLint
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.viewpagerindicator.CirclePageIndicator

import elvovo.Desarrollos

import java.io.File
import java.util.Locale

import menu_principal.FragmentDesarrollo

import modelo.ClusterDetalle
import modelo.ClusterResumen
import modelo.ColorStatus
import modelo.GaleriaImagenes
import modelo.ImagenRef
import modelo.Mapping
import modelo.NivelTipoMapeo
import modelo.Prototipo
import modelo.UnidadCotizar
import modelo.UnidadDetalle
import modelo.UnidadEstacionamientoDetalle
import modelo.Vista

import mx.valrofen.R
import secciones.comparador.DepartamentoSeleccionado
import secciones.disponibilidad.AdapterPrototipo
import secciones.disponibilidad.FuncionesDisponibilidad
import secciones.disponibilidad.FuncionesPlanoNivel
import secciones.disponibilidad.VistaMapaEvent
import secciones.prototipos.FuncionesPrototipo
import utilerias.Utilerias

class DisponibilidadID : FragmentDesarrollo(), VistaMapaEvent, DepartamentoSeleccionado {

    lateinit var lblDisponibilidad : TextView
    lateinit var lblPrecioDpto : TextView
    lateinit var lblDepartamento :TextView
    lateinit var lblNombreProto : TextView
    lateinit var lblAreaInterior : TextView
    lateinit var checkBoxComparar : CheckBox
    lateinit var btnOpcionales : Button
    lateinit var btnCotizar : Button
    lateinit var btnPlanoNivel : Button
    lateinit var btnEstacionamiento : Button
    lateinit var layoutInfoStatus : LinearLayout
    lateinit var layoutInfoDpto : LinearLayout
    lateinit var indicator: CirclePageIndicator
    lateinit var lblCaracteristicas : TextView
    lateinit var relativeDatosDpto : RelativeLayout
    lateinit var arrayCoordenadas : ArrayList<Mapping>
    lateinit var arrayCluster : ArrayList<ClusterResumen>
    lateinit var arrVistas: ArrayList<Vista>
    private var touchNivel = false
    private var clusterSeleccionado = 0
    private var positionUnidad = 0
    lateinit var arrPrototipo: ArrayList<GaleriaImagenes>
    private var unidadSeleccionada : UnidadDetalle? = null
    private var prototipoSeleccionadoUnidad : Prototipo? = null
    var tp: NivelTipoMapeo? = null
    private var rutaPlanoNivel : String? = null
    private var coordenadasUnidad : String? = null
    private var imagenNivel : ImagenRef? = null
    private var scrollView: ScrollView? = null
    companion object {
        /**
         * Held in the companion, so every instance of this fragment shares the same pager and unit
         * list; each call below replaces the pager adapter for all of them.
         */
        private lateinit var mPager: ViewPager //companion sirve para utilizar una variable de forma static
        private var listaUnidades: ArrayList<UnidadCotizar> = ArrayList()
        lateinit var clusterDetalleSeleccionado: ClusterDetalle
    }
    private var includePlanoNivel: LinearLayout? = null
    private var linearPagePrototipos: LinearLayout? = null

    private var izquierda : Vista? = null
    private var arriba : Vista? = null
    private var derecha : Vista? = null
    private var abajo : Vista? = null

    private var fachadaSeleccionada1 = 0
    private var imagenFachada = File("")
    private var unidadesAmostrar2: Map<String, UnidadDetalle> = mutableMapOf()
    private var galeriaMiniID = ""
    private var idUnidadFiltro = ""
    private var idNivel: String? = null
    var unidades :  Map<String, UnidadDetalle>? = null
    private var unidadID = ""
    var nivel: modelo.Nivel? = null
    private var arrayEstacionamiento = ArrayList<UnidadEstacionamientoDetalle>()
    private var idsEstacionamientos = ""
    private var desdeComparador = false
    private var mapStatus: Map<String, ColorStatus> = mutableMapOf()


    @SuppressLint("SetTextI18n")
    fun mostrarInfoDpto(index: Int, idDpto: String, desdeNivel: Boolean = false) {
        unidades = clusterDetalleSeleccionado.unidades
        if(desdeComparador) {
            if(desdeNivel) {
                relativeDatosDpto.visibility = View.VISIBLE
            } else {
                relativeDatosDpto.visibility = View.INVISIBLE
            }
        } else {
            relativeDatosDpto.visibility = View.VISIBLE
        }
        if (unidades != null) {
            layoutInfoStatus.visibility = View.GONE
            layoutInfoDpto.visibility = View.VISIBLE
            scrollView?.smoothScrollTo(0, layoutInfoDpto.top)
            // When idDpto is non-empty it wins over index; otherwise index must be a valid
            // position in arrayCoordenadas or this throws.
            unidadSeleccionada = if (idDpto.isNotEmpty()) {
                unidades!![idDpto]
            } else {
                unidades!![arrayCoordenadas[index].idUnidad]
            }
            // Units are ordered by map key so positionUnidad matches the order used wherever the
            // units are listed by key; if no unit matches, positionUnidad keeps its previous
            // value.
            val sortedUnidades: List<Map.Entry<String, UnidadDetalle>> =
                unidades!!.entries.sortedWith(compareBy { it.key })
            var contador = 0
            if (idDpto.isNotEmpty()) {
                for ((k, v) in sortedUnidades) {
                    if (v.id == idDpto) {
                        positionUnidad = contador
                        break
                    }
                    contador += 1
                }
            } else {
                for ((k, v) in sortedUnidades) {
                    if (v.id == arrayCoordenadas[index].idUnidad) {
                        positionUnidad = contador
                        break
                    }
                    contador += 1
                }
            }
            if (unidadSeleccionada != null) {
                // listaUnidades is shared and only ever appended to here, so selecting the same
                // unit twice adds it twice.
                listaUnidades.add(
                    UnidadCotizar(
                        unidadSeleccionada!!,
                        arrayCluster[clusterSeleccionado].nombre,
                        nivel
                    )
                )
                val prototipos : Map<String, Prototipo>? = clusterDetalleSeleccionado.prototipos
                unidadID = unidadSeleccionada!!.id

                if(Desarrollos.corporativo != null) {
                    if (Desarrollos.corporativo!!.divisas != null) {
                        if (Desarrollos.corporativo!!.divisas!![desarrollo!!.divisa] != null) {
                        }
                    }
                }
                // Set before the status check below, which may overwrite it with "-" when the
                // status hides the price.
                lblPrecioDpto.text =
                    Utilerias().obtenerDivisa(unidadSeleccionada!!.divisa, unidadSeleccionada!!.precio, desarrollo.divisa)
                FuncionesDisponibilidad().buscarUnidadShared(
                    unidadSeleccionada!!.id,
                    activity!!, checkBoxComparar
                )

                //PARA LOS ESTACIONAMIENTOS
                var tieneEstacionamientos = false
                // The parking button is left untouched when the cluster has no parking map, so it
                // keeps whatever visibility the previous selection gave it.
                val mapEstacionamiento = clusterDetalleSeleccionado.unidadesEstacionamiento
                if (mapEstacionamiento != null) {
                    // Reset before collecting so parking from an earlier unit does not carry over.
                    // idsEstacionamientos ends with a trailing comma, e.g. keys "e1" and "e2" give
                    // "e1,e2,".
                    arrayEstacionamiento = arrayListOf()
                    idsEstacionamientos = ""
                    for ((k, v) in mapEstacionamiento) {
                        // v is asserted non-null, so a null entry in the parking map throws here.
                        if ((unidadSeleccionada!!.id) == v!!.idUnidadRelacionada) {
                            tieneEstacionamientos = true
                            arrayEstacionamiento.add(v)
                            idsEstacionamientos = "$idsEstacionamientos$k,"
                        }
                    }
                    if (tieneEstacionamientos) {
                        btnEstacionamiento.visibility = View.VISIBLE
                    } else {
                        btnEstacionamiento.visibility = View.GONE
                    }
                }
                //FIN DE ESTACIONAMIENTOS
                //PROCESAR LOS DATOS DE LA UNIDAD SELECCIONADA
                val unidadesAmostrar = arrayListOf<UnidadDetalle>()
                if (prototipos != null) {
                    prototipoSeleccionadoUnidad = prototipos[unidadSeleccionada!!.idPrototipo] //prototipo seleccionado
                    val niveles = clusterDetalleSeleccionado.niveles

                    if (niveles != null) {
                        // nivel is a property, so a unit whose level is missing replaces the
                        // previous level with null, which is also what the quote entry added above
                        // captured.
                        nivel = niveles[unidadSeleccionada!!.idNivel] //nivel extraido del dpto seleccionado
                        arrVistas = ArrayList()

                        if(nivel != null) { //PLANO NIVEL
                            val nivelTipoMapeo = clusterDetalleSeleccionado.nivelesTipoMapeo
                            if (nivelTipoMapeo != null) {
                                val imagenesMapa : NivelTipoMapeo?
                                if (nivel!!.tipoMapeo != null) {
                                    imagenesMapa = nivelTipoMapeo[nivel!!.tipoMapeo!!]
                                    val mapeos = imagenesMapa?.mapeos
                                    if (mapeos != null) {
                                        coordenadasUnidad = mapeos[unidadSeleccionada?.mapeoNivel]
                                        val mapeolist = arrayListOf<String>()
                                        val nuevoMapeo = mutableListOf<Mapping>()
                                        if(desarrollo.configVistaNivel?.mostrarVistaNivel != null){
                                            if(desarrollo.configVistaNivel?.mostrarVistaNivel!!){
                                                // When the level was touched on the plan, the plan
                                                // and facade are not redrawn; only the views and
                                                // prototype data below are refreshed.
                                                if(!touchNivel) {
                                                    linearPagePrototipos?.visibility = View.GONE
                                                    indicator.visibility = View.GONE
                                                    // Collects every unit of the cluster on the same
                                                    // level as the selected one, whether or not it is
                                                    // mapped; only mapped units get a Mapping.
                                                    for ((k, v) in unidades!!) {
                                                        if ((v.idNivel == unidadSeleccionada!!.idNivel)) {
                                                            unidadesAmostrar.add(v)
                                                        }
                                                    }
                                                    for (i in 0..(unidadesAmostrar.size.minus(1))) {
                                                        if (unidadesAmostrar[i].mapeoNivel != null) {
                                                            // A unit whose mapping key is absent from the
                                                            // level's mapeos gets "0" as its coordinates instead
                                                            // of being skipped.
                                                            mapeolist.add(
                                                                mapeos[unidadesAmostrar[i].mapeoNivel]
                                                                    ?: "0"
                                                            )
                                                            nuevoMapeo.add(
                                                                Mapping(
                                                                    mapeos[unidadesAmostrar[i].mapeoNivel]
                                                                        ?: "0",
                                                                    unidadesAmostrar[i].id,
                                                                    unidadesAmostrar[i].statusDisplay,
                                                                    unidadesAmostrar[i].idNivel!!
                                                                )
                                                            )
                                                        }
                                                    }
                                                    // Same lookup as imagenesMapa above, repeated into
                                                    // tp so the plan is drawn with the level's own
                                                    // image.
                                                    tp = nivelTipoMapeo[nivel!!.tipoMapeo]
                                                    if (tp != null) {
                                                        imagenNivel = tp!!.imagenRef
                                                        if (includePlanoNivel != null) {
                                                            FuncionesPlanoNivel().mostrarPlano(
                                                                includePlanoNivel!!,
                                                                tp!!, context!!,
                                                                unidadesAmostrar, nuevoMapeo,
                                                                unidadSeleccionada!!, desdeComparador, activity!!
                                                            )
                                                        } else {
                                                            Log.e("nonivel", "No Hay Nivel")
                                                        }
                                                    } else {
                                                        Log.e("nonivel", "No Hay Nivel")
                                                    }

                                                    idNivel = unidadSeleccionada!!.idNivel
                                                    idUnidadFiltro = unidadSeleccionada!!.id
                                                    // Always called with zero coordinates and the stored
                                                    // facade index and unit map, not with the units
                                                    // gathered above.
                                                    colocarFachada(
                                                        imagenFachada,
                                                        0.0,
                                                        0.0,
                                                        fachadaSeleccionada1,
                                                        unidadesAmostrar2
                                                    )
                                                }
                                            } else {
                                                linearPagePrototipos?.visibility = View.VISIBLE
                                            }
                                        } else {
                                            linearPagePrototipos?.visibility = View.VISIBLE
                                        }
                                    }
                                }
                            }
                            // The four sides are only overwritten when the level defines views;
                            // otherwise the previous unit's views stay in place.
                            val vistas = nivel!!.vistas
                            if (vistas != null) {
                                abajo = vistas["abajo"]
                                izquierda = vistas["izquierda"]
                                arriba = vistas["arriba"]
                                derecha = vistas["derecha"]
                            }
                        } //FIN PLANO DE NIVEL

                    }//fin if nivel
                    if (prototipoSeleccionadoUnidad != null) { //SI EXISTE EL PROTOTIPO SELECCIONADO ASOCIADO A LA UNIDAD
                        val idProto=prototipoSeleccionadoUnidad!!.id
                        val opc = desarrollo!!.opcionales
                        var arrayPrototiposOpcionales= false
                        if(opc!=null) {
                            // Scans every optional so any single match with this prototype enables
                            // the button.
                            for ((k, v) in opc) {
                                if (v.idPrototipo == idProto) {
                                    arrayPrototiposOpcionales = true
                                }
                            }
                            // The button is only changed when the cluster enables optionals; the
                            // status block further down may still override it.
                            if(clusterDetalleSeleccionado.opcionalesActivados) {
                                if (arrayPrototiposOpcionales) {
                                    btnOpcionales.visibility = View.VISIBLE
                                } else {
                                    btnOpcionales.visibility = View.GONE
                                }
                            }
                        }
                        val caracteristica = prototipoSeleccionadoUnidad!!.caracteristicas
                        if (caracteristica != null) {
                            galeriaMiniID = caracteristica.idGaleriaMini
                            lblCaracteristicas.text = caracteristica.fullName2
                        }
                        arrPrototipo = ArrayList()
                        val galeriaImegenes = prototipoSeleccionadoUnidad!!.imagenes
                        if (galeriaImegenes != null) {
                            val itemsImagenes = galeriaImegenes.items
                            if (itemsImagenes != null) {
                                // Images are added in key order, which sets the page order in the
                                // pager.
                                val itemsImagenesSorted = itemsImagenes.entries.sortedWith(compareBy { it.key })
                                for ((k, z) in itemsImagenesSorted!!) {
                                    arrPrototipo.add(GaleriaImagenes(z))
                                    // Matched by exact title text; if several images share it, the
                                    // last one in key order wins. Its imagenRef must be non-null.
                                    if (z.titulo.equals("Ubicación en Planta")) {
                                        rutaPlanoNivel = z.imagenRef!!.idMedia
                                    }
                                }
                            }
                         }

                        FuncionesPrototipo().nombresDisponibilidad(
                            prototipoSeleccionadoUnidad, unidadSeleccionada,
                            lblNombreProto, lblDepartamento, context
                        )
                        // The adapter is rebuilt for every selection, and the indicator must be
                        // rebound to the pager afterwards.
                        mPager.adapter = AdapterPrototipo(
                            context!!,
                            arrPrototipo,
                            prototipoSeleccionadoUnidad!!
                        )

                        indicator.setViewPager(mPager)
                        val metrajes = prototipoSeleccionadoUnidad!!.metrajes
                        if (metrajes != null) {
                            lblAreaInterior.text = metrajes.metrajesFull
                            val key = metrajes.metrajesFull.indexOf("\u00b2")
                        } else
                            Log.e("wawa", ":O")

                    } else // NO EXISTE EL PROTOTIPO SELECCIONADO ASOCIADO A LA UNIDAD
                        Log.e("wawa", ":O")

                }
                // Only ever hidden here; a unit with a level does not make the button visible
                // again.
                if (unidadSeleccionada!!.idNivel == null) {
                    btnPlanoNivel.visibility = View.GONE
                }

                // A configured status controls the label, colour, quote button, price visibility
                // and optionals; without one, the raw status text is shown in upper case.
                val mapStatuses = mapStatus[unidadSeleccionada!!.status]
                if (mapStatuses != null) {
                    lblDisponibilidad.text = mapStatuses.disponibilidad
                    // The colour must be a string Color.parseColor accepts, such as "#RRGGBB";
                    // anything else throws IllegalArgumentException.
                    lblDisponibilidad.setTextColor(Color.parseColor(mapStatuses.color!!.hexColor))
                    if (!mapStatuses.esCotizable) {
                        btnCotizar.visibility = View.GONE
                    } else {
                        btnCotizar.visibility = View.VISIBLE
                    }
                    if (!mapStatuses.esPrecioVisible) {
                        lblPrecioDpto.text = "-"
                    }
                    // A status with no optionals setting hides the button, overriding the
                    // cluster-level decision above.
                    if (mapStatuses.opcionalesActivados != null) {
                        if (!mapStatuses.opcionalesActivados!!) {
                            btnOpcionales.visibility = View.GONE
                        } else {
                            btnOpcionales.visibility = View.VISIBLE
                        }
                    } else {
                        btnOpcionales.visibility = View.GONE
                    }
                } else {
                    // Status must be non-null on this path. Statuses other than the three below
                    // keep the label's current text colour.
                    lblDisponibilidad.text = unidadSeleccionada!!.status!!.uppercase(Locale.getDefault())
                    // Compared ignoring case, so "disponible" and "Disponible" both show green.
                    if (unidadSeleccionada!!.status.equals("DISPONIBLE", ignoreCase = true)) {
                        lblDisponibilidad.setTextColor(
                            ContextCompat.getColor(
                                context!!,
                                R.color.verde
                            )
                        )
                    } else if (unidadSeleccionada!!.status.equals("FIRMADO", ignoreCase = true)) {
                        lblDisponibilidad.setTextColor(
                            ContextCompat.getColor(
                                context!!,
                                R.color.rojo
                            )
                        )
                    } else if (unidadSeleccionada!!.status.equals("APARTADO", ignoreCase = true)) {
                        lblDisponibilidad.setTextColor(
                            ContextCompat.getColor(
                                context!!,
                                R.color.amarillo
                            )
                        )
                    }
                }


            }
        }
    }
}
