/*
 * Pairs each text normalization option with the string it carries as value.
 */
package jp.co.weltalin.android.velvovik2.recognizer.config

enum class TextNormalizer(val value: String) {
    Normal("normal"),
    Number("number"),
    Sentence("sentence")
}
