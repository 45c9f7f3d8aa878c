package utilerias

/**
 * Calls closure only when every element is non-null; for example ifLet(a, null) { } never runs it,
 * and the list keeps the argument order.
 */
fun <T: Any> ifLet(vararg elements: T?, closure: (List<T>) -> Unit) {
    if (elements.all { it != null }) {
        closure(elements.filterNotNull())
    }
}
