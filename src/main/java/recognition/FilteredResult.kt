/*
 * Holds the text of one entry from a transcript's filteredResults array.
 */
package recognition

internal data class FilteredResult(val text: String)
