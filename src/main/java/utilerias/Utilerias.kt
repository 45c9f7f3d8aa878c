/*
 * Collects helpers shared across the app: JSON lists and single values in SharedPreferences, image
 * loading through a Realm cache filled from Firestore and Firebase Storage, Firestore listeners
 * for the current corporativo and the signed-in user, a CRM call, and price formatting. The image
 * loaders look up a MediaBD row whose id is the reference's idMedia. When it is missing, or for
 * some loaders its file is gone, they call readDataOK, which downloads the file, saves the row and
 * hands the File back through MyCallback. obtenerCorporativo provides the id that every Firestore
 * path is built from, so guardarCorporativo has to have stored one first.
 */
package utilerias

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.util.Log
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.storage.FirebaseStorage
import com.google.gson.Gson

import crm.RespuestaInfoUsuario

import elvovo.Desarrollos

import io.realm.Realm

import java.io.File
import java.text.DecimalFormat
import java.text.NumberFormat

import login.Login

import modelo.Colores
import modelo.ConfigCRM
import modelo.Corporativo
import modelo.DesarrolloResumen
import modelo.DptoComparar
import modelo.EsferaRef
import modelo.ImagenDescarga
import modelo.ImagenRef
import modelo.MaquetaRef
import modelo.MediaBD
import modelo.Usuario

import mx.valrofen.R

import remoto.WS

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Runs closure only when no argument is null, passing the values as a list in argument order;
 * ifLet("a", null) skips the closure, and with no arguments all() is true, so closure gets an
 * empty list.
 */
fun <T: Any> ifLet(vararg elements: T?, closure: (List<T>) -> Unit) {
    if (elements.all { it != null }) {
        closure(elements.filterNotNull())
    }
}

/**
 * Holds no fields; every method reads what it needs from preferences, Realm or Firestore, so the
 * new instances created throughout the class behave the same as this one.
 */
class Utilerias {

    /**
     * The infix and binds tighter than >=, so screenLayout is masked to its size bits before the
     * comparison; since the size constants ascend from small to xlarge, both large and xlarge
     * screens return true.
     */
    fun isTabletDevice(context: Context): Boolean {
        return context.resources.configuration.screenLayout and
                Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }


    /**
     * Returns the ids saved as a JSON array of strings under "arrayIdDesarrollos", or an empty
     * list when the key was never written; malformed JSON is not caught, so Gson's exception
     * reaches the caller.
     */
    fun cargarDesarrollosGuardados(activity: Activity): List<String> {

        val preferences: SharedPreferences =
            activity.getSharedPreferences("DesarrollosDescargados", Context.MODE_PRIVATE)
        val gson = Gson()
        val json = preferences.getString("arrayIdDesarrollos", null)

        return if (json != null) {
            val arrayIdDesarrollos: Array<String> = gson.fromJson(json, Array<String>::class.java)
            val lista = arrayIdDesarrollos.toList()

            for (i in 0..((lista.size) - 1)) {
                Log.e("desarrollosGuardados", "${lista[i]}")
            }
            lista
        } else {
            Log.e("esnul1", "achis ñeñe")
            arrayListOf()
        }
    }

    /**
     * Registers a snapshot listener and removes it once the Media document arrives, so each call
     * downloads the file, writes Realm, and invokes myCallback once.
     * The corporativo id comes from shared preferences; an empty one yields an invalid document
     * path, and the exception from that is caught and logged below.
     */
    fun readDataOK(myCallback: MyCallback, path: String, context: Context) {

        try {
            Log.e("file", path + "     " + obtenerCorporativo(context))
            val db = FirebaseFirestore.getInstance()

            // registro is declared before the call so the listener can remove itself through it;
            // it holds the registration only once addSnapshotListener has returned.
            var registro: ListenerRegistration? = null
            // The document path is Corporativos/{stored corporativo}/Media/{path}, where path is
            // the media id the caller passes in.
            registro = db.collection("Corporativos")
                .document(obtenerCorporativo(context))
                .collection("Media").document(path)
                .addSnapshotListener(EventListener { snapshot, e ->
                    if (e != null) {
                        // After an error Firestore delivers no further events to this listener, so
                        // nothing is downloaded and myCallback is never called.
                        Log.e("", "Listen failed!", e)
                        return@EventListener
                    }

                    // A document that does not exist gives null data; the listener then stays
                    // registered and runs again if the document is created later.
                    if (snapshot!!.data != null) {
                        registro?.remove()
                        val descarga = snapshot.toObject(ImagenDescarga::class.java)!!
                        val fileImagen = File(descarga.path)
                        val storage = FirebaseStorage.getInstance()
                        // The stored descarga.path is resolved relative to this bucket. A path
                        // beginning with a slash produces a double slash in the URL.
                        val ref =
                            storage!!.getReferenceFromUrl("gs://storage-bucket.example/$fileImagen")

                        // The temp file gets a unique name in the default temp directory; the
                        // suffix is used as given, so names end in "jpg" with no dot, as in
                        // images123jpg.
                        val localFile = File.createTempFile("images", "jpg")
                        ref.getFile(localFile).addOnSuccessListener {
                            // The local path replaces the remote one, so the saved row points at
                            // the downloaded copy that later lookups read.
                            descarga.path = localFile.absoluteFile.toString()
                            val realmDB = Realm.getDefaultInstance()

                            val guardandoBD = MediaBD()

                            // The row id is the Media document id, the same value the loaders pass
                            // to equalTo("id", ...).
                            guardandoBD.id = path
                            guardandoBD.nombre = descarga.nombre
                            guardandoBD.activo = descarga.activo
                            guardandoBD.firma = descarga.firma
                            guardandoBD.idDesarrollo = descarga.idDesarrollo
                            guardandoBD.eliminado = descarga.eliminado
                            guardandoBD.path = descarga.path

                            // copyToRealmOrUpdate overwrites any row with the same primary key, so
                            // downloading one id again leaves a single row pointing at the newest
                            // temp file.
                            realmDB.executeTransaction { r: Realm ->
                                r.copyToRealmOrUpdate(
                                    guardandoBD
                                )
                            }

                            Log.e("Guardado", "Realm" + "   " + localFile)

                            // Task success listeners added without an executor run on the main
                            // thread, so the callers' MyCallback implementations load into views
                            // directly.
                            myCallback.onCallback(localFile)
                        }
                    }
                })
        } catch (e: Exception) {
            Log.e("Error_Imagen", "" + e.toString())
        }
    }

