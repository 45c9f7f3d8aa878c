package elvovo

import android.content.Intent
import android.view.View

import nosotros.Nosotros

import utilerias.Message

internal class DesarrollosOnCreateClickListener(private val desarrollos: Desarrollos) : View.OnClickListener {

            override fun onClick(view: View) {
                // Does nothing when there is no corporativo or no nosotrosUrl. An empty or null url
                // shows an alert.
                Desarrollos.corporativo?.nosotrosUrl?.let {nosotrosUrl ->
                    if(nosotrosUrl.url.isNullOrEmpty()){
                        Message().alerta(desarrollos, "Error", "No existe contenido", "Aceptar")
                    }else{
                        desarrollos.startActivity(Intent(desarrollos, Nosotros::class.java).putExtra("nosotros", nosotrosUrl.url).putExtra("esUrlExterna", nosotrosUrl.esUrlExterna))
                    }
                }
            }
        }
