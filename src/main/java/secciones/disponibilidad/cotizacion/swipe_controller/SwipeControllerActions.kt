/*
 * Base class whose onRightClicked does nothing unless a subclass overrides it.
 */
package secciones.disponibilidad.cotizacion.swipe_controller

/**
 * What a row's revealed action does; the caller overrides onRightClicked with the row's position.
 */
abstract class SwipeControllerActions {

    open fun onRightClicked(position: Int) {}
}
