/*
 * Immutable record of one resale entry, in which only popularGrade may be null.
 */
package mycar

data class Resale(
        val carId: Int,
        val resaleType: String,
        val popularGrade: String?,
        val maxPrice: Long,
        val minPrice: Long
)
