/*
 * Open base activity that holds a nullable DesarrolloDetalle and a string field for subclasses to
 * use; its onCreate adds nothing to the superclass.
 */
package secciones.disponibilidad

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import modelo.DesarrolloDetalle

open class ActivityDesarrollo : AppCompatActivity() {
    var desarrolloDetalle: DesarrolloDetalle? = null
    var wa = "soy null"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