    /**
     * Loads through Glide from the cached path when the MediaBD row exists and its file is on
     * disk. A missing row or a missing file both start readDataOK, and the downloaded file is
     * loaded into imageView when it arrives. A null imageRef or idMedia only logs, and a null
     * imageView skips the download too.
     */
    fun colocarImagen(imageRef: ImagenRef?, imageView: ImageView?, context: Context) {
        if (imageRef != null) {
            val file = imageRef.idMedia

            if (file != null) {
                // Realm has to be initialised before getDefaultInstance, so init runs before every
                // lookup in these loaders.
                Realm.init(context)
                val resultados =
                    Realm.getDefaultInstance().where(MediaBD::class.java).equalTo("id", file)
                        .findFirst()
                var fileF: File?
                if (resultados != null) {
                    Log.e("imagen", resultados.nombre + "  " + resultados.path)
                    if (imageView != null) {
                        fileF = File(resultados.path)
                        if (fileF.exists()) {
                            Glide.with(context).load(resultados.path)
                                .placeholder(R.drawable.placeholder)
                                .into(imageView)
                        } else {
                            if (imageView != null) {
                                Utilerias().readDataOK(object : MyCallback {
                                    override fun onCallback(fileFF: File) {
                                        Log.e(
                                            "onCallback",
                                            "Imagen descargada " + fileFF
                                        )
                                        Glide.with(context).load(fileFF).placeholder(
                                            R.drawable.placeholder
                                        ).into(imageView)
                                    }
                                }, file, context)
                            }
                        }
                    }
                } else {

                    if (imageView != null) {
                        Utilerias().readDataOK(object : MyCallback {
                            override fun onCallback(fileFF: File) {
                                Log.e(
                                    "onCallback",
                                    "Imagen descargada " + fileFF
                                )
                                Glide.with(context).load(fileFF).placeholder(R.drawable.placeholder).into(
                                    imageView
                                )
                            }
                        }, file, context)
                    }
                }
            } else {
                Log.e("idMedia", "idMedia es null")
            }
        } else {
            Log.e("imageRef", "imageRef es null")
        }
    }

    /**
     * Downloads idMedia through readDataOK without consulting Realm first and loads the result
     * with Glide; a null imageView means nothing is fetched.
     */
    fun descargarImagen(imageView: ImageView?, context: Context, idMedia: String) {
        if (imageView != null) {
            Utilerias().readDataOK(object : MyCallback {
                override fun onCallback(fileFF: File) {
                    Log.e(
                        "onCallback",
                        "Imagen descargada " + fileFF
                    )
                    Glide.with(context).load(fileFF).placeholder(R.drawable.placeholder).into(
                        imageView
                    )
                }
            }, idMedia, context)
        }
    }

    /**
     * Same lookup as colocarImagen, but a cached file is decoded at full size with BitmapFactory
     * on the calling thread instead of through Glide; downloads still go through descargarImagen
     * and therefore Glide.
     */
    fun colocarImagenSinLibreria(imageRef: ImagenRef?, imageView: ImageView?, context: Context) {
        if (imageRef != null) {
            val file = imageRef.idMedia

            if (file != null) {
                Realm.init(context)
                val resultados =
                    Realm.getDefaultInstance().where(MediaBD::class.java).equalTo("id", file)
                        .findFirst()
                if (resultados != null) {
                    Log.e("imagen", resultados.nombre + "  " + resultados.path)
                    if (imageView != null) {
                        val fileF = File(resultados.path)
                        if (fileF.exists()) {
                            imageView.setImageBitmap(BitmapFactory.decodeFile(resultados.path))
                        } else {
                            descargarImagen(imageView, context, file)
                        }
                    }
                } else {
                    descargarImagen(imageView, context, file)
                }
            } else {
                Log.e("idMedia", "idMedia es null")
            }
        } else {
            Log.e("imageRef", "imageRef es null")
        }
    }

