package secciones.disponibilidad

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.util.Log
import android.widget.CheckBox

import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.gson.Gson

import modelo.CategoriaPrototipo
import modelo.ClusterDetalle
import modelo.DptoComparar
import modelo.Fachada
import modelo.Prototipo
import modelo.UnidadDetalle

import secciones.disponibilidad.slides.SlidePrototipo
import secciones.disponibilidad.slides.SlidePrototipoCategoria

import utilerias.MyCallbackClusterDetalle
import utilerias.Utilerias

class FuncionesDisponibilidad {
    /**
     * Reads a Gson-encoded DptoComparar array stored under "arrayIdDptos" in the
     * "DepartamentosComparar" preferences. If nothing is stored, the checkbox is left as it was.
     * Otherwise it is cleared and then checked only when some entry's id equals the given id.
     */
    fun buscarUnidadShared(id: String, activity: FragmentActivity, checkBoxComparar: CheckBox) {
        val sharedDpto = activity.getSharedPreferences("DepartamentosComparar", Context.MODE_PRIVATE)
        val gson = Gson()
        val jsonMap = sharedDpto.getString("arrayIdDptos", null)
        var arrayIdDepartamentos: MutableList<DptoComparar> = mutableListOf()
        if (jsonMap != null) {
            val obtenerArray = gson.fromJson(jsonMap, Array<DptoComparar>::class.java)
            arrayIdDepartamentos = obtenerArray.toMutableList()

            checkBoxComparar.isChecked = false

            // When the saved array is empty, the range 0..-1 is empty, so the box stays unchecked.
            // The scan stops at the first match.
            for (h in 0..arrayIdDepartamentos.size - 1) {
                if (arrayIdDepartamentos[h].id == id) {
                    checkBoxComparar.isChecked = true
                    break
                }
            }

        }

    }

    var corporativo = ""
    /**
     * The snapshot listener stays active after the first result, so callBack can run again on
     * every later change to the document. The registration is not kept, so this class never
     * removes the listener.
     */
    fun consultaCluster(idDesarrollo: String, idCluster: String, callBack: MyCallbackClusterDetalle, context: Context) {

        var clusterDetalleSeleccionado: ClusterDetalle? = null
        val db: FirebaseFirestore = FirebaseFirestore.getInstance()
        Log.e("consultaCluster", Utilerias().obtenerCorporativo(context).toString())
        Log.e("consultaCluster", idDesarrollo)
        // Document path: Corporativos/{corporate id from
        // Utilerias}/Desarrollos/{idDesarrollo}/Clusters/{idCluster}.
        db.collection("Corporativos").document(Utilerias().obtenerCorporativo(context)).collection("Desarrollos")
            .document(idDesarrollo).collection("Clusters").document(idCluster)
            .addSnapshotListener(object : EventListener<DocumentSnapshot> {
                override fun onEvent(snapshot1: DocumentSnapshot?, e: FirebaseFirestoreException?) {
                    // A Firestore error ends the event silently and the callback is not called.
                    if (e != null) {
                        return
                    }
                    if (snapshot1 == null) {
                        throw NullPointerException()
                    }
                    // A snapshot for a missing document has null data, so it only logs and the
                    // callback is skipped.
                    if (snapshot1.data != null) {
                        clusterDetalleSeleccionado = snapshot1!!.toObject(ClusterDetalle::class.java)
                        Log.e("clusterDetalle", clusterDetalleSeleccionado!!.nombre.toString() + "")
                        callBack.onCallback(clusterDetalleSeleccionado!!)
                    } else {
                        Log.e("Null", "consultacluster")
                    }
                }
            })

    }

    /**
     * Holds the sorted result of the last colocarPrototipoComboCategoria call that found
     * categoriasPrototipos. It is returned as is when that map is null.
     */
    var arrayCategoriasSinRepetirOrdenados1: List<CategoriaPrototipo> = ArrayList()
    private var arrayCategoriasSinRepetir = ArrayList<CategoriaPrototipo>()
    var arrayProtoCombo = ArrayList<Prototipo>()

    fun colocarPrototiposCombo(
        unidades: Map<String, UnidadDetalle>?,
        arrayFachadas: ArrayList<Fachada>,
        fachadaSeleccionada1: Int,
        prototipos: Map<String, Prototipo>?,
        pagerProto: ViewPager,
        activity: FragmentActivity,
        fondoCombos: String?,
        fontBold: Typeface?
    ): ArrayList<Prototipo> {
        val arrayProtoCombo2 = ArrayList<String>()
        val arrayProtoCombo3 = ArrayList<String>()
        // fachadaSeleccionada1 must be a valid index into arrayFachadas. If mapeos has entries and
        // unidades is null, the unidades!! on the next lines throws.
        val mapeos = arrayFachadas[fachadaSeleccionada1].mapeos
        if (mapeos != null) {
            for ((key, value) in mapeos) {
                val idUnidad = value.idUnidad
                val uDetalle = unidades!![idUnidad]
                if (uDetalle != null) {
                    val idPrototipo = uDetalle.idPrototipo
                    arrayProtoCombo2.add(idPrototipo)
                }
            }
        }
        // Deduplicating through a HashSet loses the original order. For example, three units with
        // prototypes p1, p2, p1 give two ids in hash order, which is why the later sort by orden
        // is needed.
        val noRepeat1 = HashSet(arrayProtoCombo2)
        arrayProtoCombo2.clear()
        arrayProtoCombo2.addAll(noRepeat1)

        val protoSelect: ArrayList<Prototipo> = ArrayList()
        val proto = Prototipo()
        proto.nombre = "Todos"
        protoSelect.add(0, proto)
        for (i in 0..arrayProtoCombo2.size - 1) {
            val idProto = arrayProtoCombo2[i]
            val pDetalle = prototipos?.get(idProto)

            if (pDetalle != null) {
                protoSelect.add(pDetalle)
            }
        }

        val arrayCategoriasSinRepetirOrdenados2 =
            protoSelect.sortedWith(compareBy({ it -> it.orden }, { it.orden }))
        Log.e("protos", arrayCategoriasSinRepetirOrdenados2.size.toString() + "")
        for (k in 0..arrayCategoriasSinRepetirOrdenados2.size - 1) {
            Log.e("protos", "lalala")
            Log.e("protos", arrayCategoriasSinRepetirOrdenados2[k].id + "    " + arrayCategoriasSinRepetirOrdenados2[k].nombre)
        }

        pagerProto.adapter = SlidePrototipo(activity, arrayCategoriasSinRepetirOrdenados2, fondoCombos, fontBold)

        return protoSelect

    }

