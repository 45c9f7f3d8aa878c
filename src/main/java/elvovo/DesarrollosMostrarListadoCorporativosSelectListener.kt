/*
 * Handles a tap in the corporativo list. It marks the tapped entry selected and clears the rest,
 * then refreshes the list. It also enables the select button and stores the chosen nombre in the
 * shared Ref for whoever holds it.
 */
package elvovo

import android.util.Log
import android.view.View
import android.widget.TextView

import java.util.ArrayList

import kotlin.jvm.internal.Ref

import login.AdapterCoroprativo

import modelo.ListaCorporativo

        class DesarrollosMostrarListadoCorporativosSelectListener(private val arrayCorporativos: ArrayList<ListaCorporativo>, private val adapter: Ref.ObjectRef<AdapterCoroprativo>, private val btnSeleccionar: TextView, private val corp: Ref.ObjectRef<String>) : ClickListenerDesarrollo {

        override fun onClick(vista: View, position: Int) {
             Log.e("onClick", "" + position+"   "+arrayCorporativos.get(position).nombre)

            // Matching is by nombre, so every entry sharing the tapped name is selected too.
            for(x in 0..arrayCorporativos.size-1){
                if (arrayCorporativos.get(position).nombre.equals(arrayCorporativos.get(x).nombre)) {
                    arrayCorporativos.get(x).seleccionado = true
                }else{
                    arrayCorporativos.get(x).seleccionado = false
                }
            }
            adapter.element!!.notifyDataSetChanged()


            btnSeleccionar.setEnabled(true)
            corp.element = arrayCorporativos.get(position).nombre

        }

        }
