/*
 * Parcelable model for one optional item, carrying its display name, price, identifier and two
 * optional image references. It is the item type of ModeloExpandible groups.
 */
package secciones.disponibilidad.opcionales

import android.os.Parcel
import android.os.Parcelable
import modelo.ImagenRef

class ModeloExpandible2 : Parcelable {
    var nombreOpcional: String = ""
    var randomId: String = ""
    var name: String? = null
    var precio: Double = 0.0

    var material: ImagenRef? = null
    var imagenRef: ImagenRef? = null

    /**
     * Restores only name; nombreOpcional, randomId and precio come back as "", "" and 0.0, and
     * both ImagenRef fields stay null.
     */
    constructor(`in`: Parcel) {
        name = `in`.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Only name is written, so a parcel round trip drops every field set by the internal
        // constructor.
        dest.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * This constructor does not set name, so name stays null unless it is assigned later.
     */
    internal constructor (
        nombreOpcional: String,
        precio: Double,
        randomId: String,
        material: ImagenRef?,
        imagenRef: ImagenRef?,
    ) {
        this.nombreOpcional = nombreOpcional
        this.precio = precio
        this.randomId = randomId
        this.material = material
        this.imagenRef = imagenRef
    }

    companion object CREATOR : Parcelable.Creator<ModeloExpandible2> {
        override fun createFromParcel(parcel: Parcel): ModeloExpandible2 {
            return ModeloExpandible2(parcel)
        }

        override fun newArray(size: Int): Array<ModeloExpandible2?> {
            return arrayOfNulls(size)
        }
    }
}
