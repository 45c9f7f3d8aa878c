/*
 * Callback that delivers a list of DesarrolloResumen objects to its caller.
 */
package utilerias

import java.util.ArrayList

import modelo.DesarrolloResumen

interface CallBackCorporativo {
    fun onCallback(desarrollos: ArrayList<DesarrolloResumen>)
}
