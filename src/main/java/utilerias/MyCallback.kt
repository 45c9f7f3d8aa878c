/*
 * Receives the local copy of a media file once readDataOK has downloaded and saved it.
 */
package utilerias

import java.io.File

interface MyCallback {
    fun onCallback(settings: File)
}
