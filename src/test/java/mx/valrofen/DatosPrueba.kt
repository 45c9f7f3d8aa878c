package mx.valrofen

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.nio.file.Files
import java.time.Duration

/**
 * Each test works on its own copy of the sample data in stubs/data, so what one test writes
 * (a session, a document) never reaches another.
 */
object DatosPrueba {

    fun preparar(): File {
        val dir = Files.createTempDirectory("datos").toFile()
        File("stubs/data").copyRecursively(dir)
        System.setProperty("firebase.stub.dir", dir.path)
        // One external storage for the whole run: the FileProvider created below keeps its roots.
        val externo = File("target/almacenamiento-externo").absoluteFile.apply { mkdirs() }
        ShadowEnvironment.setExternalStorageDirectory(externo.toPath())
        ShadowEnvironment.setExternalStoragePublicDirectory(externo.toPath())
        iniciarProveedores()
        return dir
    }

    /**
     * Creates the manifest's content providers (Picasso's gives Picasso.get() its context), as
     * Android does when the app starts; Robolectric creates them only on first use.
     */
    fun iniciarProveedores() {
        val app = RuntimeEnvironment.getApplication()
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers
            ?.forEach { app.contentResolver.acquireContentProviderClient(it.authority)?.close() }
    }

    /** Signs the account in, as if it had signed in on an earlier run. */
    fun sesion(dir: File, uid: String) = File(dir, "session.json").writeText("""{"uid":"$uid"}""")

    fun documento(dir: File, ruta: String, json: String) =
        File(dir, "firestore/$ruta.json").apply { parentFile.mkdirs() }.writeText(json)

    /** Runs what the stand-ins and the app posted to the main looper. */
    fun procesar() = shadowOf(Looper.getMainLooper()).idle()

    /** Whether the view shows a picture, not the placeholder the loaders show meanwhile. */
    fun conFoto(vista: ImageView): Boolean = (vista.drawable as? BitmapDrawable)?.bitmap
        ?.sameAs((vista.context.getDrawable(R.drawable.placeholder) as BitmapDrawable).bitmap) == false

    /**
     * Whether the image loaders (Glide, Picasso), which decode on their own threads and deliver
     * after a short delay, show a picture in the view within about ten seconds (the full suite loads the machine).
     */
    fun imagenMostrada(vista: ImageView): Boolean {
        repeat(200) {
            if (conFoto(vista)) return true
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
        return false
    }

    /**
     * The PDF a share hands on, read as the receiving app reads it: through a content URI of the
     * app's FileProvider that it is granted to read.
     */
    fun pdfCompartido(envio: Intent): File {
        val uri = envio.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("mx.valrofen.moviliarias", uri.authority)
        assertTrue(envio.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val copia = File(Files.createTempDirectory("recibido").toFile(), uri.lastPathSegment!!)
        RuntimeEnvironment.getApplication().contentResolver.openInputStream(uri)!!.use { copia.writeBytes(it.readBytes()) }
        return copia
    }
}
