package secciones.estacuinamiento.cotizacion_est

import android.content.Context

import modelo.UnidadEstacionamientoDetalle

/** The parking spaces of CotizadorEstacionamiento's space spinner. */
class AdapterEstacionamiento(context: Context, listItemsTxt: List<UnidadEstacionamientoDetalle>, viewDropDownMenuDis: Int) :
    AdapterNombres<UnidadEstacionamientoDetalle>(context, listItemsTxt, viewDropDownMenuDis, { it.nombre })
