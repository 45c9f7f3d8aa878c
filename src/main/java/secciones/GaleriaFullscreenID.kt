/*
 * Shows one gallery of a development full screen: a swipeable pager of images, a title label and a
 * horizontal row of category buttons. actualizar rebuilds the image and category lists from the
 * gallery named by the "galeriaKey" argument, then cargarImagenes sorts the images and wires up
 * the pager, category adapter and page listener. Tapping a category calls filtarCategoria, which
 * swaps the pager to that category's images or back to all of them. The field categoria records
 * the active filter, and the page listener reads it to pick which list to take titles from.
 */
package secciones

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import menu_principal.ClickListenerMenu
import menu_principal.FragmentDesarrollo
import modelo.CategoriaGaleria
import modelo.DesarrolloDetalle
import modelo.Galeria
import modelo.GaleriaImagenes
import mx.valrofen.R
import secciones.galeria.AdapterCategorias
import secciones.galeria.SlidingImage_Adapter
import utilerias.Utilerias

/**
 * Expects the "galeriaKey" argument before onCreateView runs; without it the lookup in actualizar
 * finds no gallery and the views stay empty.
 */
class GaleriaFullscreenID : FragmentDesarrollo() {

    var layoutManager: RecyclerView.LayoutManager? = null
    lateinit var arrCategoria: MutableList<String>
    lateinit var arrCategoriaSeleccion: MutableList<CategoriaGaleria>
    lateinit var recyclerCategoria: RecyclerView
    lateinit var adapter: AdapterCategorias
    var categoria: String = ""
    var galeriaKey: String? = null
    /**
     * Every image that has a category, sorted by orden once cargarImagenes runs.
     */
    private lateinit var arrImagenes: ArrayList<GaleriaImagenes>
    /**
     * Images of the active category, in the same order as arrImagenes.
     */
    lateinit var arrImagenesCategoria: ArrayList<GaleriaImagenes>


    companion object {
        fun newInstance(): GaleriaFullscreenID {
            return GaleriaFullscreenID()
        }
        // These views live in the companion, so every instance shares them and the most recently
        // created view overwrites them.
        private lateinit var mPager: ViewPager

        lateinit var lblTituloGaleria: TextView
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_galeria_fullscreen_id, container, false)
        mPager = view.findViewById<View>(R.id.pager) as ViewPager
        lblTituloGaleria = view.findViewById<TextView>(R.id.lblTituloGaleria)
        recyclerCategoria = view.findViewById(R.id.recyclerCategoria)
        val arguments = arguments
        if (arguments != null) {
            this.galeriaKey = arguments.getString("galeriaKey")
        }

        val typeface = Typeface.createFromAsset(activity!!.assets, "fonts/raleway_regular.ttf")
        lblTituloGaleria.setTypeface(typeface)

        // Runs the first fill here because actualizar and cargarImagenes need the views found
        // above.
        actualizar(desarrollo.galerias)

