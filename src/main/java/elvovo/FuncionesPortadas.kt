/*
 * Groups a map of developments into carousel pages of up to three covers each. Entries are sorted
 * by orden, and those with enApp set and eliminado clear are copied into a list. A counter then
 * walks the list, filling slots 1, 2 and 3 of a Portada and closing the page on the third item.
 * One or two leftover items become a final partial page built separately. A map with no eligible
 * entry gives an empty list.
 */
package elvovo

import android.util.Log

import java.util.ArrayList

import modelo.DesarrolloResumen
import modelo.Portada

class FuncionesPortadas {
        public fun getPortadas(desarrollos:MutableMap<String, DesarrolloResumen>):ArrayList<Portada>{
            val desarrolloOrdenNumero = ArrayList<DesarrolloResumen>()
            val arrPortadas = ArrayList<Portada>()
            // sortedWith is stable, so developments with equal orden keep the map's iteration
            // order.
            for ((key, value) in desarrollos.entries.sortedWith(FuncionesPortadasOrdenComparator())) {
                if(value.enApp&& !value.eliminado) {
                    desarrolloOrdenNumero.add(DesarrolloResumen(value.id , value.orden,value.nombreCorto,value.eliminado,value.imagenPortada,value.imagenLogo,value.enApp))
                }
            }
            // Agrupa los desarrollos ordenados en portadas de tres
            var contPortada = 0
            var porty = Portada()
            // For example, with seven items, indices 0 to 2 fill the first page and 3 to 5 the
            // second. Index 6 leaves contPortada at 1, and its porty is never added; the leftover
            // code below builds that page.
            for (desarrolloOrdenNumeroA in 0..desarrolloOrdenNumero.size-1){
                when (contPortada) {
                    0 -> {
                        // In slot 1, id1, logo1 and nombre are always set, but portada1 only when
                        // the cover image and its idMedia exist.
                        if (desarrolloOrdenNumero[desarrolloOrdenNumeroA].imagenPortada!=null){
                            desarrolloOrdenNumero[desarrolloOrdenNumeroA].imagenPortada!!.idMedia?.let {
                                porty.portada1 = it
                            }

                        }
                        porty.id1 = desarrolloOrdenNumero[desarrolloOrdenNumeroA].id
                        porty.logo1 = desarrolloOrdenNumero[desarrolloOrdenNumeroA].imagenLogo
                        porty.nombre = desarrolloOrdenNumero[desarrolloOrdenNumeroA].nombreCorto
                        contPortada += 1
                    }
                    1 -> {
                        // Slot 2 is filled only when a cover image exists, yet the counter still
                        // advances. An empty slot 2 on the first page makes
                        // DesarrollosConsultaRolesListener show a single fixed cover.
                        if (desarrolloOrdenNumero[desarrolloOrdenNumeroA].imagenPortada!=null){
                            porty.portada2 = desarrolloOrdenNumero[desarrolloOrdenNumeroA].imagenPortada!!.idMedia
                            porty.logo2 = desarrolloOrdenNumero[desarrolloOrdenNumeroA].imagenLogo
                            porty.id2 = desarrolloOrdenNumero[desarrolloOrdenNumeroA].id
                            porty.nombre2 = desarrolloOrdenNumero[desarrolloOrdenNumeroA].nombreCorto

                        }

                        contPortada += 1
                    }
                    2 -> {
                        // A third item without a cover image still closes the page, so porty is
                        // added and a new Portada is started for the next item.
                        if (desarrolloOrdenNumero[desarrolloOrdenNumeroA].imagenPortada!=null){

                            porty.portada3 = desarrolloOrdenNumero[desarrolloOrdenNumeroA].imagenPortada!!.idMedia
                            porty.logo3 = desarrolloOrdenNumero[desarrolloOrdenNumeroA].imagenLogo
                            porty.id3 = desarrolloOrdenNumero[desarrolloOrdenNumeroA].id
                            porty.nombre3 = desarrolloOrdenNumero[desarrolloOrdenNumeroA].nombreCorto
                            contPortada = 0
                            arrPortadas.add(porty)
                            porty = Portada()

                        } else {
                            arrPortadas.add(porty)
                            contPortada = 0
                            porty = Portada()

                        }

                    }
                }

            }
            // Desarrollos que no alcanzaron a completar una portada de tres
            var faltantesPortadas =  desarrolloOrdenNumero.size-(arrPortadas.size*3)
            // Each closed page holds exactly three items, so the remainder is 0, 1 or 2. Eight
            // items and two pages give 2, seven give 1, and none give 0 with no page added.
            Log.e("faltantes", faltantesPortadas.toString())
            // The partial porty from the loop is not used; this page is rebuilt from the last two
            // list items. Unlike slot 2 of a full page, id2, logo2 and nombre2 are set here even
            // without a cover image.
            if(faltantesPortadas==2){
                var portadaLeo =Portada()
                portadaLeo.id1 =  desarrolloOrdenNumero[desarrolloOrdenNumero.size-2].id
                // In the two-item leftover page, slot 1 takes the second-to-last item and slot 2
                // the last one, in the same order as the full pages.
                portadaLeo.id2 =  desarrolloOrdenNumero[desarrolloOrdenNumero.size-1].id


                // let without a safe call runs even for a null image, so logo1 is always set, but
                // portada1 only when the image exists.
                desarrolloOrdenNumero[desarrolloOrdenNumero.size-2].imagenPortada.let {desarrolloImagenPortada ->
                    portadaLeo.logo1 =desarrolloOrdenNumero[desarrolloOrdenNumero.size-2].imagenLogo
                    desarrolloImagenPortada?.let {
                        portadaLeo.portada1 =desarrolloOrdenNumero[desarrolloOrdenNumero.size-2].imagenPortada!!.idMedia
                    }

                }

                // Like slot 1, slot 2 is left unset if the last item has no cover image or
                // no idMedia.
                desarrolloOrdenNumero[desarrolloOrdenNumero.size-1].imagenPortada?.idMedia?.let {
                    portadaLeo.portada2 = it
                }
                portadaLeo.logo2 =  desarrolloOrdenNumero[desarrolloOrdenNumero.size-1].imagenLogo
                portadaLeo.nombre =  desarrolloOrdenNumero[desarrolloOrdenNumero.size-2].nombreCorto
                portadaLeo.nombre2 =  desarrolloOrdenNumero[desarrolloOrdenNumero.size-1].nombreCorto
                arrPortadas.add(portadaLeo)
            }else if(faltantesPortadas==1){
                // A single leftover fills only slot 1, leaving portada2 null. With one development
                // in total this is the only page, and if it has a cover the caller shows it fixed.
                var portadaLeo =Portada()
                portadaLeo.id1 =  desarrolloOrdenNumero[desarrolloOrdenNumero.size-1].id


                desarrolloOrdenNumero[desarrolloOrdenNumero.size-1].imagenPortada.let {desarrolloImagenPortada ->
                    desarrolloImagenPortada?.let {
                        portadaLeo.portada1 =desarrolloOrdenNumero[desarrolloOrdenNumero.size-1].imagenPortada!!.idMedia
                    }

                }


                portadaLeo.nombre =  desarrolloOrdenNumero[desarrolloOrdenNumero.size-1].nombreCorto
                portadaLeo.logo1 =  desarrolloOrdenNumero[desarrolloOrdenNumero.size-1].imagenLogo


                arrPortadas.add(portadaLeo)
            }
            return  arrPortadas

        }
    }
