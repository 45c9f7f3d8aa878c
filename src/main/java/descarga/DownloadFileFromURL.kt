/*
 * Downloads media files for a set of desarrollo ids passed as a JSON array, running as an
 * AsyncTask that starts Firestore and Firebase Storage requests whose answers arrive later through
 * listeners. doInBackground fetches each desarrollo and its clusters, then asks each id's Media
 * index for active files with no usable local copy and collects them into the shared arrayMedia.
 * When every index has answered, empezarDescarga requests each file through readDataOK, which
 * saves it to a temp file and a MediaBD row in Realm, while progress and low storage are reported
 * by broadcast. Finished ids are added to one SharedPreferences list and removed from another. The
 * fields memoria and mensaje, together with isCancelled, are shared between the request loop and
 * the download callbacks to stop work once free space falls below espacio_memoria.
 */
package descarga

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.util.Log
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.storage.FileDownloadTask
import com.google.firebase.storage.FirebaseStorage
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import descarga.DescargaBackground.Companion.ACTION_PROGRESO
import descarga.DescargaBackground.Companion.ACTION_SIN_MEMORIA
import io.realm.Realm
import java.io.File
import modelo.ClusterDetalle
import modelo.DesarrolloDetalle
import modelo.ImagenDescarga
import modelo.Media
import modelo.MediaBD
import utilerias.CallBackListadoIndice
import utilerias.MyCallback
import utilerias.Utilerias

/**
 * The Context is used for SharedPreferences, broadcasts and finding the corporativo id. Results
 * are only broadcast or stored, never returned.
 */
