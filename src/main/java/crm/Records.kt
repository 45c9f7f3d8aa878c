package crm

/**
 * Every field but Phone defaults to an empty string, so absent JSON keys read as "" rather than
 * null.
 */
class Records {
    val OwnerId: String = ""
    val Id: String = ""
    val Name: String = ""
    /**
     * Phone stays null when absent and can be set only from inside this class or by reflection.
     */
    var Phone: String? = null
        private set
    val FirstName:String = ""
    val LastName:String = ""
    val Email: String = ""
    val MobilePhone: String = ""
    val Description: String = ""
    val Observaciones__c: String = ""
    val Medio_de_Contacto__c: String = ""
    val email_vendedor__c: String = ""
    val Desarrollo_de_Interes__c: String = ""
}
