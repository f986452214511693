/*
 * An iterable Long progression from start by step, whose final element last comes from
 * progressionLastElement; each call to iterator starts a new LongProgressionIterator over first,
 * last and step.
 */
package math.range

import util.throwable.progressionLastElement

public open class LongProgression(
        start: Long,
        endInclusive: Long,
        step: Long
) : Iterable<Long> {


    init {
        if (step == 0L) throw IllegalArgumentException("Step must be non-zero.")
        // Long.MIN_VALUE is refused because negating it overflows back to itself.
        if (step == Long.MIN_VALUE) throw IllegalArgumentException("Step must be greater than Long.MIN_VALUE to avoid overflow on negation.")
    }

    public val first: Long = start

    public val last: Long = progressionLastElement(start, endInclusive, step)

    private val step: Long = step

	 
    public override fun iterator(): LongIterator {
		return LongProgressionIterator(first, last, step)
    }
    
	 
	public companion object
}