    /**
     * Shows the image as the background of a LinearLayout. A cached row is decoded straight from
     * its path without checking that the file exists; only a missing row triggers readDataOK.
     */
    fun colocarImagen1(imageRef: ImagenRef?, imageView: LinearLayout?, context: Context) {
        if (imageRef != null) {
            val file = imageRef.idMedia

            if (file != null) {
                Realm.init(context)
                val resultados =
                    Realm.getDefaultInstance().where(MediaBD::class.java).equalTo("id", file)
                        .findFirst()
                if (resultados != null) {
                    Log.e("imagen", resultados.nombre + "  " + resultados.path)

                    if (imageView != null) {
                        val bitmap = BitmapFactory.decodeFile(resultados.path)
                        val d = BitmapDrawable(bitmap)
                        imageView.setBackgroundDrawable(d)
                    }
                } else {
                    // The download starts even when the layout is null, since the null check
                    // happens only when the file arrives; the file is still fetched and its row
                    // saved.
                    Utilerias().readDataOK(object : MyCallback {
                        override fun onCallback(fileFF: File) {
                            Log.e(
                                "onCallback",
                                "Imagen descargada " + fileFF
                            )
                            if (imageView != null) {
                                val bitmap = BitmapFactory.decodeFile(fileFF.toString())
                                val d = BitmapDrawable(bitmap)
                                imageView.setBackgroundDrawable(d)
                            }
                        }
                    }, file, context)
                }
            } else {
                Log.e("idMedia", "idMedia es null")
            }
        } else {
            Log.e("imageRef", "imageRef es null")
        }
    }


    /**
     * Appends idUnidadFiltro to the JSON string array under "arrayIdDptos" without checking for
     * duplicates, so adding "A" to ["A"] stores ["A","A"]; with nothing stored it starts a new
     * list.
     */
    fun agregarDptoSharedPreferences(idUnidadFiltro: String, activity: Activity) {
        val preferences: SharedPreferences =
            activity.getSharedPreferences("DepartamentosComparar", Context.MODE_PRIVATE)
        val gson = Gson()
        val json = preferences.getString("arrayIdDptos", null)

        val lista: MutableList<String> = if (json != null) {
            // Parsing expects strings; a list written under this same key by
            // agregarOEliminarDptosComparador holds objects, which Gson rejects here with an
            // exception.
            val arrayIdDesarrollos: Array<String> = gson.fromJson(json, Array<String>::class.java)
            val lista1 = arrayIdDesarrollos.toMutableList()
            lista1.add(idUnidadFiltro)
            lista1
        } else {
            val lista1: MutableList<String> = mutableListOf()
            lista1.add(idUnidadFiltro)
            lista1
        }

        val editor = activity.getSharedPreferences("DepartamentosComparar", Context.MODE_PRIVATE)
            .edit()
        val gson2 = Gson()
        val json2 = gson2.toJson(lista)
        Log.e("json", "$json")
        editor.putString("arrayIdDptos", json2)
        // commit writes to disk synchronously on the calling thread before returning.
        editor.commit()
        Log.e("Array_Guardado", "wawawawa")
    }

    /**
     * Removes every copy of idUnidadFiltro, so removing "A" from ["A","B","A"] leaves ["B"]; an
     * absent id rewrites the list unchanged, and when nothing is stored nothing is written.
     */
    fun eliminarDptoSharedPreferences(idUnidadFiltro: String, activity: Activity) {
        val preferences: SharedPreferences =
            activity.getSharedPreferences("DepartamentosComparar", Context.MODE_PRIVATE)
        val gson = Gson()
        val json = preferences.getString("arrayIdDptos", null)

        if (json != null) {
            val arrayIdDesarrollos: Array<String> = gson.fromJson(json, Array<String>::class.java)
            val lista1 = arrayIdDesarrollos.toMutableList()
            val iterar: MutableIterator<String?> = lista1.iterator()
            while (iterar.hasNext()) {
                val obj = iterar.next()
                if (obj == idUnidadFiltro) {
                    iterar.remove()
                }
            }

            Log.e("idisGuardados", "eliminado $idUnidadFiltro")

            for (i in 0..((lista1.size) - 1)) {
                Log.e("idisGuardados", "${lista1[i]}")
            }

            // Mode 0 equals Context.MODE_PRIVATE, so this is the same file read above.
            val editor = activity.getSharedPreferences("DepartamentosComparar", 0).edit()
            val gson2 = Gson()
            val json2 = gson2.toJson(lista1)
            Log.e("json", "$json")
            editor.putString("arrayIdDptos", json2)
            editor.commit()
            Log.e("idisGuardados", "wawawawa")
        }
    }

