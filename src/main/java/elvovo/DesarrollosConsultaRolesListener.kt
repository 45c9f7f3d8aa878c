/*
 * Reacts to a Firestore snapshot of a role document by working out which of the corporativo's
 * developments the role may see and laying them out on the Desarrollos screen. The allowed
 * developments go into desarrollos.desarrolloPermiso. FuncionesPortadas then groups them into
 * pages of three covers in desarrollos.arrPortadas. When the first page has a portada1 but no
 * portada2, one fixed cover is shown with its own click listener. Otherwise the arrows are shown
 * and DesarrollosConsultaRolesListenerPostRunnable is posted to build the carousel. Both helpers
 * read the Desarrollos fields this method fills, so those are set first.
 */
package elvovo

import android.util.Log
import android.view.View

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.viewpagerindicator.CirclePageIndicator

import kotlin.jvm.internal.Ref

import modelo.Corporativo
import modelo.DesarrolloResumen
import modelo.Roles

import mx.valrofen.R

import utilerias.Utilerias

internal class DesarrollosConsultaRolesListener( internal val desarrollos: Desarrollos, private val corporativo: Corporativo?): EventListener<DocumentSnapshot> {
    override fun onEvent(snapshot: DocumentSnapshot?, e: FirebaseFirestoreException?) {


        // A failed listen only logs, and the screen keeps whatever an earlier event built.
        if (e != null) {
            Log.e("", "Listen failed!", e)
            return
        }
        if (snapshot != null && snapshot.data != null) {
            // toObject can return null; the outer elvis then logs instead of building pages.
            val roles = snapshot.toObject(Roles::class.java)

            roles?.let {
                Log.e("roles_nombre", roles.nombre.toString())
                // The elvis below also logs when this block yields null. That happens when
                // corporativo.desarrollos or roles.desarrollos is null, not only when corporativo
                // itself is null.
                corporativo?.let {
                    // Chooses whether each cover shows the development's logo image or its short
                    // name as text, and is handed on to the click listener and the carousel
                    // runnable.
                    val mostrarLogoDesarrollos = corporativo.mostrarLogoDesarrollos
                    Log.e("mostrarLogoDesarrollos2", corporativo.mostrarLogoDesarrollos.toString())
                    val mapaDesarrollos = corporativo.desarrollos
                    mapaDesarrollos?.let {
                        // The list is cleared before refilling so a later snapshot does not keep
                        // developments from the previous one.
                        desarrollos.desarrolloPermiso.clear()
                        roles.desarrollos?.let {
                            // Keys of the role's map are looked up in corporativo.desarrollos; a
                            // key the corporativo lacks gives null and is skipped.
                            val it1 = roles.desarrollos!!.entries.iterator()
                            while (it1.hasNext()) {
                                val (key, value1) = it1.next()
                                Log.e("Roles_Desarr", "$key - $value1")
                                val desarrollo = mapaDesarrollos[key]
                                desarrollo?.let {
                                    // Only developments that the role allows, visible in the app
                                    // and not deleted are kept. getPortadas applies the last two
                                    // again.
                                    if(value1&&desarrollo.enApp&&!desarrollo.eliminado) {
                                        desarrollos.desarrolloPermiso.put(key, desarrollo)
                                        Log.e("desarrolloPermiso", "$key - $desarrollo")
                                    }

                                }

                            }
                            // Replaces the page list wholesale. For example, five permitted
                            // developments give two pages: three covers, then a partial page of
                            // two.
                            desarrollos.arrPortadas = FuncionesPortadas().getPortadas(desarrollos.desarrolloPermiso )


                                 Log.e("arrPortadas",  desarrollos.arrPortadas.size.toString())

                                 val indicator = desarrollos.findViewById(R.id.indicator) as CirclePageIndicator
                                 desarrollos.adapter?.notifyDataSetChanged()
                            // getPortadas returns an empty list when no permitted development
                            // remains, so there is no first cover to inspect.
                            if(desarrollos.arrPortadas.isEmpty()){
                                Log.e("arrPortadas", "empty")
                                return
                            }
                            if(desarrollos.arrPortadas[0].portada1==null){
                                Log.e("arrPortadas", "portada1 null")
                            }
                            if(desarrollos.arrPortadas[0].portada2==null){
                                Log.e("arrPortadas", "portada2 null")
                            }
                            // Una sola portada con un único desarrollo: se muestra fija en lugar del carrusel
                            if((desarrollos.arrPortadas[0].portada1!=null)&&(desarrollos.arrPortadas[0].portada2==null)){

                                // The Ref holder is shared with the click listener, which reads
                                // element when tapped, so it sees the last value the loop assigns.
                                var portada = Ref.ObjectRef<DesarrolloResumen>()
                                portada.element =  DesarrolloResumen()
                                // The loop runs once per permitted development, and each pass
                                // overwrites the views and portada.element. With several entries
                                // (possible when the second has no cover image), the last in the
                                // map's iteration order is what stays shown and opened. The map is
                                // non-empty here because arrPortadas was.
                                for((key,desarrollo) in desarrollos.desarrolloPermiso)

                                {
                                    portada.element = desarrollo
                                    desarrollos.includePortada.visibility = View.VISIBLE
                                    desarrollos.imgNext.visibility = View.GONE
                                    desarrollos.imgPrev.visibility = View.GONE
                                    if(mostrarLogoDesarrollos) {
                                        desarrollos.lblTituloDesa.visibility = View.GONE
                                        desarrollos.imgLogoDesarrollox.visibility = View.VISIBLE
                                        Utilerias().colocarImagen(portada.element!!.imagenLogo, desarrollos.imgLogoDesarrollox, desarrollos.applicationContext)
                                    }else{
                                        desarrollos.imgLogoDesarrollox.visibility = View.GONE
                                        desarrollos.lblTituloDesa.visibility = View.VISIBLE
                                        desarrollos.lblTituloDesa.text = portada.element!!.nombreCorto
                                    }
                                    Utilerias().colocarImagen(portada.element!!.imagenPortada, desarrollos.imgPortadaDesa, desarrollos.applicationContext)
                                    desarrollos.includePortada.setOnClickListener(DesarrollosConsultaRolesListenerClickListener(portada, mapaDesarrollos, mostrarLogoDesarrollos, roles, this, snapshot))

                                }


                            }else{
                                desarrollos.imgNext.visibility = View.VISIBLE
                                desarrollos.imgPrev.visibility = View.VISIBLE
                                desarrollos.includePortada.visibility = View.GONE
                                // Posting defers the adapter setup to a later pass on the UI
                                // thread. The runnable sizes slides from the pager's width and
                                // height, which are zero until the pager has been laid out.
                                Desarrollos.mPager.post(DesarrollosConsultaRolesListenerPostRunnable(indicator, mapaDesarrollos, mostrarLogoDesarrollos, roles, this, snapshot))
                            }


                        }
                    }
                }?:Log.e("Corporativo","Nullll")
            }?:Log.e("Corporativo","Nullll")

        }else{
            Log.e("Corporativo2","Nullll")
        }
    }
}
