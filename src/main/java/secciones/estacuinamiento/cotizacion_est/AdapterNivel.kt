package secciones.estacuinamiento.cotizacion_est

import android.content.Context

import modelo.Fachada

/** The parking levels of CotizadorEstacionamiento's level spinner. */
class AdapterNivel(context: Context, listItemsTxt: List<Fachada>, viewDropDownMenuDis: Int) :
    AdapterNombres<Fachada>(context, listItemsTxt, viewDropDownMenuDis, { it.nombre })
