/*
 * Test helper that opens a section fragment on its own, in a bare AppCompatActivity rather than in
 * the menu. The development is read from Firestore, and the fragment gets either a galeriaKey or
 * an orientacion argument. preparar must run first so Realm and Picasso are ready. abrir runs no
 * pending work itself, so tests call DatosPrueba.procesar when they need downloads finished.
 * pagina and filas measure views at fixed sizes so pages and rows can be read without a window.
 */
package secciones

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.firebase.firestore.FirebaseFirestore
import com.squareup.picasso.PicassoProvider
import io.realm.Realm
import menu_principal.FragmentDesarrollo
import modelo.DesarrolloDetalle
import mx.valrofen.DatosPrueba
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * Opens a section the way MenuPrincipal does: the class secciones.<storyboardID>, with the
 * sample development torreNorte and its arguments, in an activity of the app's theme. The app
 * has already chosen the corporativo "Shared" and started Realm by then.
 */
object SeccionSuelta {

    fun preparar(): File {
        val datos = DatosPrueba.preparar()
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences("corporativoFavorito", 0).edit().putString("corporativo", "Shared").commit()
        Realm.init(app)
        // Picasso gets its context from the provider its AAR declares; Robolectric installs none
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        return datos
    }

    fun desarrollo(): DesarrolloDetalle {
        // The listener runs only when pending work is processed, so the result is read after
        // procesar.
        var desarrollo: DesarrolloDetalle? = null
        FirebaseFirestore.getInstance().collection("Corporativos").document("Shared")
            .collection("Desarrollos").document("torreNorte").get()
            .addOnSuccessListener { desarrollo = it.toObject(DesarrolloDetalle::class.java) }
        DatosPrueba.procesar()
        // !! fails if the read did not succeed or the document does not exist; the id is set by
        // hand from the document name.
        return desarrollo!!.apply { id = "torreNorte" }
    }

    fun <T : FragmentDesarrollo> abrir(storyboardID: String, galeriaKey: String? = null): T {
        val actividad = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        @Suppress("UNCHECKED_CAST")
        val fragment = Class.forName("secciones.$storyboardID").newInstance() as T
        fragment.desarrollo = desarrollo()
        fragment.arguments = Bundle().apply {
            // Exactly one argument is set: the gallery key, or orientacion V when no key is given.
            if (galeriaKey != null) putString("galeriaKey", galeriaKey) else putString("orientacion", "V")
        }
        actividad.supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commitNow()
        return fragment
    }

    /** The page the pager shows at posicion, once laid out. */
    fun pagina(pager: ViewPager, posicion: Int): View {
        val medir = {
            pager.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
            pager.layout(0, 0, 1000, 600)
        }
        // The pager is measured before and after the jump: first so it has a width to scroll by,
        // then so it lays out the pages around the new item. With 1000 px pages, item 1 sits at
        // left 1000, which equals scrollX.
        medir()
        pager.setCurrentItem(posicion, false)
        medir()
        return (0 until pager.childCount).map { pager.getChildAt(it) }.first { it.left == pager.scrollX }
    }

    /** The row views of a list, once laid out. */
    fun filas(lista: RecyclerView): List<View> {
        lista.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        lista.layout(0, 0, 1000, 5000)
        // !! throws if any adapter position has no laid-out holder within the 5000 px height.
        return (0 until lista.adapter!!.itemCount).map { lista.findViewHolderForAdapterPosition(it)!!.itemView }
    }
}
