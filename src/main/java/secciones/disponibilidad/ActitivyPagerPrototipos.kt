/*
 * Shows a swipeable pager of prototype images. onCreate reads a serialized Prototipo and a JSON
 * array of GaleriaImagenes from the launching Intent, parses the array with Gson, and binds an
 * AdapterPrototipo holding both to the pager view.
 */
package secciones.disponibilidad

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.google.gson.GsonBuilder
import modelo.GaleriaImagenes
import modelo.Prototipo
import mx.valrofen.R

class ActitivyPagerPrototipos : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.actitivy_pager_prototipos)
        // The caller must put a Prototipo under this key, because the non-null cast fails
        // otherwise.
        val prototipo = intent.getSerializableExtra("prototipoSeleccionadoUnidad") as Prototipo
        val  arrayList = arrayListOf<GaleriaImagenes>()
        val gson = GsonBuilder().create()

        // Gson turns the "arrPrototipo" JSON array into one GaleriaImagenes per page, kept in
        // array order.
        val prototiposImagenes: Array<GaleriaImagenes> = gson.fromJson(intent.getStringExtra("arrPrototipo"), Array<GaleriaImagenes>::class.java)
        val array :List<GaleriaImagenes> = prototiposImagenes.toList()

        val myPager = findViewById<ViewPager>(R.id.pagerProto)
        val adapter = AdapterPrototipo(applicationContext,ArrayList(array), prototipo)
        myPager!!.adapter = adapter
    }
}
