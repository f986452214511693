/*
 * A closed Int range with step 1 built on IntProgression, whose first and last serve as start and
 * endInclusive; EMPTY is 1..0.
 */
package math.range

public class IntRange(start: Int, endInclusive: Int) : IntProgression(start, endInclusive, 1), ClosedRange<Int> {
 
    public companion object {
        public val EMPTY: IntRange = IntRange(1, 0)
    }

    public override val start: Int get() = first
	 
    public override  val  endInclusive: Int get() = last
	    

    public override fun contains(value: Int): Boolean = first <= value && value <= last
	    
	 
    public override fun isEmpty(): Boolean = first > last
	    
	    /**
	     * Any two empty ranges are equal whatever their bounds, which is why hashCode gives every
	     * empty range -1.
	     */
	    public override fun equals(other: Any?): Boolean = other is IntRange && (isEmpty() && other.isEmpty() ||
            	                                                                 first == other.first && last == other.last)
	    
	 
    /**
     * A non-empty range 2..5 hashes to 31*2+5 = 67.
     */
    public override fun hashCode(): Int = if (isEmpty()) -1 else (31 * first + last)
	    
	 
    public override fun toString(): String = "$first..$last"
}
