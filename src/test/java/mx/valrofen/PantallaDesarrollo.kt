package mx.valrofen

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.firestore.FirebaseFirestore
import correostub.ServidorCorreo
import elvovo.Desarrollos
import io.realm.Realm
import modelo.Corporativo
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import remoto.Servicios
import java.io.File
import java.time.Duration

/** The development screen as the home screens open it. */
object PantallaDesarrollo {

    /**
     * What a home screen has done before a development is tapped: the corporativo chosen, its
     * document in Desarrollos.corporativo and its e-mail service in Servicios.urlRoot, Realm ready.
     */
    fun corporativo(corporativo: String = "Shared") {
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences("corporativoFavorito", 0).edit().putString("corporativo", corporativo).commit()
        Realm.init(app)
        FirebaseFirestore.getInstance().collection("Corporativos").document(corporativo).get().addOnSuccessListener {
            Desarrollos.corporativo = it.toObject(Corporativo::class.java)
            Servicios.urlRoot = Desarrollos.corporativo!!.configEmailServices?.urlRoot
        }
        DatosPrueba.procesar()
    }

    /** Starts the screen with the development's id, as the home screens' taps do. */
    fun <T : Activity> abrir(pantalla: Class<T>, idDesarrollo: String): T {
        corporativo()
        val intent = Intent(RuntimeEnvironment.getApplication(), pantalla).putExtra("idDesarrollo", idDesarrollo)
        return Robolectric.buildActivity(pantalla, intent).setup().get().also { DatosPrueba.procesar() }
    }

    /** Taps the menu row at that position. */
    fun tocar(menu: RecyclerView, posicion: Int) {
        menu.scrollToPosition(posicion)
        menu.measure(0, 0); menu.layout(0, 0, 1000, 4000)
        menu.findViewHolderForAdapterPosition(posicion)!!.itemView.performClick()
        DatosPrueba.procesar()
    }

    /**
     * Storage as on a device: the public folders (Downloads) inside the external storage, one
     * folder for the whole run (FileProvider keeps the roots it first saw), writing allowed.
     */
    fun almacenamiento() {
        val externo = File("target/almacenamiento-externo").absoluteFile.apply { deleteRecursively(); mkdirs() }
        ShadowEnvironment.setExternalStorageDirectory(externo.toPath())
        ShadowEnvironment.setExternalStoragePublicDirectory(externo.toPath())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /** Starts the e-mail stand-in and points the corporativo's urlRoot (in the data folder) at it. */
    fun servicioDeCorreo(datos: File, corporativo: String = "Shared") {
        val url = ServidorCorreo.iniciar()
        val documento = File(datos, "firestore/Corporativos/$corporativo.json")
        documento.writeText(documento.readText().replace("http://127.0.0.1:8089/", url))
    }

    /** Lets the document listeners poll the files again (they do every 500 ms). */
    fun esperar() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
}
