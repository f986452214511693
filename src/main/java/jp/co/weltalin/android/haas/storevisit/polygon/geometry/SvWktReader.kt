/*
 * Parses Well-Known Text for POLYGON and MULTIPOLYGON into SvGeometry by recursive descent over a
 * StreamTokenizer. read opens a StringReader, builds the tokenizer, reads the type keyword and
 * hands off to readPolygonText or readMultiPolygonText. These descend to readLineStringText and
 * nextNumber. The one tokenizer is shared state passed to every helper, and each helper consumes
 * exactly its own tokens, so calls must follow the grammar order. An unexpected token raises
 * ParseException with offset 0.
 */
package jp.co.weltalin.android.haas.storevisit.polygon.geometry

import java.io.IOException
import java.io.Reader
import java.io.StreamTokenizer
import java.io.StringReader
import java.text.ParseException

/**
 * Process WKT string to [SvGeometry].
 */
object SvWktReader {
    /**
     * Tokens are compared as strings; nextWord maps the punctuation characters to L_PAREN, R_PAREN
     * and COMMA.
     */
    private const val EMPTY = "EMPTY"
    private const val L_PAREN = "("
    private const val R_PAREN = ")"
    private const val COMMA = ","
    private const val POLYGON = "POLYGON"
    private const val MULTIPOLYGON = "MULTIPOLYGON"

    /**
     * Initialize the tokenizer.
     * The reader is kept open.
     */
    private fun createTokenizer(reader: Reader): StreamTokenizer {
        val tokenizer = StreamTokenizer(reader)
        tokenizer.run {
            // resetSyntax stops the tokenizer from parsing numbers itself and makes every
            // character ordinary until it is listed below.
            resetSyntax()
            // Letters, digits, signs and dots join into one word, so "-12.5" becomes a single
            // TT_WORD token.
            wordChars('a'.code, 'z'.code)
            wordChars('A'.code, 'Z'.code)
            wordChars('0'.code, '9'.code)
            wordChars('-'.code, '-'.code)
            wordChars('+'.code, '+'.code)
            wordChars('.'.code, '.'.code)
            // The space, tab, line breaks and other control characters separate tokens.
            whitespaceChars(0, ' '.code)
            // A '#' starts a comment that is skipped to the end of the line.
            commentChar('#'.code)
        }
        return tokenizer
    }

    @Throws(IOException::class, ParseException::class)
    private fun nextWord(tokenizer: StreamTokenizer): String {
        // Parentheses and comma stay ordinary characters, so nextToken returns their character
        // code; end of input or any other character throws.
        when (tokenizer.nextToken()) {
            StreamTokenizer.TT_WORD -> return tokenizer.sval
            '('.code -> return L_PAREN
            ')'.code -> return R_PAREN
            ','.code -> return COMMA
            else -> throw ParseException("Unknown word.", 0)
        }
    }

    // Numbers are read as word tokens because the syntax was reset.
    @Throws(IOException::class, ParseException::class)
    private fun nextNumber(tokenizer: StreamTokenizer): Double {
        if (tokenizer.nextToken() == StreamTokenizer.TT_WORD) {
            return tokenizer.sval.toDouble()
        } else {
            throw ParseException("Expected Number.", 0)
        }
    }

    @Throws(IOException::class, ParseException::class)
    private fun nextEmptyOrOpener(tokenizer: StreamTokenizer): String {
        val nextWord: String = nextWord(tokenizer)
        if (nextWord == EMPTY || nextWord == L_PAREN) {
            return nextWord
        } else {
            throw ParseException("Expected EmptyOrOpener.", 0)
        }
    }

    @Throws(IOException::class, ParseException::class)
    private fun nextCloserOrComma(tokenizer: StreamTokenizer): String {
        val nextWord: String = nextWord(tokenizer)
        if (nextWord == COMMA || nextWord == R_PAREN) {
            return nextWord
        } else {
            throw ParseException("Expected CloserOrComma.", 0)
        }
    }

    @Throws(IOException::class, ParseException::class)
    private fun readLineStringText(tokenizer: StreamTokenizer): SvLineString {
        // EMPTY yields a line string with no points.
        if (nextEmptyOrOpener(tokenizer) == EMPTY) {
            return SvLineString()
        }

        val points: MutableList<SvPoint> = ArrayList()
        // For "(1 2, 3 4)" this reads point lng 1, lat 2, sees the comma, reads lng 3, lat 4, then
        // stops at ")".
        do {
            val lng: Double = nextNumber(tokenizer)
            val lat: Double = nextNumber(tokenizer)
            points.add(SvPoint(lng, lat))
        } while (nextCloserOrComma(tokenizer) == COMMA)
        return SvLineString(points)
    }

    @Throws(IOException::class, ParseException::class)
    private fun readPolygonText(tokenizer: StreamTokenizer): SvPolygon {
        if (nextEmptyOrOpener(tokenizer) == EMPTY) {
            return SvPolygon()
        }

        // The first ring is the shell and each ring after a comma is a hole, as in "((0 0, 4 0, 4
        // 4, 0 0), (1 1, 2 1, 2 2, 1 1))".
        val shell: SvLineString = readLineStringText(tokenizer)
        val holes: MutableList<SvLineString> = ArrayList()
        while (nextCloserOrComma(tokenizer) == COMMA) {
            holes.add(readLineStringText(tokenizer))
        }
        return SvPolygon(shell, holes)
    }

    @Throws(IOException::class, ParseException::class)
    private fun readMultiPolygonText(tokenizer: StreamTokenizer): SvMultiPolygon {
        if (nextEmptyOrOpener(tokenizer) == EMPTY) {
            return SvMultiPolygon()
        }

        val polygons: MutableList<SvPolygon> = ArrayList()
        // Each readPolygonText call consumes that polygon's own parentheses, so only commas
        // between polygons are read here.
        do {
            polygons.add(readPolygonText(tokenizer))
        } while (nextCloserOrComma(tokenizer) == COMMA)
        return SvMultiPolygon(polygons)
    }

    @Throws(IOException::class, ParseException::class)
    fun read(wellKnownText: String): SvGeometry {
        // use closes the reader even when parsing throws.
        StringReader(wellKnownText).use { reader ->
            val tokenizer: StreamTokenizer = createTokenizer(reader)
            // Uppercasing makes the type keyword case-insensitive.
            val type: String = nextWord(tokenizer).uppercase()
            return when {
                // "MULTIPOLYGON" does not start with "POLYGON", so the order of these branches
                // does not matter.
                type.startsWith(POLYGON) -> {
                    readPolygonText(tokenizer)
                }
                type.startsWith(MULTIPOLYGON) -> {
                    readMultiPolygonText(tokenizer)
                }
                else -> {
                    throw ParseException("Unknown Geometry type.", 0)
                }
            }
        }
    }
}
