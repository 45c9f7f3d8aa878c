/*
 * Shows a model as a series of numbered frame images that the user steps through by dragging
 * across the image. onCreateView looks for a stored Realm record and the extracted first frame,
 * and if either is missing it calls descargarPDF. That method reads a Firestore media document,
 * saves a MediaBD record, downloads a zip from Firebase Storage and passes it to
 * desempaquetarArchivosDeZip. That method extracts the zip and then calls loadMaqueta.
 * nombreFolder, nombreFile and inicio are shared by all these steps and must be set before any
 * frame is decoded.
 */
package secciones

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.storage.FileDownloadTask
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.OnProgressListener
import io.realm.Realm
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipInputStream
import menu_principal.FragmentDesarrollo
import modelo.ImagenDescarga
import modelo.MediaBD
import mx.valrofen.R
import utilerias.Utilerias

class MaquetaID : FragmentDesarrollo() {

    /**
     * Touch x of the previous down or move event, used by the drag handler as the reference point
     * for the next move.
     */
    private var startX:Int=0
    /**
     * Highest step index before modifySrcR wraps back to 1; set to framesTotales minus one.
     */
    private var maxNum: Int = 0
    private var currentX:Int=0
    /**
     * Step counter for the frame browser; loadMaqueta sets it to 1 and modifySrcR and modifySrcL
     * move it by two per step.
     */
    private var scrNum:Int=0
    lateinit var progressBarMaqueta:ProgressBar
    lateinit var progressBar3:ProgressBar
    lateinit var imgMaqueta: ImageView
    var imagenes: java.util.ArrayList<Bitmap>? = null
    /**
     * Folder under filesDir that holds the extracted frames: the downloaded file's name without
     * its extension.
     */
    var nombreFolder:String = ""
    /**
     * Frame file name pattern relative to nombreFolder; its "##" is replaced by a two-digit frame
     * number.
     */
    var nombreFile:String = ""
    /**
     * Two-digit form of frameInicio used to name the first frame, e.g. 5 becomes "05" while 12
     * stays "12".
     */
    var inicio:String = ""
    /**
     * Firestore listener from descargarPDF, held so it can be removed on first data or when the
     * view is destroyed.
     */
    private var registroMedia: ListenerRegistration? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_maqueta_id, container, false)
        progressBarMaqueta = view.findViewById(R.id.progressBarMaqueta)
        imgMaqueta = view.findViewById(R.id.imgMaqueta)
        progressBar3 = view.findViewById(R.id.progressBar3)
        progressBar3.visibility = View.GONE
        val Maq = (desarrollo.maqueta)
        if(Maq!=null){
            Log.e("maqueta",""+Maq!!.idMedia)
            Log.e("maqueta",""+Maq!!.frameInicio)

            Log.e("maqueta",""+Maq!!.framesTotales)
            Log.e("maqueta",""+Maq!!.frameNombre)
            val file = File(Maq!!.frameNombre)
            Log.e("maqueta",""+file.parent)
            // Frames are not reloaded from the model object after this, so these fields must be
            // set before loadMaqueta or the download path runs.
            maxNum = Maq.framesTotales-1
            nombreFile = Maq.frameNombre
            inicio = Maq.frameInicio.toString()
            if(Maq.frameInicio.toString().length == 1){
                inicio = "0"+Maq.frameInicio.toString()
            }

            Utilerias().ListarArchivos("/data/user/0/mx.valrofen.moviliarias/files/")

            val idMaqueta = Maq.idMedia
            // A non-null result means a media record was saved earlier; its path gives the name of
            // the extraction folder.
            var existeMaqueta = Utilerias().consultaBDMaqueta(Maq)
            if(existeMaqueta!=null){
                Log.e("existeMaqueta","si_maqueta en la bd , verificar que exista y mostrar")
                Log.e("it",""+existeMaqueta.path)
                Log.e("it",""+existeMaqueta.nombre)
                Log.e("it",""+existeMaqueta.idDesarrollo)

                progressBarMaqueta.visibility = View.GONE
                var path = File(existeMaqueta.path).name
                // Strips the extension, so "maqueta.zip" gives "maqueta"; a name with no dot makes
                // lastIndexOf return -1 and substring throw.
                var name = path.substring(0,path.lastIndexOf('.'))
                Log.e("path",""+name)
                nombreFolder = path.substring(0,path.lastIndexOf('.'))
                Utilerias().ListarArchivos("/data/user/0/mx.valrofen.moviliarias/files/"+nombreFolder+"/")
                Log.e("existe?",""+context!!.filesDir.path +"/"+nombreFile.replace("##",inicio))
                // A stored record alone is not enough: the first frame must also exist on disk,
                // otherwise the zip is downloaded and extracted again.
                if(File(context!!.filesDir.path +"/"+nombreFolder+"/"+nombreFile.replace("##",inicio)).exists()){
                    Log.e("wawawawawawawa","siii")
                    loadMaqueta()
                }else{
                    Log.e("wawawawawawawa","noo")

                    progressBarMaqueta.visibility = View.VISIBLE
                    descargarPDF(idMaqueta)
                }


            }else{
                Log.e("existeMaqueta","no_maqueta en la bd descargar")
                progressBarMaqueta.visibility = View.VISIBLE
                descargarPDF(idMaqueta)
            }
        }else{
            Log.e("ma","null")
        }

        return view
    }
    /**
     * Despite the name, the parameter is the media id: it names the Firestore document and becomes
     * the MediaBD id.
     */
    fun descargarPDF(path:String){

        val db = FirebaseFirestore.getInstance()
        // Document Corporativos/{corporate id}/Media/{id}; activity must be attached here or the
        // !! throws.
        val docRef = db.collection("Corporativos").document(Utilerias().obtenerCorporativo(activity!!)).collection("Media").document(path)

        // The snapshot listener is removed once the first snapshot with data arrives, so later
        // changes to the document do not start a new download.
        registroMedia = docRef.addSnapshotListener(object :
            EventListener<DocumentSnapshot> {
            override fun onEvent(
                snapshot: DocumentSnapshot?,
                e: FirebaseFirestoreException?
            ) {
                if (e != null) {
                    Log.e("", "Listen failed!", e)
                    return
                }

                // Snapshots that arrive after the fragment is detached are ignored, since file
                // paths need a context.
                val ctx = context ?: return

                if (snapshot!!.data != null) {
                    registroMedia?.remove()
                    // A document whose data does not map to ImagenDescarga makes the !! throw.
                    val imagenDescarga:ImagenDescarga = snapshot.toObject(ImagenDescarga::class.java)!!

                    Log.e("Parh", "" +imagenDescarga.path)
                    Log.e("path",""+File(imagenDescarga.path).name)
                    var nombreArchivo = File(imagenDescarga.path).name
                    var name = nombreArchivo.substring(0,nombreArchivo.lastIndexOf('.'))
                    Log.e("path",""+name)
                    nombreFolder = nombreArchivo.substring(0,nombreArchivo.lastIndexOf('.'))
                    // The extraction folder is named after the remote file name without extension,
                    // matching how onCreateView finds it on later visits.
                    if(!File(ctx.filesDir.path +"/"+nombreFolder).exists()){
                        File(ctx.filesDir.path +"/"+nombreFolder).mkdir()
                        Log.e("FW_Maqueta","creada ")
                    }



                    var file = File(imagenDescarga.path)

                    val storage = FirebaseStorage.getInstance()
                    // The remote object is found by appending the document's path to a fixed
                    // bucket URL.
                    var storageRef = storage.getReferenceFromUrl("gs://storage-bucket.example/"+file)

                    // getDir creates or opens a private directory whose name is prefixed with
                    // "app_"; slashes in the remote parent path become underscores, so "a/b" gives
                    // "app_a_b".
                    var archivo = ContextWrapper(context).getDir(""+file.parent.replace("/","_"), Context.MODE_PRIVATE)
                    // Create or retrieve your file
                    var archivo_jalado = File(archivo, file.name)

                    //guardar nuevo media en a bd------------------------
                    val realm = Realm.getDefaultInstance()
                    // The record is written before the download begins, and its path is set to the
                    // local zip location so onCreateView can later derive the folder name from it.
                    realm.beginTransaction()
                    val mediaBD = MediaBD()
                    mediaBD.nombre =imagenDescarga.nombre
                    mediaBD.id = path
                    mediaBD.idDesarrollo = imagenDescarga.idDesarrollo
                    mediaBD.activo = imagenDescarga.activo
                    mediaBD.firma = imagenDescarga.firma
                    mediaBD.eliminado = imagenDescarga.eliminado
                    mediaBD.path = archivo_jalado.toString()
                    // copyToRealmOrUpdate replaces any earlier record with the same id instead of
                    // adding a duplicate.
                    realm.copyToRealmOrUpdate(mediaBD)
                    realm.commitTransaction()
                    //fin guardar nuevo media en a bd--------------------

                    storageRef.getFile(archivo_jalado)
                        .addOnSuccessListener(object :
                            OnSuccessListener<FileDownloadTask.TaskSnapshot> {
                            override fun onSuccess(taskSnapshot: FileDownloadTask.TaskSnapshot) {
                                Log.e("Descarga", " Descargado en " + archivo_jalado)

                            }
                        })
                        .addOnProgressListener(object :
                            OnProgressListener<FileDownloadTask.TaskSnapshot> {
                            override fun onProgress(taskSnapshot: FileDownloadTask.TaskSnapshot) {
                                Log.e(
                                    "Progreso",
                                    "" + 100 * taskSnapshot.bytesTransferred / taskSnapshot.totalByteCount
                                )
                                // Integer percent, e.g. 512 of 2048 bytes gives 25; once it
                                // reaches 100 the first bar is swapped for progressBar3, which
                                // stays visible until extraction finishes.
                                val progreso:Long = 100 * taskSnapshot.bytesTransferred / taskSnapshot.totalByteCount
                                progressBarMaqueta.progress = progreso.toInt()
                                if(progreso>=100){
                                    progressBar3.visibility = View.VISIBLE
                                    progressBarMaqueta.visibility = View.GONE

                                }
                            }

                        })
                        .addOnCompleteListener(object :
                            OnCompleteListener<FileDownloadTask.TaskSnapshot> {
                            override fun onComplete(it: Task<FileDownloadTask.TaskSnapshot>) {
                                Log.e("Termino", "Termino "+archivo_jalado.path)
                                // On a failed download both bars are hidden and nothing is
                                // extracted.
                                if (!it.isSuccessful) {
                                    progressBarMaqueta.visibility = View.GONE
                                    progressBar3.visibility = View.GONE
                                    return
                                }

                                var contextRead = this@MaquetaID.context

                                if ( contextRead != null) { // the fragment may no longer be attached
                                    Log.e("maqueta",""+File(nombreFile).parent)
                                    // Makes sure the subfolder named by nombreFile's own parent
                                    // exists under the extraction folder before files are written.
                                    if(!File(contextRead!!.filesDir.path +"/"+nombreFolder+"/"+File(nombreFile).parent).exists()){
                                        File(contextRead!!.filesDir.path +"/"+nombreFolder+"/"+File(nombreFile).parent).mkdir()
                                    }

                                   // Extraction also hides progressBar3 and shows the first frame
                                   // when it succeeds.
                                   desempaquetarArchivosDeZip(archivo_jalado.path, contextRead!!.filesDir.path +"/"+nombreFolder)

                                }



                            }

                        })



                }
            }
        })

    }
    /**
     * Extracts each zip entry under carpetaDestino, keeping the entry's relative path, then shows
     * the first frame; it returns true on success and false after printing the stack trace of a
     * file or IO error.
     */
    fun desempaquetarArchivosDeZip(rutaZip: String?, carpetaDestino: String): Boolean {

        Log.e("carpetaDestino",""+carpetaDestino)
        try {
            // Vemos el archivo ZIP
            val archivoZip = FileInputStream(rutaZip)
            // Creamos el flujo del archivo ZIP
            val flujoZip = ZipInputStream(archivoZip)

            // sacamos el primer elemento
            var elemento = flujoZip.nextEntry

            // Si el elemento no es nulo
            while (elemento != null) {
                println("Archivo leido: ${elemento.name}");

                // Creamos una ruta con la carpeta destino y el nombre del archivo en el ZIP
                val nuevoArchivo = File(
                    carpetaDestino + File.separator + elemento.name
                )

                Log.e("nuevoArchivo",""+nuevoArchivo)
                // Solo se escriben archivos que queden dentro de la carpeta destino
                val rutaDestino = File(carpetaDestino).canonicalPath + File.separator
                // Canonical paths resolve ".." parts, so an entry such as "../x.png" lands outside
                // the destination and is skipped without being written.
                if (!nuevoArchivo.canonicalPath.startsWith(rutaDestino)) {
                    elemento = flujoZip.nextEntry
                    continue
                }
                if (elemento.isDirectory) {
                    nuevoArchivo.mkdirs()
                    elemento = flujoZip.nextEntry
                    continue
                }
                // Creates parent folders for entries whose directories are not listed before their
                // files in the zip.
                nuevoArchivo.parentFile?.mkdirs()
                // Lo copiamos al disco
                val salida = FileOutputStream(nuevoArchivo)
                // Indicamos el buffer y la variable que contiene que los datos leidos
                val buffer = ByteArray(1024)
                // read returns -1 at the end of the current entry only, so each loop copies one
                // entry in blocks of up to 1024 bytes.
                var datosLeidos = flujoZip.read(buffer, 0, buffer.size)

                // Mientras no se llegue al final de la entrada
                while (datosLeidos != -1) {
                    // Lo escribimos en el archivo
                    salida.write(buffer, 0, datosLeidos)
                    // Volvemos a leer
                    datosLeidos = flujoZip.read(buffer, 0, buffer.size)
                }

                // Terminamos de escribir
                salida.flush()
                // Cerramos el archivo
                salida.close()

                Log.e("salida",""+salida)
                // Obtenemos el siguiente elemento
                elemento = flujoZip.nextEntry
            }

            // Cerramos de leer el zip
            flujoZip.close()

            Log.e("oculta","awawawa")
            Log.e("progres","3 GONE")
            progressBar3.visibility = View.GONE
            // The view is only updated after every entry has been written, so the first frame
            // exists when it is decoded.
            loadMaqueta()
            // Devolvemos ok
            return true
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }


        // Si hay una excepción devolvemos que no
        return false



    }

    /**
     * Shows the first frame, named with inicio, and installs the drag handler that swaps frames;
     * context must be attached, since the !! throws otherwise.
     */
    fun loadMaqueta(){

        // imgLogo is ProyectoID's and stays unset until the presentation has been opened
        try { imgLogo.visibility = View.GONE } catch (e: UninitializedPropertyAccessException) {}
        imagenes = java.util.ArrayList()
        Log.e("voi pa set","ma")

        // decodeFile returns null for a missing file, which leaves the image view empty.
        imgMaqueta.setImageBitmap(BitmapFactory.decodeFile(context!!.filesDir.path +"/"+ nombreFolder+"/"+nombreFile.replace("##",inicio)))
        scrNum =1
        imgMaqueta.setOnTouchListener(object : View.OnTouchListener {

            override fun onTouch(v: View, event: MotionEvent): Boolean  {
                when (event.action) {
                    MotionEvent.ACTION_DOWN-> {
                        startX = event.x.toInt()
                        Log.e("startX", "" + startX)

                    }
                    MotionEvent.ACTION_MOVE-> {
                        currentX = event.x.toInt()
                        Log.e("currentX", "" + currentX)
                        // A leftward move of 10 pixels or more steps forward, a rightward move of
                        // 10 pixels or more steps backward, and smaller moves change nothing.
                        if (currentX - startX <= -10) {
                            // modificar imagenes mostradas

                            modifySrcR()
                        } else if (currentX - startX >= 10) {
                            modifySrcL()
                        }
                        // The reference point moves with every move event, so a long drag fires
                        // one frame step for each 10 pixels travelled.
                        startX = event.x.toInt()
                        Log.e("startX", "" + startX)

                    }
                }
                // Returning true consumes the gesture, which keeps the view receiving the move
                // events that follow the down event.
                return true
    }
    })
    }
    /**
     * Shows the frame numbered scrNum minus one, with 0 raised to 1, then adds 2 to scrNum.
     * Starting from 1 this shows 01, 02, 04, 06; once scrNum passes maxNum it restarts at 1. For
     * example, with maxNum 35, 37 becomes 1 and frame 01 is shown.
     */
    private fun modifySrcR() {
        Log.e("modifySrcR", "modifySrcR")

        var scrNum2: Int = scrNum
        if (scrNum > maxNum) {
            scrNum = 1
        }
        if (scrNum > 0) {
            scrNum2 = scrNum - 1
            if(scrNum2 == 0) scrNum2=1
            var numpadding:String = scrNum2.toString()
            // Pads to two digits so the number matches the "##" slot in the pattern, e.g. 7
            // becomes "07".
            if(numpadding.length == 1 ){
                numpadding = "0"+numpadding
            }

            imgMaqueta.setImageBitmap(BitmapFactory.decodeFile(context!!.filesDir.path +"/"+ nombreFolder+"/"+ nombreFile.replace("##",numpadding)))
            scrNum += 1
            scrNum += 1
        }
    }

    /**
     * Mirror of modifySrcR: a scrNum of zero or below wraps to maxNum, then frame scrNum minus one
     * is shown and scrNum drops by 2. With maxNum 35, 0 becomes 35, shows frame 34 and leaves
     * scrNum at 33.
     */
    private fun modifySrcL() {

        var scrNum2: Int = scrNum

        if (scrNum <= 0) {
            scrNum = maxNum
        }
        // After the wrap scrNum is always at most maxNum, because it only decreases here and
        // modifySrcR resets it to 1 once it passes maxNum.
        if (scrNum <= maxNum) {
            scrNum2 = scrNum - 1
            if(scrNum2 == 0) scrNum2=1
            var numpadding:String = scrNum2.toString()
            if(numpadding.length == 1 ){
                numpadding = "0"+numpadding
            }

            imgMaqueta.setImageBitmap(BitmapFactory.decodeFile(context!!.filesDir.path +"/"+ nombreFolder+"/"+ nombreFile.replace("##",numpadding)))
            scrNum -= 1
            scrNum -= 1
        }

    }

    /**
     * Removes the Firestore listener so that a snapshot arriving after the view is gone cannot
     * start a download.
     */
    override fun onDestroyView() {
        registroMedia?.remove()
        registroMedia = null
        super.onDestroyView()
    }


}
