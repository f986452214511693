/*
 * Counts constructions in a counter that outside code can read but not change.
 */
package analytics

class InstanceCounterG(marker: Boolean)
{
    companion object
    {
        // 生成された回数
        public var counter = 0
            private set
    }

    init {
        counter++
    }

}
