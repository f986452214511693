/*
 * Builds a request string of the form type/subtype;key=value, leaving out arguments whose value is
 * null.
 */
package app.navi.voicelog

class ApiRequest(
    private val type: String,
    private val subtype: String,
    private val args: Map<String, Any?>
) {

    private fun joinArgs(map: Map<String, Any?>): String {
        return map.filter { it.value != null }
            .map { "${it.key}=${it.value}" }.reduce { acc, s -> "$acc;$s" }
    }

    override fun toString(): String {
        // For example, type a, subtype b and args k=1, n=null give a/b;k=1.
        return "$type/$subtype;${joinArgs(args)}"
    }
}
