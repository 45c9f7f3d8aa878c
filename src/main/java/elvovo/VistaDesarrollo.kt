package elvovo

/**
 * Callback from the list views to the activity, passing the selected item's index as a String.
 */
interface VistaDesarrollo {         //comunicacion entre vistas y actividad
    fun vistaDesarrollo(index: String)

}