        return view
    }

    private fun filtarCategoria(categoriaSeleccionada: String, position: Int)
    {
        // Clears every highlight first; only a newly chosen specific category is marked again
        // below.
        for (i in 0..arrCategoriaSeleccion.size-1){
            arrCategoriaSeleccion[i].seleccionado = false
        }

        // Tapping the category that is already active falls to the else branch and shows all
        // images again.
        if (!categoria.equals(categoriaSeleccionada))
        {
            if (categoriaSeleccionada.equals("Todos"))
            {
                categoria = ""
                actualizar(desarrollo.galerias)
            }
            else{
                categoria = categoriaSeleccionada.toString()
                arrCategoriaSeleccion[position].seleccionado = true

                arrImagenesCategoria = ArrayList<GaleriaImagenes>()

                for (i in 0..arrImagenes.size-1){
                    if (arrImagenes[i].categoria.equals(categoriaSeleccionada)){
                        arrImagenesCategoria.add(arrImagenes[i])
                    }
                }

                // Cannot be empty, because each category comes from at least one image.
                lblTituloGaleria.text = arrImagenesCategoria[0].titulo
                mPager.adapter = SlidingImage_Adapter(activity!!, arrImagenesCategoria)
            }
        }
        else{
            categoria = ""

            lblTituloGaleria.text = arrImagenes[0].titulo
            mPager.adapter = SlidingImage_Adapter(context!!, arrImagenes)
        }

        adapter.notifyDataSetChanged()
    }


    override fun actualizaDesarrollo(desarrolloDetalle: DesarrolloDetalle)
    {
        this.desarrollo = desarrolloDetalle
        actualizar(desarrolloDetalle.galerias)
    }
    /**
     * Leaves every list empty when the gallery or its items are missing, so the pager and title
     * keep whatever they showed before.
     */
    fun actualizar(galeria: Map<String, Galeria>?){

        if (galeria != null) {

            arrCategoria = ArrayList<String>()
            arrCategoriaSeleccion = ArrayList<CategoriaGaleria>()
            arrImagenesCategoria = ArrayList<GaleriaImagenes>()
            arrImagenes = ArrayList<GaleriaImagenes>()

            galeria.get(this.galeriaKey)?.apply {

                this.items?.let { items ->

                    var catAnterior = ""

                    // Items without a category are skipped, so they appear neither in the pager
                    // nor as a category.
                    items.forEach { (key, item) ->
                        item.categoria?.let { categoria ->
                            catAnterior = categoria
                            arrImagenes.add(GaleriaImagenes(item))
                            arrCategoria.add(categoria)
                        }
                    }

                    // Only the category of the last item iterated is checked; if it is
                    // "Masterplan" the category row is hidden.
                    if (catAnterior.equals("Masterplan"))
                    {
                        recyclerCategoria.visibility=View.GONE
                    }


                    cargarImagenes()
                }
            }
        }
    }

    private fun cargarImagenes() {

        val items = arrImagenes
        // Sorts arrImagenes itself by orden, so category filters and page titles follow the pages.
        val sortedItems = items.apply { sortWith(compareBy<GaleriaImagenes>{it.orden}.thenBy{it.orden}) }


        // Leaves the title empty when the gallery has no categorized images.
        lblTituloGaleria.text = sortedItems.firstOrNull()?.titulo ?: ""
        mPager.adapter = SlidingImage_Adapter(context!!, sortedItems)


        // Removes duplicate categories; the resulting order is the set's iteration order, not the
        // order of the images.
        val hashSet = HashSet<String>()
        hashSet.addAll(arrCategoria)
        arrCategoria.clear()
        arrCategoria.addAll(hashSet)

        for (i in 0..arrCategoria.size-1){
            arrCategoriaSeleccion.add(CategoriaGaleria(arrCategoria[i], false))
        }

        if (Utilerias().isTabletDevice(context!!)) {
            arrCategoria.add("Todos")
            arrCategoriaSeleccion.add(CategoriaGaleria("Todos", true))
        }
        else{
            arrCategoria.add(0, "Todos")
            arrCategoriaSeleccion.add(0, CategoriaGaleria("Todos", true))
        }


        layoutManager = LinearLayoutManager(activity)

        adapter = AdapterCategorias(arrCategoriaSeleccion, object :
            ClickListenerMenu {
            override fun onClick(vista: View, position: Int) {
                // Looks up the name by the clicked position in arrCategoria, which relies on the
                // two lists staying parallel.
                filtarCategoria(arrCategoria[position], position)
            }
        }, activity!!)

        if (Utilerias().isTabletDevice(context!!)) {
            layoutManager = LinearLayoutManager(activity!!, LinearLayoutManager.HORIZONTAL, true)
        }
        else{
            layoutManager = LinearLayoutManager(activity!!, LinearLayoutManager.HORIZONTAL, false)
        }

        recyclerCategoria.layoutManager = layoutManager
        recyclerCategoria.adapter = adapter



        mPager.addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {}

            override fun onPageSelected(position: Int) {
                // Indexes the list the pager shows: every image, or those of the chosen category.
                lblTituloGaleria.text = (if (categoria == "") arrImagenes else arrImagenesCategoria)[position].titulo
            }
        })
    }

}
