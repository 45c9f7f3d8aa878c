package secciones.disponibilidad.cotizador3

import android.content.Context
import android.widget.TextView
import modelo.CuentaBancaria

class FuncionesCotizador3 {

         /**
          * Obtiene la informacion del asesor
          *
          * @param context [Context]: contexto actual
          * @param lblNombreAsesor [TextView]: label del nombre del asesor
          * @param lblCorreoAsesor [TextView]: label del correo del asesor
          */
         fun datosAsesor(context: Context, lblNombreAsesor:TextView, lblCorreoAsesor:TextView){
             // Reads the same "infoAsesor" preferences as OrdenTrabajo; a missing name or email
             // shows as empty text.
             val pref = context.getSharedPreferences("infoAsesor", Context.MODE_PRIVATE)
             val nombre = pref.getString("nombre","")
             val email = pref.getString("email","")
             lblNombreAsesor.text = nombre
             lblCorreoAsesor.text = email
         }

         /**
          * Llena la información de la cuenta bancaria
          *
          * @param cuentasBancarias [Map<String, CuentaBancaria>]: grupo de las cuentas bancarias.
          * @param lblBanco [TextView]: label del nombre del banco de la [CuentaBancaria]
          * @param lblCuenta [TextView]: label de del nombre del titular de la cuenta de la [CuentaBancaria]
          * @param lblClabe [TextView]: label de la clabe de la [CuentaBancaria]
          * @param lblReferencia [TextView]: label de la referencia de la [CuentaBancaria]
          */
         fun cuentaBancaria(cuentasBancarias: MutableMap<String, CuentaBancaria>?, lblBanco:TextView, lblCuenta:TextView, lblClabe:TextView, lblReferencia:TextView){
             // A null map leaves the four labels unchanged.
             if (cuentasBancarias != null) {
                 // Every entry overwrites the same labels, so with several accounts only the last
                 // one iterated stays visible, and the map's iteration order decides which.
                 for ((key, cuentaBancaria) in cuentasBancarias) {
                     lblReferencia.text = cuentaBancaria.referencia
                     lblBanco.text = cuentaBancaria.banco
                     lblClabe.text = cuentaBancaria.clabe
                     lblCuenta.text = cuentaBancaria.titular
                 }
             }
         }

}
