/*
 * Opens ZoomImageRef with an ImagenRef that holds only an idMedia and checks where its picture
 * comes from. A MediaBD row in Realm pointing at a file on disk is shown directly, while a failed
 * Storage download leaves both Realm and the ImageView empty. Each test edits files in the fixture
 * folder from DatosPrueba.preparar to pick the path taken.
 */
package mx.valrofen

import android.content.Intent
import android.widget.ImageView
import io.realm.Realm
import modelo.ImagenRef
import modelo.MediaBD
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The media pipeline (Utilerias.colocarImagen) as ZoomImageRef uses it for an ImagenRef. */
@RunWith(RobolectricTestRunner::class)
class ZoomImageRefTest {
    lateinit var datos: File
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun preparar() {
        datos = DatosPrueba.preparar()
        // The saved corporativo "Shared" matches the Shared folder of the storage fixture used
        // below.
        app.getSharedPreferences("corporativoFavorito", 0).edit().putString("corporativo", "Shared").commit()
        // Realm must be initialised before the tests read or write MediaBD rows.
        Realm.init(app)
    }

    private fun abrir(idMedia: String): ImageView {
        val ref = ImagenRef().apply { this.idMedia = idMedia }
        val zoom = Robolectric.buildActivity(ZoomImageRef::class.java, Intent(app, ZoomImageRef::class.java).putExtra("imagenRef", ref)).setup().get()
        return zoom.findViewById(R.id.img)
    }

    private fun fila(id: String) = Realm.getDefaultInstance().where(MediaBD::class.java).equalTo("id", id).findFirst()

    @Test
    fun unaImagenYaGuardadaSeMuestraDelDiscoSinDescargarla() {
        val local = File(app.filesDir, "lobby.png")
        File(datos, "storage/storage-bucket.example/Shared/torreNorte/lobby.png").copyTo(local)
        // The row's path points at the copy in filesDir; deleting the Firestore media document
        // next leaves this row as the only source, so a shown image must have come from disk.
        Realm.getDefaultInstance().executeTransaction { it.copyToRealmOrUpdate(MediaBD(id = "lobbyTorreNorte", nombre = "lobby.png", path = local.path)) }
        File(datos, "firestore/Corporativos/Shared/Media/lobbyTorreNorte.json").delete()
        assertTrue(DatosPrueba.imagenMostrada(abrir("lobbyTorreNorte")))
    }

    @Test
    fun unaDescargaFallidaDeStorageNoGuardaNadaNiMuestraNada() {
        // With the stored file gone, the tests expect no MediaBD row and no drawable once pending
        // work runs.
        File(datos, "storage/storage-bucket.example/Shared/torreNorte/lobby.png").delete()
        val imagen = abrir("lobbyTorreNorte")
        DatosPrueba.procesar()
        assertNull(fila("lobbyTorreNorte"))
        assertNull(imagen.drawable)
    }
}