    /**
     * Toggles a unit in the comparison list. If any stored DptoComparar has this id, all of them
     * are removed; otherwise DptoComparar(id, nombreUnidad) is appended. For stored [A], id A
     * gives [] and id B gives [A, B]. A null id changes nothing, but the list is still rewritten,
     * and the saved list is returned in every case.
     */
    fun agregarOEliminarDptosComparador(
        idUnidadFiltro: String?,
        activity: Activity,
        nombreUnidad: String
    ): MutableList<DptoComparar> {
        val preferences: SharedPreferences =
            activity.getSharedPreferences("DepartamentosComparar", Context.MODE_PRIVATE)
        val gson = Gson()
        val json = preferences.getString("arrayIdDptos", null)
        // Set when the loop removes anything; it decides whether the unit is added afterwards.
        var eliminar = false

        val lista: MutableList<DptoComparar> = if (json != null) {
            val arrayIdDesarrollos: Array<DptoComparar> =
                gson.fromJson(json, Array<DptoComparar>::class.java)
            val lista1 = arrayIdDesarrollos.toMutableList()

            if (idUnidadFiltro != null) {
                val iterar: MutableIterator<DptoComparar> = lista1.iterator()
                while (iterar.hasNext()) {
                    val obj = iterar.next()
                    if (obj.id == idUnidadFiltro) {
                        iterar.remove()
                        eliminar = true
                    }
                }

                Log.e("idisGuardados", "eliminado $idUnidadFiltro")
                for (i in 0..((lista1.size) - 1)) {
                    Log.e("idisGuardados", "${lista1[i]}")
                }

                if (!eliminar) {
                    Log.e("idisGuardados", "agregado")
                    lista1.add(DptoComparar(idUnidadFiltro, nombreUnidad))
                }
            }

            lista1
        } else {
            val lista1: MutableList<DptoComparar> = mutableListOf()

            if (idUnidadFiltro != null) {
                lista1.add(DptoComparar(idUnidadFiltro, nombreUnidad))
            }

            lista1
        }

        Log.e("idisGuardados?", "$eliminar")

        val editor = activity.getSharedPreferences("DepartamentosComparar", 0).edit()
        val gson2 = Gson()
        val json2 = gson2.toJson(lista)
        Log.e("idisGuardados", "$json")
        editor.putString("arrayIdDptos", json2)
        editor.commit()
        Log.e("idisGuardados", "wawawawa" + "   ok")

        return lista
    }


    /**
     * tipoLetra is a path inside the app's assets; createFromAsset throws when it is missing,
     * before any label is changed. All labels share the one Typeface object.
     */
    fun setTipoLetra(lbl: ArrayList<TextView>, tipoLetra: String, context: Context) {
        val tfRoboto: Typeface = Typeface.createFromAsset(context.assets, tipoLetra)
        for (x in lbl) {
            x.typeface = tfRoboto
        }
    }

    /**
     * Prefetches the media without showing it: it downloads only when no MediaBD row exists, and
     * an existing row skips the download even if its file is gone. It does not call Realm.init, so
     * Realm must already be initialised, and context is dereferenced only when a download is
     * needed.
     */
    fun DescargaImagen(imageRef: ImagenRef?, context: Context?) {
        if (imageRef != null) {
            val file = imageRef.idMedia

            if (file != null) {
                val resultados =
                    Realm.getDefaultInstance().where(MediaBD::class.java).equalTo("id", file)
                        .findFirst()
                if (resultados != null) {
                    Log.e("Existe", "Existe")
                } else {
                    Utilerias().readDataOK(object : MyCallback {
                        override fun onCallback(fileFF: File) {
                            Log.e("Descargado", "Listo")
                        }
                    }, file, context!!)
                }
            } else {
                Log.e("idMedia", "idMedia es null")
            }
        } else {
            Log.e("imageRef", "imageRef es null")
        }
    }

    /**
     * Returns the cached row for imgRef.idMedia, or null when imgRef is null or no row matches;
     * like DescargaImagen it relies on Realm already being initialised.
     */
    fun consultaBD(imgRef: ImagenRef?): MediaBD? {
        var resultados: MediaBD? = null
        if (imgRef != null) {
            resultados =
                Realm.getDefaultInstance().where(MediaBD::class.java).equalTo("id", imgRef.idMedia)
                    .findFirst()
        }

        return resultados
    }

    /**
     * Same lookup for a MaquetaRef; the overload below differs only in taking an EsferaRef.
     */
    fun consultaBDMaqueta(imgRef: MaquetaRef?): MediaBD? {
        var resultados: MediaBD? = null
        if (imgRef != null) {
            resultados =
                Realm.getDefaultInstance().where(MediaBD::class.java).equalTo("id", imgRef.idMedia)
                    .findFirst()
        }

        return resultados
    }

    /**
     * Kotlin picks between the two consultaBDMaqueta overloads from the argument's static type, so
     * a call with a bare null literal is rejected as ambiguous.
     */
    fun consultaBDMaqueta(imgRef: EsferaRef?): MediaBD? {
        var resultados: MediaBD? = null
        if (imgRef != null) {
            resultados =
                Realm.getDefaultInstance().where(MediaBD::class.java).equalTo("id", imgRef.idMedia)
                    .findFirst()
        }

        return resultados
    }

