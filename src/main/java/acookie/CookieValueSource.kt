package acookie

/** Gives the stored A-cookie value. */
interface CookieValueSource {
    fun getValue(): GetValueOutput
}
