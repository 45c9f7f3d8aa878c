/*
 * Test helper that opens a section inside the real development menu. It also provides steps the
 * section tests share: letting the main looper run, laying out a list to read its rows, and
 * waiting for an image load. abrir runs pending work both after the menu starts and after the
 * fragment is attached, so callers get a section that has already loaded its data.
 */
package secciones

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.PicassoProvider
import elvovo.Desarrollos
import io.realm.Realm
import menu_principal.FragmentDesarrollo
import menu_principal.MenuPrincipal
import mx.valrofen.DatosPrueba
import mx.valrofen.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Opens the development screen of the sample development torreNorte (corporativo Shared, as
 * saved at sign-in) and shows one of its sections in it the way its menu does: the fragment
 * secciones.<id> built by reflection, given the development the screen loaded.
 */
object Seccion {
    fun abrir(id: String): Pair<MenuPrincipal, FragmentDesarrollo> {
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences("corporativoFavorito", 0).edit().putString("corporativo", "Shared").commit()
        Realm.init(app)
        // On a device Picasso gets its context from the provider its AAR adds to the merged manifest.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // Without a corporativo the screen builds no menu of its own, so only this section shows.
        Desarrollos.corporativo = null
        val intent = Intent(app, MenuPrincipal::class.java).putExtra("idDesarrollo", "torreNorte")
        val menu = Robolectric.buildActivity(MenuPrincipal::class.java, intent).setup().get()
        DatosPrueba.procesar()
        // The class must have a no-argument constructor and extend FragmentDesarrollo, or this
        // throws.
        val fragment = Class.forName("secciones.$id").newInstance() as FragmentDesarrollo
        // Fails with a null error if the menu has not loaded the development by this point.
        fragment.desarrollo = menu.desarrollo!!
        menu.fragmentDesarrollo = fragment
        // commitNow attaches the fragment synchronously, before the pending work below runs.
        menu.supportFragmentManager.beginTransaction().replace(R.id.frameLayout, fragment).commitNow()
        DatosPrueba.procesar()
        return menu to fragment
    }

    /** Lets layout passes, posted work and downloads run. */
    fun dibujar() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /** The rows a list shows, laid out on a large area. */
    fun filas(lista: RecyclerView): List<View> {
        // Specs of 0 are UNSPECIFIED, so the list sizes itself to its content; only rows within
        // the 2000 px layout are attached and returned.
        lista.measure(0, 0); lista.layout(0, 0, 2000, 2000)
        return (0 until lista.childCount).map { lista.getChildAt(it) }
    }

    /** The picture Glide put in a view: it decodes on its own threads and posts the result. */
    fun foto(vista: ImageView): Bitmap {
        DatosPrueba.imagenMostrada(vista)
        return (vista.drawable as BitmapDrawable).bitmap
    }
}
