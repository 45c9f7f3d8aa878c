/*
 * Chooses whether labels show the commercial name or the plain name of a prototype and of a unit,
 * and stores that choice under "verNombreComercial" in the "configNombreProto" preferences.
 * nombreProtoDispoinibilidad uses the in-memory flag, fills the labels, then flips the flag and
 * saves it. nombresDisponibilidad instead reads the saved value, so it repeats whatever the last
 * toggle showed. In the stored value, false means the commercial name, and it reads as false when
 * nothing has been saved yet.
 */
package secciones.prototipos

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.widget.TextView

import modelo.Prototipo
import modelo.UnidadDetalle

class FuncionesPrototipo {

     /**
      * Starts as true on every new instance whatever is saved, so the first toggle through a fresh
      * instance shows commercial names.
      */
     var mostrarNombreComercial : Boolean = true

    fun seleccionNombrePrototipo (context: Context, verNombreComercial: Boolean){
        var prefs : SharedPreferences = context.getSharedPreferences("configNombreProto", Context.MODE_PRIVATE)
        var editor : SharedPreferences.Editor = prefs.edit()
        editor.putBoolean ("verNombreComercial", verNombreComercial)
        // apply() writes to disk in the background, but later reads through getSharedPreferences
        // in the same process already see the new value.
        editor.apply()
        Log.e("seleccionNombreProto", "Guardado   "+verNombreComercial)
    }

    fun obtenerNombreAMostrar (context: Context): Boolean {
        var prefs: SharedPreferences = context.getSharedPreferences("configNombreProto", Context.MODE_PRIVATE)
        // The default false means the commercial name is shown before any choice has been saved.
        return prefs.getBoolean("verNombreComercial", false)
    }

    /**
     * A label changes only when its object and that object's nombreComercial are both non-null;
     * otherwise it keeps its text. With a null context nothing happens, including the toggle.
     */
    public fun nombreProtoDispoinibilidad (prototipoSeleccionadoUnidad: Prototipo?, lblNombreProto: TextView, context: Context?, lblDepartamento: TextView, unidadSeleccionada: UnidadDetalle?){

        if (context != null)
        {

        var nombreComercial : String? = null

        prototipoSeleccionadoUnidad?.let {


            nombreComercial = it.nombreComercial

            if (nombreComercial != null) {

                if (mostrarNombreComercial) {

                    lblNombreProto.text = nombreComercial

                }
                else {

                    lblNombreProto.text = prototipoSeleccionadoUnidad.nombre
                }
            }
        }

        var nombreComercialDepartamento : String? = null

        unidadSeleccionada?.let {

            nombreComercialDepartamento = it.nombreComercial

            if (nombreComercialDepartamento != null) {

                if (mostrarNombreComercial) {

                    lblDepartamento.text = nombreComercialDepartamento
                }
                else {

                    lblDepartamento.text = unidadSeleccionada.nombre
                }

            }
        }


        // Both branches store the value used for this call and then invert the flag, so the saved
        // preference matches the labels just shown (false means the commercial name, as
        // obtenerNombreAMostrar is read). Which happens first does not change the result.
        if (mostrarNombreComercial) {

            mostrarNombreComercial = !mostrarNombreComercial

            seleccionNombrePrototipo(context, false)

        }
        else {

            seleccionNombrePrototipo(context, true)
            mostrarNombreComercial = !mostrarNombreComercial
        }

    }
}


    /**
     * Unlike the toggle, this falls back to nombre when there is no commercial name, and it reads
     * the saved preference instead of the flag.
     */
    public fun nombresDisponibilidad (prototipoSeleccionadoUnidad: Prototipo?, unidadSeleccionada: UnidadDetalle?, lblNombreProto: TextView, lblDepartamento: TextView, context: Context?){

        if (context != null)
        {

            var nombreComercial : String? = null

            prototipoSeleccionadoUnidad?.let {

                nombreComercial = it.nombreComercial

                if (nombreComercial != null) {

                    // Example: after a toggle saved false, this reads false, so the commercial
                    // name is shown.
                    if (!obtenerNombreAMostrar(context)) {

                        lblNombreProto.text = nombreComercial

                    }
                    else {

                        lblNombreProto.text = prototipoSeleccionadoUnidad.nombre
                    }
                }
                else
                {
                    lblNombreProto.text = prototipoSeleccionadoUnidad.nombre
                    Log.e("notienenombrecomercial", "no tiene nombre comercial")
                }
            }

            var nombreComercialDepartamento : String? = null

            unidadSeleccionada?.let {

                nombreComercialDepartamento = it.nombreComercial

                if (nombreComercialDepartamento != null) {

                    if (!obtenerNombreAMostrar(context)) {

                        lblDepartamento.text = nombreComercialDepartamento

                    }
                    else {

                        lblDepartamento.text = unidadSeleccionada.nombre
                    }
                }
                else
                {
                    lblDepartamento.text = unidadSeleccionada.nombre
                    Log.e("notienenombrecomercial", "no tiene nombre comercial")
                }
            }

        }
    }


}
