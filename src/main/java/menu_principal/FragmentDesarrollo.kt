/*
 * Open base fragment that shows placeholder text and stores the development detail handed to it.
 * Subclasses can override both the view and the update.
 */
package menu_principal

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import modelo.DesarrolloDetalle

import mx.valrofen.R

open class FragmentDesarrollo() : Fragment(){

    /**
     * This is unset until actualizaDesarrollo runs, and reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var desarrollo : DesarrolloDetalle

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val textView = TextView(activity)
        textView.setText(R.string.hello_blank_fragment)
        return textView
    }

    open fun actualizaDesarrollo(desarrolloDetalle: DesarrolloDetalle){
        desarrollo = desarrolloDetalle

        Log.e("Desarrollo", "Se actualiza desarrollo")

    }

}
