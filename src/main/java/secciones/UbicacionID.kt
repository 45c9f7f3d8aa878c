/*
 * Shows a development's location on a Google Map, with a principal marker using the development's
 * thumbnail, a default pin for each place of each category, a category list that filters those
 * pins, a croquis image that opens zoomed, and a dialog to open Google Maps or Waze. onCreateView
 * binds the views and requests the map asynchronously. onMapReady then styles the map, centers it,
 * adds the principal marker and calls actualizar, which fills the address, croquis file, category
 * list and place markers. Category taps clear the map and redraw it, remembering the selected row
 * in a captured variable. actualizaDesarrollo swaps the data and replays onMapReady once the map
 * exists.
 */
package secciones

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions
import com.google.firebase.firestore.GeoPoint

import io.realm.Realm

import java.io.File
import java.io.FileInputStream

import menu_principal.ClickListenerMenu
import menu_principal.FragmentDesarrollo

import modelo.Categoria
import modelo.DesarrolloDetalle
import modelo.Lugar
import modelo.MediaBD
import modelo.Ubicacion

import mx.valrofen.R

import remoto.Servicios

import secciones.ubicacion.AdpterCategorias
import secciones.ubicacion.FuncionesUbicacion
import secciones.ubicacion.InformacionMarker

import utilerias.MyCallback
import utilerias.Utilerias

import teldafen.ZoomImage

class UbicacionID: FragmentDesarrollo(), OnMapReadyCallback {
    /**
     * Assigned only in onMapReady; actualizar, agregarMarker and the category clicks all use it,
     * and they run only from that callback or later.
     */
    lateinit var gmap: GoogleMap
    /**
     * Bound only on tablets, so on phones it stays null and both croquis loading and the zoom
     * click are skipped.
     */
    var imgCroquis: ImageView? = null
    lateinit var lblDireccion: TextView
    lateinit var recyclerMenu: RecyclerView
    /**
     * Set by actualizar from the croquis idMedia; read by the zoom click and the send button,
     * which both do nothing while it is null.
     */
    var file: File? = null
    /**
     * Filled together with correoCte from the "datosCte" preferences, and only when a non-empty
     * correo is stored there.
     */
    var nombreCte = ""
    var correoCte = ""

