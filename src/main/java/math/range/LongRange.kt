/*
 * A LongProgression with step 1, compared by value, where every empty range (first > last) equals
 * every other one and EMPTY is 1..0.
 */
package math.range

public class LongRange(start: Long, endInclusive: Long) : LongProgression(start, endInclusive, 1) {

	companion object {

		public val EMPTY: LongRange = LongRange(1L, 0L)
	}

	 
    public fun isEmpty(): Boolean = first > last
	    
	    public override fun equals(other: Any?): Boolean = other is LongRange && (isEmpty() && other.isEmpty() ||
            	                                                                 first == other.first && last == other.last)
	    
	 
    /**
     * Each bound folds its high and low 32 bits together with xor before mixing, so 0..1 gives
     * 31*0+1 = 1.
     */
    public override fun hashCode(): Int = if (isEmpty()) -1 else (31 * (first xor (first ushr 32)) + (last xor (last ushr 32))).toInt()
	    
	 
    public override fun toString(): String = "$first..$last"
}
