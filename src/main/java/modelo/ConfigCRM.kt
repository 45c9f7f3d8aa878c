/*
 * Serializable read-only CRM settings: client id and secret, authorize and token URIs, redirect
 * URIs, a type, and lead and seller endpoint strings.
 */
package modelo

import java.io.Serializable

class ConfigCRM : Serializable {
    val clientID: String = ""

    val clientSecret: String = ""

    val authorizeUri: String = ""

    val tokenUri: String = ""

    /**
     * The reference is fixed, but the list itself stays mutable.
     */
    val redirectUris: ArrayList<String> = ArrayList()

    val tipo: String = ""

    val queryLead: String = ""

    val insertLead: String = ""

    val infoSeller: String = ""
}
