/*
 * Holds an optional label and key prefix that outside code can only read.
 */
package crm

class ObjectDescribe {
    var label:String? = null
        private set
    var keyPrefix:String? = null
        private set
}
