/*
 * Callback that delivers a list of Media objects to its caller.
 */
package utilerias

import java.util.ArrayList

import modelo.Media

interface CallBackListadoIndice {
    fun onCallback(arrayIndice: ArrayList<Media>)
}
