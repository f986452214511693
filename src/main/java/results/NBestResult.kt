package results

/** One of the N best recognition candidates: its text, reading and confidence. */
data class NBestResult(val text: String, val pron: String, val confidence: Double?)
