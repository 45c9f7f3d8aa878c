/*
 * Turns a map of Opcionales into single-choice expandable groups. For every entry whose
 * idPrototipo equals idProto, each of its sections becomes one SingleCheckGenre, with one Artist
 * per section item, and the section name is appended to the caller's secciones list. A running
 * counter numbers the groups in creation order, and that number is stored as grupo on every Artist
 * in the group. Each item gets a fresh random UUID as its id.
 */
package secciones.disponibilidad.opcionales.expandible

import android.util.Log

import java.util.UUID

import modelo.Opcionales

import mx.valrofen.R

import secciones.disponibilidad.opcionales.ModeloExpandible2

 object GenreDataFactory {

    /**
     * Obtenemos las opciones del prototipo indicado, agregando el nombre de cada seccion a secciones.
     */
    fun makeSingleCheckGenres(secciones: ArrayList<String>,myMap:Map<String,Opcionales>,
                              idProto:String): List<SingleCheckGenre> {
        val singleCheckGenres = ArrayList<SingleCheckGenre>()
        var arrTarjetaExpandida= ArrayList<ModeloExpandible2>()
        myMap.get("")
        var contador=0
        // Map iteration order sets the group order, and if several entries match, the numbering
        // continues across them.
        for (( key, valueid) in myMap){
           if(idProto==valueid.idPrototipo){
               Log.e("idPrototipo","${valueid.idPrototipo}")
               // Throws if a matching entry has null secciones; the same applies to null items
               // below.
               for (( key, value) in valueid.secciones!!){
                   Log.e("secciones","${value.nombre}")
                   secciones.add(value.nombre)
                   for (( key, item) in value.items!!){
                       Log.e("item","${item.nombre}")
                       arrTarjetaExpandida.add(ModeloExpandible2(item.nombre,item.precio,UUID.randomUUID().toString(),item.material,item.imagenRef))
                   }
                   // The first section built gets group 0, the second 1, and so on; the item list
                   // is replaced afterwards so each section starts empty.
                   singleCheckGenres.add(makeSingleCheckRockGenre(value.nombre, arrTarjetaExpandida,contador))
                   contador++
                   arrTarjetaExpandida= ArrayList<ModeloExpandible2>()
               }
           }
        }

        return singleCheckGenres
    }

    fun makeSingleCheckRockGenre(get: String, arrTarjetaExpandida: ArrayList<ModeloExpandible2>,
                                         grupo: Int): SingleCheckGenre {
        // Every group gets the same dot_rojo icon.
        return SingleCheckGenre(get, makeRockArtists(arrTarjetaExpandida,grupo), R.drawable.dot_rojo)
    }

    /**
     * Hacemos la conversion al artista.
     */
    fun makeRockArtists(arrTarjetaExpandida: ArrayList<ModeloExpandible2>,grupo:Int): List<Artist> {
        val genreList = ArrayList<Artist>()
        for (item_expandible in arrTarjetaExpandida) {
            // Every Artist is created with isFavorite true, so equality between them depends on
            // the name alone.
            genreList.add(Artist(item_expandible.nombreOpcional,true, item_expandible.precio,item_expandible.randomId,grupo,
                item_expandible.material,item_expandible.imagenRef))
        }
        return genreList
    }

}
