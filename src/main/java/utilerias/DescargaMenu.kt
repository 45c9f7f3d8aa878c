/*
 * Keeps one media document of the current corporate account mirrored on the device. It records the
 * document's metadata in Realm, downloads the referenced archive from Firebase Storage into a
 * private directory, and unpacks it into filesDir. Before unpacking, it checks that every entry
 * stays inside that folder. Only after extraction succeeds is the media id stored in
 * SharedPreferences, under a key that obtenerAssetsBandera reads back. agregarIconosPrototipo
 * later builds icon file paths under filesDir, using the folder named by a stored Realm record.
 */
package utilerias

import android.content.Context
import android.content.ContextWrapper
import android.util.Log

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage

import elvovo.Desarrollos

import io.realm.Realm

import java.io.File

import modelo.ImagenDescarga
import modelo.InfoDpto
import modelo.MediaBD

import net.lingala.zip4j.core.ZipFile
import net.lingala.zip4j.model.FileHeader

class DescargaMenu {
    fun descargaAssets(path: String, context: Context) {
            val db = FirebaseFirestore.getInstance()
            // The document path is Corporativos/<corporate id>/Media/<path>. The listener fires
            // again on every change, repeating the whole download and extraction.
            val docRef = db.collection("Corporativos").document(Utilerias().obtenerCorporativo(context)).collection("Media").document(path)
            docRef.addSnapshotListener { snapshot, e ->
                if (e != null) {
                    Log.e("", "Listen failed!", e)
                    return@addSnapshotListener
                }

                if (snapshot!!.data != null) {
                    val descarga = snapshot.toObject(ImagenDescarga::class.java)
                    Log.e("Parh", descarga!!.path + "")
                    val fileName = File(descarga.path!!).name
                    val sourceFile = File(descarga.path)

                    val storage = FirebaseStorage.getInstance()
                    val storageRef = storage.getReferenceFromUrl("gs://storage-bucket.example/$sourceFile")

                    // Create local filesystem path
                    val cw = ContextWrapper(context)
                    // The directory name is the object's parent path with slashes turned into
                    // underscores. For example, "a/b/pack.zip" gives a directory named from "a_b".
                    val directory = cw.getDir(sourceFile.parent.replace("/", "_"), Context.MODE_PRIVATE)
                    val localFile = File(directory, sourceFile.name)

                    // The Realm record is upserted by id before the download starts. Its path
                    // field holds the local file location, not the storage path.
                    val realm = Realm.getDefaultInstance()
                    realm.beginTransaction()
                    val bd = MediaBD()
                    bd.nombre = descarga.nombre
                    bd.id = path
                    bd.idDesarrollo = descarga.idDesarrollo
                    bd.activo = descarga.activo
                    bd.firma = descarga.firma
                    bd.eliminado = descarga.eliminado
                    bd.path = localFile.toString()
                    realm.copyToRealmOrUpdate(bd)
                    realm.commitTransaction()

                    storageRef.getFile(localFile).addOnSuccessListener {
                                Log.e("Descarga", " Descargado en $localFile")
                            }.addOnProgressListener { taskSnapshot ->
                                val progress = 100 * taskSnapshot.bytesTransferred / taskSnapshot.totalByteCount
                                // Integer percentage, for example 512 of 2048 bytes gives 25.
                                Log.e("Progreso", "$progress")
                            }.addOnCompleteListener {
                                Log.e("Termino", "Termino ${localFile.path}")
                                // This runs whether the download succeeded or failed. Any
                                // exception while opening, checking or extracting the archive is
                                // caught below and only logged.
                                if (context != null) {
                                    try {
                                        val zipFile = ZipFile(localFile.path)
                                        if (zipFile.isEncrypted) {
                                            zipFile.setPassword("")
                                        }
                                        // This check must come before extractAll. If any entry
                                        // fails it, the throw skips both extraction and the saved
                                        // flag.
                                        verificaEntradasZip(zipFile, File(context.filesDir.path + "/"))
                                        zipFile.extractAll(context.filesDir.path + "/")
                                        Log.e("unzip", context.filesDir.path)
                                        guardaAssetsBandera(media = path, context = context)
                                    } catch (e: Exception) {
                                        Log.e("unzip", "error$e")
                                    }

                                }
                            }
                }
            }
    }

    /**
     * Resolves each entry name against the destination and compares canonical paths. For example,
     * "../x" resolves outside the destination and raises IOException.
     */
    private fun verificaEntradasZip(zipFile: ZipFile, destino: File) {
        val rutaBase = destino.canonicalPath
        // The trailing separator stops a sibling such as ".../files2/x" from passing as being
        // inside ".../files".
        val prefijo = rutaBase + File.separator
        for (header in zipFile.fileHeaders) {
            val nombre = (header as FileHeader).fileName
            val rutaEntrada = File(destino, nombre).canonicalPath
            if (rutaEntrada != rutaBase && !rutaEntrada.startsWith(prefijo)) {
                throw java.io.IOException("Entrada fuera del directorio de destino: $nombre")
            }
        }
    }

    /**
     * The key is the corporate id followed by "media", so each corporate account keeps its own
     * flag. commit() writes synchronously.
     */
    fun guardaAssetsBandera(media: String, context: Context) {
            val sharedPreferences = context.getSharedPreferences("assetsGuardados", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putString(Utilerias().obtenerCorporativo(context) + "media", media)
            editor.commit()
            Log.e("Assets", "Guardado")
    }

    fun obtenerAssetsBandera(context: Context): String{
            Log.e("Assets", "Obtener")
            val sharedPreferences = context.getSharedPreferences("assetsGuardados", Context.MODE_PRIVATE)
            // Returns an empty string when no extraction has been recorded for this corporate
            // account.
            val media = sharedPreferences.getString( Utilerias().obtenerCorporativo(context) + "media", "")!!
            return media

    }

    /**
     * Mutates the given list in place and returns that same list. It stays unchanged when assets,
     * the package or its Realm record is missing. Each element's icon key is looked up in the
     * prototipo map. Elements without a match keep their old values.
     */
    fun agregarIconosPrototipo(caracteristicasArray: MutableList<InfoDpto>, applicationContext: Context, media: String): MutableList<InfoDpto> {
        val assets = Desarrollos.corporativo?.assets
        val paquete = assets?.paquete
        if (assets != null && paquete != null) {
            val mdb = Realm.getDefaultInstance().where(MediaBD::class.java).equalTo("id", paquete.idMedia).findFirst()

            if(mdb != null){
                for((i, element) in caracteristicasArray.withIndex()){
                    Log.e("caracteristicasArray", "${element.icon}")
                    val icono = assets.prototipo!![element.icon]
                    if(icono != null){
                        Log.e("icono", icono.nombre+" , "+ icono.icono)
                        // For example, nombre "pack" and icono "bed.png" give
                        // filesDir/pack/bed.png. The color gets a leading "#".
                        caracteristicasArray[i].fileIcon = File(applicationContext.filesDir.path+"/"+mdb.nombre+"/"+icono.icono).absoluteFile
                        icono.color?.let { caracteristicasArray[i].colorIcon = "#"+it.hexColor }
                    }
                }
            }

        }
         return caracteristicasArray
    }
}