    /**
     * Logs the names of the entries directly inside ruta. listFiles returns null when ruta is not
     * a readable directory; the header line is still logged, then the !! throws and the empty
     * catch ends the method.
     */
    fun ListarArchivos(ruta: String) {
        // Directorio que queremos listar:
        try {
            val dir1: File = File(ruta)
// Listamos todos los ficheros contenidos:
            val ficheros = dir1.listFiles()
            Log.e("***************", "*******" + ruta + "********")

// Los recorremos mostrando la informacion de cada uno por pantalla:
            for (f in ficheros!!) {
                Log.e("directorios", "directorios      " + f.name)
            }
            Log.e("***************", "***************")
        } catch (hola: Exception) {
        }
    }

    /**
     * Returns free space on primary external storage in mebibytes: block size times available
     * blocks, divided by 1048576. With 4096-byte blocks and 262144 free blocks that is 1073741824
     * bytes, giving 1024.0. The Long getters need API 18; older versions widen the Int values to
     * Long before multiplying, so the product does not overflow.
     */
    fun obtenerEspacioDisponible(): Double {
        val path = Environment.getExternalStorageDirectory()
        val stat = StatFs(path.path)
        val bytesAvailable: Long = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            stat.blockSizeLong * stat.availableBlocksLong
        } else {
            stat.blockSize.toLong() * stat.availableBlocks.toLong()
        }

