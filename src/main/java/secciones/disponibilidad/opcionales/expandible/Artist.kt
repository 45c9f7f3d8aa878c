/*
 * Holds one selectable option for an expandable list: its name, favorite flag, price, random id,
 * group index and two image references. It is Parcelable, but only the name is written, so a
 * restored Artist comes back with default values for everything else. Equality and hashing use
 * only the name and isFavorite.
 */
package secciones.disponibilidad.opcionales.expandible

import android.os.Parcel
import android.os.Parcelable

import modelo.ImagenRef

 class Artist
constructor
/**
 * Obtener nombre del artista.
 */
(val name: String?,
 /**
  * Obtiene si el artista es favorito o no.
  */
 val isFavorite: Boolean,
 val precio: Double,
 randomId: String,
  var grupo: Int,
  var material:ImagenRef?,
 var imagenRef:ImagenRef?) : Parcelable {
     // Filled from the randomId constructor argument in init below.
     var randomID="";


    var seleccionado = false
        private set

    init {
        this.randomID=randomId
    }

    // Solo el nombre viaja en el Parcel; el resto queda con valores por defecto.
    protected constructor(`in`: Parcel) : this(`in`.readString(), false ,0.0,"",0,null,null) {
    }

    // Two artists are equal when isFavorite matches and the names match, with two null names
    // counting as a match; price, id, group and images are ignored.
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false

        val artist = o as Artist?

        if (isFavorite != artist!!.isFavorite) return false
        return if (name != null) name == artist.name else artist.name == null

    }

    // Built from the same two fields as equals, so equal artists always hash alike.
    override fun hashCode(): Int {
        var result = if (name != null) name.hashCode() else 0
        result = 31 * result + if (isFavorite) 1 else 0
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<Artist> {
        override fun createFromParcel(parcel: Parcel): Artist {
            return Artist(parcel)
        }

        override fun newArray(size: Int): Array<Artist?> {
            return arrayOfNulls(size)
        }
    }

}
