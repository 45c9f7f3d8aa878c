/*
 * A single-choice expandable group that carries a title and an icon resource id. When parcelled,
 * it writes the superclass state and then the icon, and the Parcel constructor reads them back in
 * the same order.
 */
package secciones.disponibilidad.opcionales.expandible

import android.os.Parcel
import android.os.Parcelable

import com.thoughtbot.expandablecheckrecyclerview.models.SingleCheckExpandableGroup

 class SingleCheckGenre : SingleCheckExpandableGroup
{
    // Set only by the list constructor; a group restored from a Parcel keeps the default.
    var titulo=""
        private set
        var iconResId = 0
        private set

    protected constructor(`in`: Parcel) : super(`in`)
    {
        iconResId = `in`.readInt()
    }

    constructor(title:String?, items: List<*>?, iconResId: Int) : super(title, items)
    {
        this.iconResId = iconResId
        // Throws on a null title even though the parameter is nullable.
        this.titulo=title!!
    }

    override fun writeToParcel(dest: Parcel, flags: Int)
    {
        super.writeToParcel(dest, flags)
        // Must come after the superclass write, matching the read order in the Parcel constructor.
        dest.writeInt(iconResId)
    }

    override fun describeContents(): Int
    {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SingleCheckGenre> {
        override fun createFromParcel(parcel: Parcel): SingleCheckGenre {
            return SingleCheckGenre(parcel)
        }

        override fun newArray(size: Int): Array<SingleCheckGenre?> {
            return arrayOfNulls(size)
        }
    }


}