    /**
     * Runs each time the map becomes ready and again from actualizaDesarrollo. It resets the map
     * settings, draws the principal marker if coordinates exist and then rebuilds categories and
     * place markers.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        this.gmap = googleMap
        googleMap.mapType = GoogleMap.MAP_TYPE_NORMAL
        gmap.isTrafficEnabled = false
        gmap.isIndoorEnabled = false
        gmap.isBuildingsEnabled = false
        googleMap.uiSettings.isZoomControlsEnabled = true
        gmap.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.estilomapa))

        // Needs the fragment to be attached, since context!! throws otherwise; the adapter renders
        // the info window of every marker added later.
        val customInfo = InformacionMarker(context!!)
        gmap.setInfoWindowAdapter(customInfo)
        val ub = desarrollo.ubicacion
        if (ub != null && ub.coordenadas != null) {
            val coor = ub.coordenadas
            // A location without coordinates gets no principal marker here; actualizar still runs.
            val lat = coor!!.latitude
            val ln = ub.coordenadas!!.longitude
            val latln = LatLng(lat, ln)
            // Zoom level 15 centers on the development.
            gmap.animateCamera(CameraUpdateFactory.newLatLngZoom(latln, 15f))
            // Rebuilt as a Firestore GeoPoint because Lugar takes that type for its coordinates.
            val p = GeoPoint(ub.coordenadas!!.latitude, ub.coordenadas!!.longitude)
            agregarMarker(Lugar(p, ub.logo, ub.direccion, ub.nombre), true)
        }
        // Called even when ub is null; actualizar then only logs and returns.
        actualizar(ub)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_ubicacion_id, container, false)
        val utilerias = Utilerias()
        if (utilerias.isTabletDevice(context!!)) {
            imgCroquis = view.findViewById(R.id.imgCroquis)
        }
        lblDireccion = view.findViewById(R.id.lblDireccion)
        val btnComoLlegar = view.findViewById<Button>(R.id.btnComoLlegar)
        recyclerMenu = view.findViewById(R.id.recyclerCategorias)
        // Looked up through childFragmentManager because the map fragment is nested in this
        // fragment's layout; getMapAsync later calls onMapReady on this instance.
        val mapView = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapView.getMapAsync(this)
        val btnEnviar = view.findViewById<Button>(R.id.btnEnviarA)
        // The send button is shown only when Servicios.urlRoot is set and a non-empty correo is
        // stored; otherwise it is hidden.
        if (Servicios.urlRoot == null) {
            btnEnviar.visibility = View.GONE
        } else {
            val prefClientes = activity!!.getSharedPreferences("datosCte", Context.MODE_PRIVATE)
            val correo = prefClientes.getString("correo", "")!!
            if (correo.isEmpty()) {
                btnEnviar.visibility = View.GONE
            } else {
                val nombre = prefClientes.getString("nombre", "")
                // The label shows the stored customer name after "Enviar a".
                btnEnviar.text = "Enviar a $nombre"
                correoCte = prefClientes.getString("correo", "")!!
                nombreCte = prefClientes.getString("nombre", "")!!
                btnEnviar.visibility = View.VISIBLE
            }
        }

        // The tap only logs the croquis path when a file is known.
        btnEnviar.setOnClickListener() { v ->
            if(file != null){
                Log.e("fileUri", file!!.path)
            }
        }

        val lbl = Typeface.createFromAsset(activity!!.assets, "fonts/raleway_regular.ttf")
        lblDireccion.setTypeface(lbl);
        // Only the file name goes into "ruta_media", not the absolute path, so ZoomImage must
        // resolve it on its own.
        imgCroquis?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                if (file == null) return
                val i = Intent(context, ZoomImage::class.java)
                Log.e("absoluteFile", file!!.absoluteFile.toString())
                i.putExtra("ruta_media", file!!.name)
                Log.e("absoluteFile", file!!.absoluteFile.toString())
                context!!.startActivity(i)
            }
        })
        btnComoLlegar.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                menuComoLllegar()
            }
        })

        if (desarrollo == null) {
            Toast.makeText(context, "EL DESARROLLO ES NULL", Toast.LENGTH_SHORT).show()
        }
        return view
    }

    /**
     * Does nothing but log when ubic is null. Otherwise it loads the croquis, sets the address,
     * collects the categories, draws every place marker and installs the category adapter whose
     * clicks redraw the map.
     */
    fun actualizar(ubic: Ubicacion?) {
        if (ubic != null) {
            val listCategorias: MutableList<Categoria> = ArrayList()
            if (imgCroquis != null) {
                val utilerias = Utilerias()
                // colocarImagen is called even when croquis is null; file is assigned only when
                // both croquis and its idMedia are non-null.
                utilerias.colocarImagen(ubic.croquis, imgCroquis!!, context!!)
                if (ubic.croquis == null) {
                } else {
                    val idMedia = ubic.croquis!!.idMedia
                    if (idMedia != null) {
                        file = File(idMedia)
                    }
                }
            }
            lblDireccion.setText(ubic.direccion)
            // Categories are built in the map's iteration order; the key is not used.
            if (ubic.categorias != null) {
                val s = ubic.categorias
                for (pair in s!!.entries) {
                    val key: String = pair.key
                    val ct = pair.value
                    // A category whose lugares is null is skipped.
                    val categoria = Categoria(ct.nombre, ct.lugares ?: continue)
                    listCategorias.add(categoria)
                }
            }
            // At first, places of all categories are drawn together.
            for (c in listCategorias) {
                val lg = c.lugares
                if (lg != null) {
                    mostrarLugares(lg)
                }
            }
            // Categoría seleccionada; al tocarla de nuevo se vuelven a mostrar todas
            var pos: Int? = null
            // Label color passed to the adapter is white on phones and black on tablets.
            var color = ContextCompat.getColor(context!!, R.color.blanco)
            val utilerias = Utilerias()
            if (utilerias.isTabletDevice(context!!)) {
                color = ContextCompat.getColor(context!!, R.color.black)
            }
            // Example: with pos null, tapping row 2 shows category 2 and sets pos to 2. Tapping
            // row 0 then shows category 0 and sets pos to 0. Tapping row 0 again shows all
            // categories, recolors that label with texto and resets pos to null. Only the tapped
            // row's label is recolored.
            val onClickListener: ClickListenerMenu = object : ClickListenerMenu {
                override fun onClick(vista: View, position: Int) {
                    // clear removes every marker, so the principal marker is re-added before any
                    // category is drawn.
                    gmap.clear()
                    // If the development has no coordinates the map stays empty after the clear
                    // and pos is left unchanged.
                    if (ubic.coordenadas != null) {
                        val p = GeoPoint(ubic.coordenadas!!.latitude, ubic.coordenadas!!.longitude)
                        agregarMarker(Lugar(p, ubic.logo, ubic.direccion, ubic.nombre), true)
                        if (pos == null) {
                            val lg = listCategorias!![position].lugares
                            if (lg != null) {
                                mostrarLugares(lg)
                            }
                            val lbl = vista.findViewById<View>(mx.valrofen.moviliarias.R.id.lblCategoriaUbicacion) as TextView
                            lbl.setTextColor(ContextCompat.getColor(context!!, R.color.black))
                            pos = position
                        } else if (pos != position) {
                            val lg = listCategorias!![position].lugares
                            if (lg != null) {
                                mostrarLugares(lg)
                            }
                            val lbl = vista.findViewById<View>(mx.valrofen.moviliarias.R.id.lblCategoriaUbicacion) as TextView
                            lbl.setTextColor(ContextCompat.getColor(context!!, R.color.black))
                            pos = position
                        } else {
                            for (c in listCategorias!!) {
                                val lg = c.lugares
                                if (lg != null) {
                                    mostrarLugares(lg)
                                }
                            }
                            val lbl = vista.findViewById<View>(mx.valrofen.moviliarias.R.id.lblCategoriaUbicacion) as TextView
                            lbl.setTextColor(ContextCompat.getColor(context!!, R.color.texto))
                            pos = null
                        }
                    }
                }
            }
            // Tablets get a two-column grid and phones a single-column list.
            val adapter = AdpterCategorias(listCategorias, onClickListener, context!!, color)
            val utilerias1 = Utilerias()
            if (utilerias1.isTabletDevice(context!!)) {
                recyclerMenu.setLayoutManager(GridLayoutManager(context, 2))
            } else {
                recyclerMenu.setLayoutManager(LinearLayoutManager(context))
            }
            recyclerMenu.setAdapter(adapter)
        } else {
            Log.e("ubicacion","ubicacion es null")
        }
    }

