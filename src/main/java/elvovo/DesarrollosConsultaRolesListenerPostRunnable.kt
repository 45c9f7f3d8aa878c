/*
 * Builds the carousel once the posted call runs. It installs a SlideDesarrollosAdapter over
 * desarrollos.arrPortadas and binds the page indicator to the pager. The indicator is shown only
 * when there is more than one page, and then the buttons are refreshed through
 * actualizaBotonesFachada.
 */
package elvovo

import android.util.Log
import android.view.View

import com.google.firebase.firestore.DocumentSnapshot
import com.viewpagerindicator.CirclePageIndicator

import modelo.DesarrolloResumen
import modelo.Roles

internal class DesarrollosConsultaRolesListenerPostRunnable(private val indicator: CirclePageIndicator, private val mapaPortadas: Map<String, DesarrolloResumen>, private val mostrarLogoDesarrollos: Boolean, private val roles1: Roles, private val outer: DesarrollosConsultaRolesListener, private val documentSnapshot: DocumentSnapshot) : Runnable {

            override fun run() {
                Log.e("mPager",Desarrollos.mPager.height.toString())
                Log.e("mPager",Desarrollos.mPager.width.toString())


                for(posicion in 0..outer.desarrollos.arrPortadas.size-1) {
                    Log.e("desarrollosGuardados", outer.desarrollos.arrPortadas!![posicion].nombre.toString())
                    Log.e("desarrollosGuardados", outer.desarrollos.arrPortadas!![posicion].nombre2.toString())
                    Log.e("desarrollosGuardados", outer.desarrollos.arrPortadas!![posicion].nombre3.toString())
                    Log.e("desarrollosGuardados", outer.desarrollos.arrPortadas!![posicion].id1.toString())
                    Log.e("desarrollosGuardados", outer.desarrollos.arrPortadas!![posicion].id2.toString())
                    Log.e("desarrollosGuardados", outer.desarrollos.arrPortadas!![posicion].id3.toString())
                }


                // Each slide gets a third of the pager's width, matching three covers per page.
                // For example, a 1080-pixel pager gives 360, and integer division drops any
                // remainder.
                Desarrollos.mPager.adapter = SlideDesarrollosAdapter(outer.desarrollos, outer.desarrollos.arrPortadas!!,(Desarrollos.mPager.width/3),Desarrollos.mPager.height,mostrarLogoDesarrollos)

                indicator.setViewPager(Desarrollos.mPager)
                Log.e("arrPortadas wa", outer.desarrollos.desarrolloPermiso.size.toString());

                // Pages hold three developments each, so more than three permitted means at least
                // two pages: four gives two. Three or fewer fit one page, and the indicator is
                // hidden.
                if(outer.desarrollos.desarrolloPermiso.size>3) {
                indicator.visibility=View.VISIBLE
                }
                else{
                indicator.visibility=View.GONE
                }
                outer.desarrollos.actualizaBotonesFachada()

            }
        }