        // Bytes a megabytes
        return ((1.0 * bytesAvailable) / 1048576)
    }

    /**
     * Listens to the document of the stored corporativo. On each snapshot with data it caches the
     * document in Desarrollos.corporativo and passes myCallback the desarrollos with enApp true
     * and eliminado not true, ordered by orden. It then copies configBusqueda into the
     * "configBusqueda" preferences, or clears them when configBusqueda is absent. The registration
     * is not kept, so the listener stays active and myCallback runs again on every change.
     */
    fun consultarCorporativo(activity: Activity, myCallback: CallBackCorporativo) {
        FirebaseFirestore.getInstance().collection("Corporativos")
            .document(obtenerCorporativo(activity))
            .addSnapshotListener(EventListener { snapshot, e ->
                if (e != null) {
                    Log.e("", "Listen failed!", e)
                    return@EventListener
                }

                if (snapshot!!.data != null) {
                    Desarrollos.corporativo = snapshot.toObject(Corporativo::class.java)

                    val configBusqueda = Desarrollos.corporativo!!.configBusqueda

                    Desarrollos.corporativo?.let {
                        // The !! assumes desarrollos is present; compareValues places a null orden
                        // before any number, and entries with equal orden keep their map order
                        // because the sort is stable.
                        val desarrollosConfigurados = arrayListOf<DesarrolloResumen>()
                        it.desarrollos!!.entries// Obtienes el conjunto de entradas (key-value pairs)
                            .sortedWith(Comparator { o1, o2 ->
                                compareValues(o1.value.orden, o2.value.orden)
                            })
                            .forEach { (key, value) ->
                                // `value` es el desarrollo (DesarrolloResumen)
                                if (value.enApp == true && value.eliminado != true) {
                                    // enApp == true drops null as well as false, while eliminado
                                    // != true keeps entries whose eliminado is null.
                                    desarrollosConfigurados.add(value)
                                }
                            }
                        // Called even when no desarrollo passes the filter, in which case the list
                        // is empty.
                        myCallback.onCallback(desarrollosConfigurados)
                    }


                    if (configBusqueda != null) {
                        val sharedPreferences = activity.getSharedPreferences(
                            "configBusqueda",
                            Context.MODE_PRIVATE
                        )
                        val editor = sharedPreferences.edit()

                        // This apply is Kotlin's scope function, not
                        // SharedPreferences.Editor.apply; the writes are saved by the commit() at
                        // the end of the block. The four area and price limits use !!, so a
                        // configBusqueda missing any of them throws inside the listener.
                        editor.apply {
                            putLong(
                                "areaTotalMaxima",
                                configBusqueda.areaTotalMaxima!!.toLong()
                            )
                            putLong(
                                "areaTotalMinima",
                                configBusqueda.areaTotalMinima!!.toLong()
                            )
                            putLong(
                                "precioMaximo",
                                configBusqueda.precioMaximo!!.toLong()
                            )
                            putLong(
                                "precioMinimo",
                                configBusqueda.precioMinimo!!.toLong()
                            )

                            // recamaras and status are written only when present; when absent,
                            // these keys keep whatever an earlier commit stored, because the file
                            // is not cleared on this path.
                            if (configBusqueda.recamaras != null) {
                                putInt(
                                    "recamaras",
                                    configBusqueda.recamaras!!.toInt()
                                )
                            }

                            if (configBusqueda.status != null) {
                                putInt(
                                    "status",
                                    configBusqueda.status!!.toInt()
                                )
                            }

                            putLong(
                                "precioMinimo",
                                configBusqueda.precioMinimo!!.toLong()
                            )

                            commit()
                        }
                        Log.e("Guardado", "Shared")
                        Log.e(
                            "sharedPreference", "" + sharedPreferences.getLong("areaTotalMaxima", 0)
                        )
                    } else {
                        // Without configBusqueda every key in the file is removed, so later reads
                        // get their defaults.
                        activity.getSharedPreferences(
                            "configBusqueda",
                            Context.MODE_PRIVATE
                        ).edit().clear().commit()
                    }

                }
            })
    }

    /**
     * Loads the cached or downloaded image center-cropped, with corners rounded by radio pixels.
     * The cached path is loaded without checking that the file still exists, and only a missing
     * row triggers readDataOK.
     */
    fun colocarImagenRadio(
        imageRef: ImagenRef?, imageView: ImageView?,
        context: Context,
        radio: Int
    ) {
        if (imageRef != null) {

            val file = imageRef.idMedia

            if (file != null) {
                Realm.init(context)
                val resultados =
                    Realm.getDefaultInstance().where(MediaBD::class.java).equalTo("id", file)
                        .findFirst()
                if (resultados != null) {
                    Log.e("imagen", resultados.nombre + "  " + resultados.path)
                    val fileF = File(resultados.path)
                    Log.e("Existe", "fileF.totalSpace ${fileF.totalSpace} length ${fileF.length()}")
                    Log.e("file", "fike")

                    if (imageView != null) {
                        val requestOptions = RequestOptions()
                        val ctx: Context = context
                        // CenterCrop runs before RoundedCorners, so the corners are rounded on the
                        // cropped bitmap and show at the view's edges.
                        requestOptions.transforms(CenterCrop(),
                            RoundedCorners(radio)
                        )
                        Glide.with(ctx)
                                    .load(resultados.path)
                                    .apply(requestOptions)
                                    .into(imageView)
                    }
                } else {
                    Log.e("file", "aaa")
                    Utilerias().readDataOK(object : MyCallback {
                        override fun onCallback(fileFF: File) {
                            Log.e("file", "machis")
                            if (imageView != null) {
                                Log.e("file", "coli")
                                val requestOptions = RequestOptions()
                                val ctx: Context = context
                                requestOptions.transforms(CenterCrop(),
                                    RoundedCorners(radio)
                                )

                                Glide.with(ctx)
                                    .load(fileFF)
                                    .apply(requestOptions)
                                    .into(imageView)
                            }
                        }
                    }, file, context)
                }
            } else {
                Log.e("idMedia", "idMedia es null")
            }
        } else {
            Log.e("imageRef", "imageRef es null")
        }
    }

    /**
     * Returns null until consultarCorporativo has stored a corporativo, and also when that
     * corporativo has no colores.
     */
    fun colores(): Colores? {
        return Desarrollos.corporativo?.let {
            it.colores
        }
    }

    /**
     * Shows the placeholder while loading; only the downloaded image adds centerInside, while a
     * cached one is loaded without it.
     */
    fun colocarImagenCrop(
        imageRef: ImagenRef?, imageView: ImageView?,
        context: Context
    ) {
        if (imageRef != null) {
            val file = imageRef.idMedia

            if (file != null) {
                Realm.init(context)
                val resultados =
                    Realm.getDefaultInstance().where(MediaBD::class.java).equalTo("id", file)
                        .findFirst()
                if (resultados != null) {
                    Log.e("imagen", resultados.nombre + "  " + resultados.path)
                    if (imageView != null) {
                        val ctx: Context = context
                        Glide.with(ctx)
                            .load(resultados.path)
                            .placeholder(R.drawable.placeholder)
                            .into(imageView)
                    }

                } else {
                    Utilerias().readDataOK(object : MyCallback {
                        override fun onCallback(fileFF: File) {
                            Log.e(
                                "onCallback",
                                "Imagen descargada " + fileFF
                            )
                            if (imageView != null) {
                                val ctx: Context = context
                                Glide.with(ctx)
                                    .load(fileFF)
                                    .centerInside()
                                    .placeholder(R.drawable.placeholder)
                                    .into(imageView)
                            }
                        }
                    }, file, context)
                }
            } else {
                Log.e("idMedia", "idMedia es null")
            }
        } else {
            Log.e("imageRef", "imageRef es null")
        }
    }

    /**
     * Watches the user document and returns to Login when its corporativos map lacks the stored
     * corporativo id or maps it to false. With stored id Y, {X: true} gives null and leaves, {Y:
     * false} leaves, and {Y: true} stays. A missing map only logs, and the listener keeps running
     * while the activity lives.
     */
    fun cerrarSesion(uid: String, context: Activity) {
        val db = FirebaseFirestore.getInstance()
        var registro: ListenerRegistration? = null
        registro = db.collection("Usuarios").document(uid)
            .addSnapshotListener(EventListener { snapshot, e ->
                if (context.isFinishing) {
                    registro?.remove()
                    return@EventListener
                }
                if (e != null) {
                    Log.e("", "Listen failed!", e)
                    return@EventListener
                }

                if (snapshot != null && snapshot.data != null) {
                    Log.e("Estoy", "escuchando")
                    val usuario = snapshot.toObject(Usuario::class.java)
                    val corporativos = usuario?.corporativos
                    if (corporativos != null) {
                        Log.e("corporativos", corporativos.size.toString())
                        for ((key, value) in corporativos) {
                            Log.e("corporativos", key + "   " + value)
                        }
                        val activo = corporativos[obtenerCorporativo(context)]
                        // Sin acceso al corporativo actual se regresa al login
                        if (activo == null || !activo) {
                            context.finish()
                            // Removed right after finish so a later snapshot cannot start Login a
                            // second time.
                            registro?.remove()
                            context.startActivity(Intent(context, Login::class.java))
                        }
                    } else {
                        Log.e("Corporativo", "Nullll")
                    }
                }
            })
    }

    /**
     * Saves rol under "rol" in "rolesUser"; as in consultarCorporativo, apply here is the scope
     * function and commit does the write.
     */
    fun guardarRol(rol: String, context: Context) {
        val preferencesDef = context.getSharedPreferences("rolesUser", Context.MODE_PRIVATE)
        val editor = preferencesDef.edit()
        editor.apply {
            putString("rol", rol)
            commit()
        }
        Log.e("rolx", "Guardado")
    }

    /**
     * Overwrites the one token kept in "AccessToken", which obtenerAccessToken reads and
     * borrarToken clears.
     */
    fun guardarAccessToken(accessToken: String, context: Context) {
        val preferencesDef = context.getSharedPreferences("AccessToken", Context.MODE_PRIVATE)
        val editor = preferencesDef.edit()
        editor.apply {
            putString("token", accessToken)
            commit()
        }
        Log.e("accessToken", "Guardado")
    }

    /**
     * The accessToken parameter is stored under "id" as the seller id (obtenerInfoUsuario passes
     * user_id into it), along with usuario's name and email, in "infoVendedor";
     * obtenerInfoVendedorFull reads back the same three keys.
     */
    fun guardarIdVendedor(accessToken: String, context: Context, usuario: RespuestaInfoUsuario) {
        val preferencesDef = context.getSharedPreferences("infoVendedor", Context.MODE_PRIVATE)
        val editor = preferencesDef.edit()
        editor.apply {
            putString("id", accessToken)
            putString("nombre", usuario.name)
            putString("correo", usuario.email)
            commit()
        }
        Log.e("guardarIdVendedor", "Guardado")
    }

    /**
     * Clears every key in "infoVendedor", the same effect as infoUsuarioBorrar apart from its log
     * line.
     */
    fun borrarDatosVendedor(context: Context) {
        val preferencesDef = context.getSharedPreferences("infoVendedor", Context.MODE_PRIVATE)
        val editor = preferencesDef.edit()
        editor.clear().commit()
    }

    /**
     * The non-null default turns a missing id into an empty string, so the !! holds when nothing
     * was saved.
     */
    fun obtenerInfoVendedor(context: Context): String {
        val preferencesDef = context.getSharedPreferences("infoVendedor", Context.MODE_PRIVATE)
        return preferencesDef.getString("id", "")!!
    }

    /**
     * Rebuilds a RespuestaInfoUsuario from the keys guardarIdVendedor wrote; each missing key
     * becomes an empty string.
     */
    fun obtenerInfoVendedorFull(context: Context): RespuestaInfoUsuario{
        val respuesta = RespuestaInfoUsuario()
        val preferencesDef = context.getSharedPreferences("infoVendedor", Context.MODE_PRIVATE)
        respuesta.user_id = preferencesDef.getString("id", "")!!
        respuesta.name = preferencesDef.getString("nombre", "")!!
        respuesta.email = preferencesDef.getString("correo", "")!!

        return respuesta
    }

    fun obtenerAccessToken(context: Context): String {
        val preferencesDef = context.getSharedPreferences("AccessToken", Context.MODE_PRIVATE)
        return preferencesDef.getString("token", "")!!
    }



    /**
     * Stores the id that obtenerCorporativo returns and that every Firestore path in this class is
     * built from.
     */
    fun guardarCorporativo(corporativo: String, context: Context) {
        Log.e("corporativoGuard", "$corporativo")
        val preferencesDef =
            context.getSharedPreferences("corporativoFavorito", Context.MODE_PRIVATE)
        val editor = preferencesDef.edit()
        editor.apply {
            putString("corporativo", corporativo)
            commit()
        }
        Log.e("corporativo", "Guardado")
    }

    fun guardarTipoUsuario(tipoUsuario: String, context: Context) {
        val preferencesDef = context.getSharedPreferences("tipoUsuario", Context.MODE_PRIVATE)
        val editor = preferencesDef.edit()
        editor.apply {
            putString("tipoUsuario", tipoUsuario)
            commit()
        }
        Log.e("tipoUsuario", "Guardado")
    }

    /**
     * Returns an empty string when guardarTipoUsuario has never run.
     */
    fun obtenerTipoUsuario(context: Context): String{
        val preferencesDef = context.getSharedPreferences("tipoUsuario", Context.MODE_PRIVATE)
        return preferencesDef.getString("tipoUsuario", "")!!
    }

    fun borrarToken(context: Context) {
        val preferencesDef = context.getSharedPreferences("AccessToken", Context.MODE_PRIVATE)
        preferencesDef.edit().clear().commit()
        Log.e("borrarToken", "token borrado")
    }

    fun borrarDatosCte(context: Context) {
        val preferencesDef = context.getSharedPreferences("datosCte", Context.MODE_PRIVATE)
        preferencesDef.edit().clear().commit()
        Log.e("datosCte", "datosCte borrado")
    }

    fun infoUsuarioBorrar(context: Context) {
        val preferencesDef = context.getSharedPreferences("infoVendedor", Context.MODE_PRIVATE)
        preferencesDef.edit().clear().commit()
        Log.e("infoUsuarioBorrar", "infoVendedor borrado")
    }

    /**
     * Returns the saved id, or an empty string when guardarCorporativo has never run; callers pass
     * it straight to Firestore as a document id.
     */
    fun obtenerCorporativo(context: Context): String {
        Log.e("shared", "shared")
        val preferencesDef =
            context.getSharedPreferences("corporativoFavorito", Context.MODE_PRIVATE)

        Log.e("obtenerCorporativo", "${preferencesDef.getString("corporativo", "")}")

        return preferencesDef.getString("corporativo", "")!!
    }

    /**
     * Builds a new Retrofit client on each call and sends configCRM.infoSeller with JSON and
     * bearer-token headers. A response with a body replaces the stored seller info through
     * guardarIdVendedor. A network failure, or a response with no body such as an error status,
     * clears it with borrarDatosVendedor.
     */
    fun obtenerInfoUsuario(token: String, configCRM: ConfigCRM, context: Context) {
        val retrofitPutCRM = Retrofit.Builder()
            .baseUrl("https://google.com")
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val webServicePutCRM = retrofitPutCRM.create(WS::class.java)


        val headers: MutableMap<String, String> = LinkedHashMap()

        headers["Content-Type"] = "application/json"
        // The token is sent as-is after "Bearer ", so an empty token gives the header value
        // "Bearer ".
        headers["Authorization"] = "Bearer $token"

        webServicePutCRM.datosUsuario(headers, configCRM.infoSeller).enqueue(object :
            Callback<RespuestaInfoUsuario> {
            override fun onFailure(call: Call<RespuestaInfoUsuario>, t: Throwable) {
                Log.e("crmProspectos", "" + t.toString())

                Utilerias().borrarDatosVendedor(context)
            }

            override fun onResponse(call: Call<RespuestaInfoUsuario>, response: Response<RespuestaInfoUsuario>) {
                val resultados = response.body()
                if (resultados != null) {
                    Log.e(
                        "infoUsuario",
                        "lalalalalla" + "   " + response.code() + "      " + resultados.user_id + "  " +
                                resultados.user_id + "  "
                    )

                    // user_id is passed as the id to store; guardarIdVendedor receives it in its
                    // accessToken parameter.
                    Utilerias().guardarIdVendedor(resultados.user_id, context, resultados)
                } else {
                    Log.e("crmProspectos", "ñeñeñeñeñeñe")
                    Utilerias().borrarDatosVendedor(context)
                }
            }

        })
    }

    /**
     * Formats precio followed by a currency code, prefixed with the divisas entry for that code
     * when there is one. divisaUnidad is used when it is non-null and the map exists; otherwise
     * divisaDesarrollo is used. With divisas {"USD": "$"}: ("USD", 1500.0, "MXN") gives "$ 1,500
     * USD", ("EUR", 1500.0, "MXN") gives " 1,500  EUR" with a leading space, and (null, 1500.0,
     * "MXN") gives "1,500  MXN".
     */
    fun obtenerDivisa(divisaUnidad: String?, precio: Double, divisaDesarrollo: String): String {

        var valorCambio = ""

        // The pattern #,### groups thousands and drops the fraction, rounding half-even, so 2.5
        // formats as "2"; the grouping symbol comes from the default locale.
        val formatter: NumberFormat = DecimalFormat("#,###")

        // The returns inside also exit obtenerDivisa itself because also is inline, so the last
        // line runs only when Desarrollos.corporativo is null.
        Desarrollos.corporativo?.also {

            if (divisaUnidad != null && it.divisas != null) {
                val existeDivisaDpto = it.divisas?.get(divisaUnidad)

                if (existeDivisaDpto != null) {
                    valorCambio = existeDivisaDpto

                    return "${valorCambio} ${formatter.format(precio)}  $divisaUnidad"
                } else
                    return " ${formatter.format(precio)}  $divisaUnidad"

            } else {
                val existeDivisa = it.divisas?.get(divisaDesarrollo)

                if (existeDivisa != null) {
                    valorCambio = existeDivisa

                    return "${valorCambio} ${formatter.format(precio)}  $divisaDesarrollo"
                }
            }

            return "${formatter.format(precio)}  $divisaDesarrollo"

        }

        return "${formatter.format(precio)}  $divisaDesarrollo"
    }
}