    /**
     * The principal marker uses the thumbnail scaled to 80 by 80 when its cached file exists, and
     * otherwise downloads it through descargaPin. If the thumbnail or its idMedia is null, no
     * principal marker is added at all. Other places get the default pin. Each added marker stores
     * its Lugar as its tag.
     */
    fun agregarMarker(lugar: Lugar, isMarkerPrincipal: Boolean) {
        val marker = MarkerOptions()
        marker.position(LatLng(lugar.coordenadas!!.latitude, lugar.coordenadas!!.longitude))
        if (isMarkerPrincipal) {
            Utilerias().DescargaImagen(lugar.miniatura, context)
            if (lugar.miniatura != null) {
                val id = lugar.miniatura!!.idMedia
                if (id != null) {
                    // Looks up the cached media record by id to find a local file path.
                    val r = Realm.getDefaultInstance()
                    val m = r.where(
                        MediaBD::class.java
                    ).equalTo("id", id).findFirst()
                    if (m != null) {
                        val fi = m!!.path
                        Log.e("FI", fi)
                        if (File(m.path).exists()) {
                            // The decoded thumbnail is scaled to 80 by 80 with filtering off
                            // before becoming the icon.
                            val bitmap =
                                Bitmap.createScaledBitmap(
                                    BitmapFactory.decodeStream(
                                        FileInputStream(fi)
                                    ), 80, 80, false
                                )
                            marker.icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                            val markerAdded = gmap.addMarker(marker)
                            markerAdded.tag = lugar
                        } else {
                            // The download fallback runs both when the record's file is missing
                            // and when no record exists.
                            descargaPin(marker, lugar, id)
                        }
                    } else {
                        descargaPin(marker, lugar, id)
                    }
                }
            }
        } else {
            marker.icon(BitmapDescriptorFactory.defaultMarker())
            Utilerias().DescargaImagen(lugar.miniatura, context)
            val markerAdded = gmap.addMarker(marker)
            markerAdded.tag = lugar
        }
    }

