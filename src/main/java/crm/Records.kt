/*
 * Maps one record's JSON fields onto properties. SerializedName links the capitalized JSON keys to
 * lower-camel property names, while Name, Description and email_vendedor__c have no annotation and
 * map only when the JSON key matches the property name exactly.
 */
package crm

import com.google.gson.annotations.SerializedName

class Records {
    @SerializedName("OwnerId") val ownerId: String = ""
    @SerializedName("Id") val id: String = ""
    val Name: String = ""
    /**
     * Phone alone is nullable and can only be set inside the class; every other field defaults to
     * an empty string.
     */
    @SerializedName("Phone") var phone: String? = null
        private set
    @SerializedName("FirstName") val firstName:String = ""
    @SerializedName("LastName") val lastName:String = ""
    @SerializedName("Email") val email: String = ""
    @SerializedName("MobilePhone") val mobilePhone: String = ""
    val Description: String = ""
    @SerializedName("Observaciones__c") val observaciones__c: String = ""
    @SerializedName("Medio_de_Contacto__c") val medio_de_Contacto__c: String = ""
    val email_vendedor__c: String = ""
    @SerializedName("Desarrollo_de_Interes__c") val desarrollo_de_Interes__c: String = ""
}
