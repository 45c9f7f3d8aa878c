/*
 * Holds an Id and a Name, each an empty string until filled.
 */
package crm

class RecentItems {
    val Id: String  = ""
    val Name: String = ""
}
