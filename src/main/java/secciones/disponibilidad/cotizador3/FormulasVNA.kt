/*
 * Computes net present values for two payment plans on a price, discounting each payment by a
 * power of one plus tasa. Both methods take enganche, escrituracion, diferido and apartado as
 * percentages of precio and use the same timing: the down payment at period one, installments at
 * periods two through meses plus one, and a final lump at meses plus two.
 */
package secciones.disponibilidad.cotizador3

import kotlin.math.pow

class FormulasVNA {

    fun calculateVNANormal(
        meses: Int,
        precio: Double,
        tasa:Double,
        enganche: Double,
        mensualidades: Double,
        escrituracion:Double
    ) : Double{

        /** AQUI COMIENZA FÓRMULA **/
        var PrecioCalculo = precio/100
        var EngancheCalculo = PrecioCalculo*enganche

        // Example: precio 1000, enganche 10, meses 2 and mensualidades 10 give 100 down and 50 for
        // each installment.
        var ApartadoCalculo = ((EngancheCalculo/meses)/(enganche/10)*(mensualidades/10))

        var VNAAbstracto = (EngancheCalculo / (tasa + 1)) +
                ((precio *
                        (escrituracion)/100) / (
                        (tasa+1).pow(
                            meses + 2
                        )))

        if(meses<2){
            VNAAbstracto +=ApartadoCalculo
        }else{
            for(x in 2..meses+1){
                VNAAbstracto +=ApartadoCalculo/(1 + tasa).pow(x)
            }
        }
        return VNAAbstracto
    }



    fun calculateVNAPropuesto(
        meses: Int,
        precio: Double,
        tasa:Double,
        diferido: Double,
        enganche: Double,
        apartado:Double
    ) : Double{

        //**AQUI COMIENZA FÓRMULA**
        var PrecioCalculo = precio/100

        var EngancheCalculo = PrecioCalculo*(enganche+apartado)
        var ApartadoCalculo = PrecioCalculo*diferido/meses
        // This is what remains after the deferred, down and reservation percentages, so with tasa
        // 0 all terms add back up to precio.
        var FabricacionCalculo = (1-(diferido/100)-(enganche/100)-(apartado/100))*precio

        var VNAAbstracto = (EngancheCalculo / (tasa + 1)) +
                (FabricacionCalculo/
                        ((tasa+1).pow(meses + 2)))

        if(meses<2){
            VNAAbstracto +=ApartadoCalculo
        }else{
           for(x in 2..meses+1){
               VNAAbstracto +=ApartadoCalculo/(1 + tasa).pow(x)
           }
        }
        return VNAAbstracto


    }


}
