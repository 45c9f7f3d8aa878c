package secciones.disponibilidad

import modelo.Leads

import secciones.disponibilidad.opcionales.ModeloExpandible2

class MensajeBus {

    /////////
    // Codigos
    // 0.Actualizar presupuesto / Actualizar nivel / Actualizar desarrollos / Actualizar visor
    // 1.Mandar nivel
    // 2.Movimiento de touch
    // 3.Movimiento unidad
    // 4.Movimiento simulador
    // 5.Mandar campos
    // 6.Limpiar campos
    // 7.Opcional Recien creado
    /////////

    var codigo : Int? = 0 //--Codigo principal con la accion sobre como actualizar el simulador, torres, niveles, tablas por stand --///
    var idNivel : String? = null //--Id nivel seleccionado desde el menú del simulador --///
    var touchNivel : Boolean = false //--Saber lo que se esta moviendo--//
    var idUnidad : String ="" //--id de unidad seleccionada --///
    var nombreUnidad : String ="" //--nombre de unidad seleccionada --///
    var idCliente : String ="" //--id de cliente editado --///
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException, so only read
     * it on messages that set it.
     */
    lateinit var opcional : ModeloExpandible2 //--Opciones editadas --///
    var lead : Leads = Leads() //--Campos leads --///

    /**
     * The only constructor takes the action code, so every message states which action it carries;
     * the other fields keep their defaults until set.
     */
    constructor(codigo: Int) {
        this.codigo = codigo
    }
}
