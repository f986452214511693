package orbis

/**
 * Whether orbis events are being sent for the ADF blocks around the car. OrbisVoiceGuide resets
 * and deactivates it once no block of the guidance matches the latest route position.
 */
object EventSender {
    private var active = false

    @JvmStatic
    fun isActive(): Boolean = active

    @JvmStatic
    fun setActive(active: Boolean) {
        this.active = active
    }

    /** Back to the initial state: inactive. */
    @JvmStatic
    fun reset() {
        active = false
    }
}