    /**
     * readDataOK delivers the file to the callback and the marker is added only there. The decoded
     * bitmap is not scaled, unlike the cached path in agregarMarker.
     */
    fun descargaPin(markerOptions: MarkerOptions, lugar: Lugar, media: String) {
        val r = Utilerias()
        r.readDataOK(object : MyCallback {
            override fun onCallback(settings: File) {
                Log.e("Descargado", "Listo")
                if (settings.exists()) {
                    Log.e("f.exists", "Existe")
                } else {
                    Log.e("f.exists", "NOOOOOO")
                }
                val bitmap = BitmapFactory.decodeStream(FileInputStream(settings))
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                val markerAdded = gmap.addMarker(markerOptions)
                markerAdded.tag = lugar
            }
        }, media, context!!)
    }

    /**
     * Places without coordinates are skipped; each remaining place gets a default pin through
     * agregarMarker.
     */
    fun mostrarLugares(lugares: Map<String, Lugar>) {
        for (pair in lugares.entries) {
            val key: String = pair.key
            val value = pair.value
            if (value.coordenadas != null) {
                agregarMarker(value, false)
            }
        }
    }

    /**
     * Replaces the current development and, once the map is ready, clears it and rebuilds the list
     * and markers.
     */
    override fun actualizaDesarrollo(desarrolloDetalle: DesarrolloDetalle) {
        desarrollo = desarrolloDetalle
        // Before the map is ready nothing is redrawn, because onMapReady will later read the new
        // desarrollo anyway.
        if (::gmap.isInitialized) {
            gmap.clear()
            onMapReady(gmap)
        }
    }

    /**
     * Shows a full-screen dialog with a transparent background, which closes on an outside touch,
     * offering Google Maps, Waze or cancel.
     */
    private fun menuComoLllegar() {
        val mBottomSheetDialog = Dialog(activity!!, android.R.style.Theme_Dialog)
        mBottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mBottomSheetDialog.setContentView(R.layout.como_llegar)
        mBottomSheetDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mBottomSheetDialog.setCanceledOnTouchOutside(true)
        mBottomSheetDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        mBottomSheetDialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        mBottomSheetDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // The como_llegar layout must contain these three ids; the !! throws otherwise.
        val lblMapas = mBottomSheetDialog.findViewById<TextView>(R.id.lblMaps)!!
        val lblWaze = mBottomSheetDialog.findViewById<TextView>(R.id.lblWaze)!!
        val lblCancelar = mBottomSheetDialog.findViewById<TextView>(R.id.lblCancelar)!!

        lblCancelar.setOnClickListener() {
            mBottomSheetDialog.dismiss()
        }
        lblMapas.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                // desarrollo is read at tap time, so it reflects any later actualizaDesarrollo.
                // The dialog closes even when there are no coordinates to open.
                val ubi = desarrollo.ubicacion
                if (ubi != null) {
                    val g = ubi.coordenadas
                    if (g != null) {
                        val fu = FuncionesUbicacion()
                        fu.abrirGoogleMaps(activity!!, g.latitude, g.longitude)
                    }
                }
                mBottomSheetDialog.dismiss()
            }
        })
        lblWaze.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                // Same as the Google Maps option, but it hands the coordinates to abrirWaze.
                val ubi = desarrollo.ubicacion
                if (ubi != null) {
                    val g = ubi.coordenadas
                    if (g != null) {
                        val fu = FuncionesUbicacion()
                        fu.abrirWaze(activity!!, g.latitude, g.longitude)
                    }
                }
                mBottomSheetDialog.dismiss()
            }
        })
        mBottomSheetDialog.show()
    }
}
