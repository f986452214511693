package results

/** One word of a recognition result with its reading and its start and end time (seconds). */
data class DetailResult(val word: String, val pron: String, val startTime: Double?, val endTime: Double?)