class DownloadFileFromURL(var applicationContext: Context) : AsyncTask<String, String, String>() {
    /**
     * Free space last read from obtenerEspacioDisponible, compared against espacio_memoria. It is
     * refreshed at the start, before each request and after every completed file download.
     */
    var memoria = 0.0;
    /**
     * Set once the ACTION_SIN_MEMORIA broadcast has been sent, because both senders check it
     * first, so at most one such broadcast goes out per task. While it is true, no desarrollo is
     * recorded as downloaded when the last file answers.
     */
    var mensaje = false;
    /**
     * Free-space floor compared with memoria. A request or a kept file needs memoria of at least
     * this value, so 299.5 counts as short and 300.0 passes.
     */
    val espacio_memoria = 300;
    /**
     * Parsed from the task argument in doInBackground. It must be set before empezarDescarga reads
     * it in its no-files branch, because a lateinit read before assignment throws.
     */
    lateinit var arrayDesarrollosDescarga: List<String>
    /**
     * Filled by every obtenerListaMediaDesarrollo listener and handed back to each callback as
     * this same list, so empezarDescarga receives every id's items, not only the last id's.
     */
    var arrayMedia = ArrayList<Media>()
    /**
     * Blocks the calling thread for one second, then broadcasts progress as x times ten, so x = 7
     * reports 70. An interruption during the sleep skips the broadcast.
     */
    fun tareaLarga(x: Int){
        try
        {
            Thread.sleep(1000)
            val intent = Intent()
            intent.action = ACTION_PROGRESO
            intent.putExtra("progreso", x*10)
            applicationContext.sendBroadcast(intent)
        }
        catch (e: InterruptedException) {
        }
    }
    /**
     * Ids are recorded as downloaded once every requested file has answered, skipping any
     * desarrollo with a failed file and all of them if space ran short. This assumes items of one
     * desarrollo are contiguous in arrayIndice.
     */
    private fun empezarDescarga(arrayIndice: ArrayList<Media>){
        // Holds the id of the previous item, so each run of equal ids adds one entry. Ids A, A, B,
        // A give arrayDesarrollos A, B, A.
        var idBefore = ""
        var archivosDescargados = 0
        var arrayDesarrollos = ArrayList<String>()
        val desarrollosFallidos = HashSet<String>()
        // arrayIndice is the same list as arrayMedia, so this tests whether any file needs
        // fetching at all.
        if (arrayMedia.size > 0) {
            for (i in 0 until arrayIndice.size){
                if(idBefore != arrayIndice[i].idDesarrollo){
                    idBefore = arrayIndice[i].idDesarrollo!!
                    arrayDesarrollos.add(idBefore)
                }
                // Every download is requested up front in this loop, while space is measured
                // above the floor. Callbacks arrive asynchronously and in any order, so the last
                // one is known by the count of answers, not by i.
                memoria = Utilerias().obtenerEspacioDisponible()
                if (espacio_memoria <= memoria) {
                    readDataOK(object : MyCallback {
                        override fun onCallback(Imagen: File) {
                            // i is a fresh value on each loop pass, so the callback marks the
                            // desarrollo of its own item. readDataOK signals a storage failure
                            // with a File whose path is Error.
                            if (Imagen.path == "Error") desarrollosFallidos.add(arrayIndice[i].idDesarrollo!!)
                            archivosDescargados++
                            val intent = Intent()
                            intent.action = ACTION_PROGRESO
                            // Progress is the share of answers so far, in whole percent. With 4
                            // files, the third answer sends 3 * 100 / 4 = 75.
                            intent.putExtra("progreso", archivosDescargados * 100 / arrayIndice.size)
                            applicationContext.sendBroadcast(intent)
                            if(archivosDescargados == arrayIndice.size) {
                                Log.e("Descargado", "Listo Terminó")
                                for(j in 0 until arrayDesarrollos.size){
                                    Log.e("Descargado", "Listo Terminó "+arrayDesarrollos[j])
                                    // A desarrollo is recorded only if none of its files failed
                                    // and no low-space broadcast was sent.
                                    if(!mensaje && !desarrollosFallidos.contains(arrayDesarrollos[j])) {
                                        agregarDesarrolloDescargado(arrayDesarrollos[j])
                                    }
                                    // Runs once for each entry in arrayDesarrollos and only logs
                                    // the stored ids.
                                    cargarDesarrollosGuardados();
                                }
                            }
                        }
                    }, arrayIndice.get(i).id, applicationContext)
                }else{
                    // The first time space is short, the loop sends the broadcast once and ends,
                    // leaving the remaining items unrequested. If mensaje is already set, the
                    // current item is skipped and the loop goes on.
                    if(!mensaje){
                        //creamos intent
                        Log.e("sin_memoria", "sin_memoria")
                        Log.e("memoriaLibre","superada")
                        val intent = Intent()
                        intent.action = ACTION_SIN_MEMORIA
                        applicationContext.sendBroadcast(intent)
                        mensaje = true;
                        return;
                    }
                }
            }
        }else{
            // No file is missing locally, so progress jumps to 100 and every requested id is
            // recorded as downloaded at once.
            val intent = Intent()
            intent.action = ACTION_PROGRESO
            intent.putExtra("progreso", 100)
            applicationContext.sendBroadcast(intent)
            for(i in 0 until arrayDesarrollosDescarga.size){
                agregarDesarrolloDescargado(arrayDesarrollosDescarga.get(i))
            }
        }
    }
    /**
     * Reads the downloaded-ids JSON array and logs each id. A missing key only logs.
     */
    private fun cargarDesarrollosGuardados(){
        val preferencias = applicationContext.getSharedPreferences("DesarrollosDescargados", Context.MODE_PRIVATE)
        var gSon: Gson = Gson()
        var lista_string: String? = preferencias.getString("arrayIdDesarrollos",null)
        if(lista_string!=null){
            var idArrayString = gSon.fromJson(lista_string, Array<String>::class.java)
            var lista = idArrayString.toList()
            for(i in 0 until lista.size){
                Log.e("desarrollosGuardados", lista.get(i).toString())
            }
        }else{
            Log.e("esnul2","achis ñeñe")
        }
    }
    /**
     * Removes every copy of idUnidadFiltro from the JSON id list under desarrollos in
     * desarrollosNoDescargados and writes it back with commit, which saves synchronously. Without
     * a stored list, nothing changes.
     */
    fun eliminarDptoSharedPreferences(idUnidadFiltro: String){
        val preferencias = applicationContext.getSharedPreferences("desarrollosNoDescargados", Context.MODE_PRIVATE)
        var gSon: Gson = Gson()
        var lista_string: String? = preferencias.getString("desarrollos",null)
        var arrayIdUnidad = ArrayList<String>()
        if(lista_string!=null){
            var idArrayString = gSon.fromJson(lista_string, Array<String>::class.java)
            // Removing through the iterator deletes in place during the walk without the
            // ConcurrentModificationException that list.remove inside a loop over the list would
            // raise.
            var lista = idArrayString.toMutableList()
            val iterator: MutableIterator<String> = lista.iterator()
            while (iterator.hasNext()) {
                if (iterator.next().equals(idUnidadFiltro)) {
                    iterator.remove()
                }
            }
            val preferenciasEliminar = applicationContext.getSharedPreferences("desarrollosNoDescargados", Context.MODE_PRIVATE)
            val regPref = preferenciasEliminar.edit()
            regPref.putString("desarrollos",  Gson().toJson(lista))
            regPref.commit()
            Log.e("idisGuardados", "wawawawa")

        }
    }
    /**
     * Appends idDesarrollo to the JSON array under arrayIdDesarrollos, or starts a new list when
     * none is stored. An id already present is appended again. After the synchronous commit, the
     * id is dropped from the not-downloaded list, so the two lists change in that order.
     */
    private fun agregarDesarrolloDescargado(idDesarrollo: String) {
        val preferencias = applicationContext.getSharedPreferences("DesarrollosDescargados", Context.MODE_PRIVATE)
        var gSon: Gson = Gson()
        var lista_string: String? = preferencias.getString("arrayIdDesarrollos",null)
        var arrayIdUnidad_Insert = mutableListOf<String>()
        if(lista_string!=null){
            var idArrayString = gSon.fromJson(lista_string, Array<String>::class.java)
            arrayIdUnidad_Insert = idArrayString.toMutableList()
            arrayIdUnidad_Insert.add(idDesarrollo)
        }else{
            arrayIdUnidad_Insert.add(idDesarrollo)
        }


        val preferenciasInsert = applicationContext.getSharedPreferences("DesarrollosDescargados", Context.MODE_PRIVATE)
        val regPref = preferenciasInsert.edit()
        regPref.putString("arrayIdDesarrollos",  Gson().toJson(arrayIdUnidad_Insert))
        regPref.commit()
        Log.e("Desarrolloguardado", "wawawawa")
        eliminarDptoSharedPreferences(idDesarrollo)
    }
    /**
     * Looks up the Media document by id, downloads its file into a temp file, and upserts a
     * MediaBD row pointing at the local copy. The snapshot listener is removed after its first
     * event, so the download runs once.
     */
    fun readDataOK(myCallback: MyCallback, path: String, context: Context) {
        try {
            Log.e("espacio_memoria_msg", mensaje.toString()+"    "+ memoria.toString())
            val db = FirebaseFirestore.getInstance()
            // The Media documents sit under the corporativo that Utilerias resolves for this
            // context, keyed by the id passed as path.
            val docRef =  db.collection("Corporativos").document(Utilerias().obtenerCorporativo(context)).collection("Media").document(path)
            // Declared before the listener so the callback can unregister itself through it. The
            // safe call skips removal while registro is still null.
            var registro: ListenerRegistration? = null
            registro = docRef.addSnapshotListener(object : com.google.firebase.firestore.EventListener<DocumentSnapshot> {
                override fun onEvent(
                        snapshot: DocumentSnapshot?,
                        e: FirebaseFirestoreException?
                ) {
                    registro?.remove()
                    // Once the task is cancelled for lack of space, no further file is fetched.
                    if (isCancelled) return
                    if (e != null) {
                        Log.e("", "Listen failed!", e)
                        return
                    }
                    // A document with no data gives no download and no callback for this file.
                    if (snapshot!!.data != null) {
                        val descarga = snapshot.toObject(ImagenDescarga::class.java)!!
                        val rutaImagen = descarga.path
                        var photoFile = File(rutaImagen)
                        val storage = FirebaseStorage.getInstance()
                        // The gs URL is built from the document's path string, passed through
                        // File, which normalizes it, for example by dropping a trailing slash.
                        val ref = storage.getReferenceFromUrl("gs://storage-bucket.example/" + photoFile)
                        // Each download goes to a new file in the default temp directory with the
                        // prefix images and a name ending in jpg, because the suffix has no dot.
                        val localFile = File.createTempFile("images", "jpg")
                        ref.getFile(localFile)
                            .addOnSuccessListener(object : OnSuccessListener<FileDownloadTask.TaskSnapshot> {
                                override fun onSuccess(
                                        taskSnapshot: FileDownloadTask.TaskSnapshot
                                ) {
                                    // Space is re-measured after each file lands. Below the floor
                                    // the task is cancelled and the file is not kept. The
                                    // low-storage broadcast is shared with empezarDescarga through
                                    // mensaje.
                                    memoria = Utilerias().obtenerEspacioDisponible()
                                    // Space exactly at the floor still counts as enough.
                                    if(espacio_memoria <= memoria){
                                        Log.e("espacio_memoria_ok","okokokok")
                                    }else{
                                        if(!mensaje){
                                            //creamos intent
                                            Log.e("sin_memoria", "sin_memoria")
                                            Log.e("memoriaLibre","superada")
                                            val intent = Intent()
                                            intent.action = ACTION_SIN_MEMORIA
                                            applicationContext.sendBroadcast(intent)
                                            mensaje = true;
                                        }
                                        // After cancelling, the file is deleted and the callback
                                        // is not called for it.
                                        cancel(true)
                                        localFile.delete()
                                        return
                                    }
                                    Log.e("espacio_memoria_donw", memoria.toString())
                                    val rutaAbsoluta = localFile.absoluteFile.toString()
                                    // The stored path points at the local temp file, so
                                    // obtenerListaMediaDesarrollo skips this item later unless
                                    // that file is gone.
                                    descarga.path = rutaAbsoluta
                                    val realm = Realm.getDefaultInstance()
                                    // copyToRealmOrUpdate needs MediaBD to have a primary key and
                                    // replaces any row with the same key, so fetching a file again
                                    // overwrites its row.
                                    realm.beginTransaction()
                                    val media = MediaBD()
                                    media.nombre = descarga.nombre
                                    media.id = path
                                    media.idDesarrollo= descarga.idDesarrollo
                                    media.activo= descarga.activo
                                    media.firma= descarga.firma
                                    media.eliminado= descarga.eliminado
                                    media.path= descarga.path
                                    realm.copyToRealmOrUpdate(media)
                                    realm.commitTransaction()
                                    // The callback comes only after the commit, so empezarDescarga
                                    // counts a file once its row is saved.
                                    myCallback.onCallback(localFile)
                                    // El archivo se creó correctamente

                                }
                            }).addOnFailureListener(object : OnFailureListener {
                                override fun onFailure(it: Exception) {
                                    // A storage failure still answers the callback, so the count
                                    // in empezarDescarga moves forward and the desarrollo is
                                    // marked as failed.
                                    myCallback.onCallback(File("Error"))
                                }
                            })
                    }
                }
            })
        } catch (e: Exception){
            // Only errors thrown while setting up the listener reach this catch. Code inside the
            // listeners runs later, outside this try.
            Log.e("Error_Imagen", ""+e.toString())
        }
    }
    /**
     * Reads one desarrollo's Media index document, whose fields each hold one Media entry. Each
     * active, non-deleted item is added to arrayMedia when it has no MediaBD row or its stored
     * file no longer exists.
     */
    fun obtenerListaMediaDesarrollo(myCallback: CallBackListadoIndice, idDesarrollo: String) {
        try {
            val db = FirebaseFirestore.getInstance()
            val docRef =  db.collection("Corporativos").document(Utilerias().obtenerCorporativo(applicationContext)).collection("Desarrollos").document(idDesarrollo).collection("Indices").document("Media")
            var registro: ListenerRegistration? = null
            registro = docRef.addSnapshotListener(object : com.google.firebase.firestore.EventListener<DocumentSnapshot> {
                override fun onEvent(
                        snapshot: DocumentSnapshot?,
                        e: FirebaseFirestoreException?
                ) {
                    // Removed on the first event, so the index is read once and the callback fires
                    // at most once per id.
                    registro?.remove()
                    if (e != null) {
                        Log.e("error", "Listen failed!", e)
                        return
                    }

                    if (snapshot!!.data != null) {
                        val diccionario = snapshot.data as Map<String, Any>
                        for((key, value) in diccionario) {
                            var gSon: Gson = Gson()
                            // Each field value goes through a JSON tree into Media, because
                            // Firestore returns nested maps rather than typed objects.
                            var json = gSon.toJsonTree(value)
                            var media =  gSon.fromJson(json, Media::class.java)
                            // The explicit comparisons treat a null flag as not matching.
                            if(media.activo==true && media.eliminado==false ) {
                                val realm = Realm.getDefaultInstance()
                                var result: MediaBD? = realm.where(MediaBD::class.java).equalTo("id", media.id).findFirst()
                                if(result!=null){
                                    var rutaArchivo = result.path;
                                    var file = File(rutaArchivo)
                                    // A row whose file is missing, such as a cleared temp file, is
                                    // fetched again.
                                    if ( !file.exists()) {
                                        arrayMedia.add(media)
                                    }
                                }else{
                                    arrayMedia.add(media)
                                }
                            }
                        }
                    }else{
                        Log.e(":O", "no traigo nada")
                    }
                    // Called even when the document has no data, and it passes the shared list
                    // rather than only this id's items.
                    myCallback.onCallback(arrayMedia)
                }
            })
        } catch (e: Exception){
            Log.e("Error_Imagen", ""+e.toString())
        }
    }
    /**
     * Before starting background thread
     */
    override fun onPreExecute() {
        super.onPreExecute()
        Log.e("DownloadFileFromURL", "onPreExecute")
    }

