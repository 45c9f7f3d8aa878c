/*
 * When the single fixed cover is tapped, opens MenuPrincipal for the development the shared Ref
 * holds, passing its id as the idDesarrollo extra.
 */
package elvovo

import android.content.Intent
import android.view.View

import com.google.firebase.firestore.DocumentSnapshot

import kotlin.jvm.internal.Ref

import menu_principal.MenuPrincipal

import modelo.DesarrolloResumen
import modelo.Roles

internal class DesarrollosConsultaRolesListenerClickListener(private val portada: Ref.ObjectRef<DesarrolloResumen>, private val mapaPortadas: Map<String, DesarrolloResumen>, private val mostrarLogoDesarrollos: Boolean, private val roles: Roles, private val outer: DesarrollosConsultaRolesListener, private val documentSnapshot: DocumentSnapshot) : View.OnClickListener {

            override fun onClick(view: View) {

                // element is read at click time, so it is the last value
                // DesarrollosConsultaRolesListener assigned.
                outer.desarrollos.startActivity(Intent(outer.desarrollos, MenuPrincipal::class.java).putExtra("idDesarrollo", portada.element!!.id))
            }
        }
