/*
 * Counts how many instances have been constructed, in one shared counter.
 */
package analytics

class InstanceCounterE(marker: Boolean)
{
    companion object
    {
        // 生成された回数
        public var counter = 0
    }

    init {
        counter++
    }

}