    /**
     * Returns the live list, so a caller sees any later additions made by
     * colocarPrototipoComboCategoria.
     */
    fun getArrayCategoriasSinRepetir(): ArrayList<CategoriaPrototipo> {
        return arrayCategoriasSinRepetir
    }

    /**
     * Replaces the list reference, so later category calls add to the caller's own list.
     */
    fun setArrayCategoriasSinRepetir(arrayCategoriasSinRepetir: ArrayList<CategoriaPrototipo>) {
        this.arrayCategoriasSinRepetir = arrayCategoriasSinRepetir
    }

    fun colocarPrototipoComboCategoria(
        clusterDetalleSeleccionado: ClusterDetalle, arrayFachadas: ArrayList<Fachada>,
        fachadaSeleccionada1: Int, pagerProto: ViewPager, activity: Activity,
        fondoCombos: String?, fontBold: Typeface?
    ): List<CategoriaPrototipo> {

        // config!! throws when the cluster has no config.
        val categoriasPrototipos = clusterDetalleSeleccionado.config!!.categoriasPrototipos

        if (categoriasPrototipos != null) {

            val arrayProtoCombo2 = ArrayList<String>()

            val unidades = clusterDetalleSeleccionado.unidades
            val mapeos1 = arrayFachadas[fachadaSeleccionada1].mapeos
            if (mapeos1 != null) {
                for ((key, value) in mapeos1) {
                    val idUnidad1 = value.idUnidad
                    val uDetalle1 = unidades!![idUnidad1]
                    if (uDetalle1 != null) {
                        val idPrototipo2 = uDetalle1.idPrototipo
                        arrayProtoCombo2.add(idPrototipo2)
                    }
                }
            }

            val noRepeat1 = HashSet(arrayProtoCombo2)
            arrayProtoCombo2.clear()
            arrayProtoCombo2.addAll(noRepeat1)

            // This replaces the public arrayProtoCombo on every call, unlike the category list,
            // which keeps growing.
            arrayProtoCombo = ArrayList()
            val proto = Prototipo()
            proto.nombre = "Todos"
            arrayProtoCombo.add(0, proto)
            for (i in 0..arrayProtoCombo2.size - 1) {
                val idProto = arrayProtoCombo2[i]
                val pDetalle = clusterDetalleSeleccionado.prototipos?.get(idProto)

                if (pDetalle != null) {
                    arrayProtoCombo.add(pDetalle)
                }
            }

            val categoriasSinOrden2 = ArrayList<String>()

            // Entries whose idCategoria is null add no category.
            for (i in 0..arrayProtoCombo.size - 1) {
                val categia = arrayProtoCombo[i].idCategoria
                if (categia != null) {
                    categoriasSinOrden2.add(categia)
                }
            }
            val noRepeatCategoria = HashSet(categoriasSinOrden2)
            categoriasSinOrden2.clear()
            categoriasSinOrden2.addAll(noRepeatCategoria)


            // A category id is kept only if it exists in categoriasPrototipos and is activo.
            // Inactive or unknown categories vanish from the combo.
            for (k in 0..categoriasSinOrden2.size - 1) {
                val infoCATE = categoriasPrototipos[categoriasSinOrden2[k]]
                if (infoCATE != null) {
                    if (infoCATE.activo) {
                        arrayCategoriasSinRepetir.add(infoCATE)
                    }

                }
            }

            val proto1 = CategoriaPrototipo()
            proto1.nombre = "Todos"
            proto1.orden = 0
            arrayCategoriasSinRepetir.add(0, proto1)

            arrayCategoriasSinRepetirOrdenados1 =
                arrayCategoriasSinRepetir.sortedWith(compareBy({ it -> it.orden }, { it.orden }))
            val com1 = arrayCategoriasSinRepetirOrdenados1
            Log.e("protosCat", "maaaaaaaa")

            pagerProto.adapter = SlidePrototipoCategoria(activity, com1, fondoCombos, fontBold)

        }

        // If categoriasPrototipos is null, the list is empty unless an earlier call filled it.
        return arrayCategoriasSinRepetirOrdenados1
    }

    /**
     * This is a member function that happens to share the class name, not a constructor. Calling
     * it does nothing.
     */
    fun FuncionesDisponibilidad() {}

}