    /**
     * Downloading file in background thread
     */
    override fun doInBackground(vararg json: String?): String? {
        var gSon = GsonBuilder().create()
        memoria = Utilerias().obtenerEspacioDisponible()

        Log.e("DownloadFileFromURL", json[0]+"          "+ memoria.toString())
        // json[0] must be a JSON array of id strings, so ["a","b"] gives two ids.
        this.arrayDesarrollosDescarga = gSon.fromJson(json[0], Array<String>::class.java).toList()

        // The cluster reads are started here but not awaited before the index requests.
        for(i in 0 until arrayDesarrollosDescarga.size){
            descargarClusterDesarrollo(arrayDesarrollosDescarga.get(i))
        }
        // Counts index answers. With three ids, the third callback starts the downloads.
        var respuestas = 0
        for(i in 0 until arrayDesarrollosDescarga.size){
            var callback = object : CallBackListadoIndice {
                override fun onCallback(arrayIndice: ArrayList<Media>) {
                    // Downloading starts once every id's listener has answered, so arrayMedia
                    // holds what all of them gathered.
                    if(++respuestas == arrayDesarrollosDescarga.size){
                        Log.e("onCallback", "Terminó")
                        empezarDescarga(arrayIndice)
                    }
                }
            }
            obtenerListaMediaDesarrollo(callback, arrayDesarrollosDescarga.get(i));
        }
        // Returns as soon as the requests are started. Their results arrive later through the
        // listeners, which may be after onPostExecute has already run.
        return null
    }
    /**
     * Fetches the desarrollo document and reads each cluster named in its clusters map by that
     * entry's id.
     */
    fun descargarClusterDesarrollo(idDesarrollo: String){
        val db = FirebaseFirestore.getInstance()
        db.collection("Corporativos").document(Utilerias().obtenerCorporativo(applicationContext)).collection("Desarrollos").document(idDesarrollo).get().
        addOnSuccessListener { snapshot ->
            if (snapshot.data != null) {
                val mDesarrolloDetalle = snapshot.toObject(DesarrolloDetalle::class.java)
                mDesarrolloDetalle?.let { desarrollo ->
                    if (desarrollo != null) {
                        desarrollo.clusters?.forEach {
                            descargarCluster(idDesarrollo, it.value.id)
                        }

                    }
                }
            }
        }.addOnCompleteListener {
            // Runs after success and after failure alike.
            Log.e("desarrolloDetalle", "Termino  "+idDesarrollo)
        }
    }
    /**
     * Reads one cluster document and maps it onto ClusterDetalle when it has data.
     */
    fun descargarCluster(idDesarrollo: String, idCluster: String){
        val db = FirebaseFirestore.getInstance()
        db.collection("Corporativos").document(Utilerias().obtenerCorporativo(applicationContext)).collection("Desarrollos").document(idDesarrollo).collection("Clusters").document(idCluster).get().
        addOnSuccessListener { snapshot ->
            if (snapshot.data != null) {
                val cluster = snapshot.toObject(ClusterDetalle::class.java)
            }
        }.addOnCompleteListener {
            Log.e("desarrolloDetalle", "Termino  "+idDesarrollo+"   "+idCluster)
        }
    }

    /**
     * After completing background task
     */
    override fun onPostExecute(file_url: String?) {
        Log.e("DownloadFileFromURL", "onPostExecute")
    }
}
