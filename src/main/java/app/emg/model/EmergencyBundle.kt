/*
 * Groups at most one seismic, one evacuation and one news alert. Two bundles are equal when all
 * three slots are equal, and two null slots count as equal.
 */
package app.emg.model

class EmergencyBundle(
  val seismicAlert: EmergencyInfo.SeismicAlert?,
  val evacuationAlert: EmergencyInfo.EvacuationAlert?,
  val newsAlert: EmergencyInfo.NewsAlert?
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is EmergencyBundle) return false

    if (seismicAlert != other.seismicAlert) return false
    if (evacuationAlert != other.evacuationAlert) return false
    if (newsAlert != other.newsAlert) return false

    return true
  }

  override fun hashCode(): Int {
    var result = seismicAlert?.hashCode() ?: 0
    result = 31 * result + (evacuationAlert?.hashCode() ?: 0)
    result = 31 * result + (newsAlert?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    // The labels read emg1 to emg3, not the property names.
    return "Emgs(emg1=$seismicAlert, emg2=$evacuationAlert, emg3=$newsAlert)"
  }
}
