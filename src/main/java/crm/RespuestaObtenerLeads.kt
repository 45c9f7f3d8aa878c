/*
 * Wraps a nullable recent-items list and an object description, both read-only from outside.
 */
package crm

import java.util.ArrayList

class RespuestaObtenerLeads {
    var recentItems: ArrayList<RecentItems>? = null
        private set
    var objectDescribe: ObjectDescribe? = null
        private set
}
