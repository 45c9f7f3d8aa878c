/*
 * Callback that receives the adapter position of a tapped row.
 */
package prirefen

interface ClickListenerMenu1 {
    fun onClick(position: Int)
}
