/*
 * Query result holding a total count kept separately from its list of Records.
 */
package crm

import java.util.ArrayList

class RespuestaQueryLeads {

    var totalSize: Int = 0
        private set
    val records: ArrayList<Records> = ArrayList()
}
