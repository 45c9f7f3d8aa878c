/*
 * Base activity that holds a Corporativo for its subclasses. actualizaCorporativo must run before
 * corporativo is read, because the lateinit field throws until it is assigned.
 */
package mx.valrofen

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import modelo.Corporativo

open class ActivityDesarrollo : AppCompatActivity() {
    lateinit var corporativo: Corporativo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    open fun actualizaCorporativo(corporativoDetalle: Corporativo) {
        corporativo = corporativoDetalle
    }
}
