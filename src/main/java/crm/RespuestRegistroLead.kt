/*
 * Response to registering a lead: an id, a success flag, an error code, a message and a list of
 * field names.
 */
package crm

import java.util.ArrayList

class RespuestRegistroLead {
    var id: String = ""
    var success: Boolean = false
    var errorCode: String = ""
    var message: String = ""
    var fields: ArrayList<String> = ArrayList()
}
