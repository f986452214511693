/*
 * Models three alert kinds as a closed hierarchy, and each kind carries a timestamp and a fixed
 * key string. isNewerThan asks the given TimestampStore for the stored close time of this alert
 * and compares the alert's date against it.
 */
package app.emg.model

import app.emg.data.TimestampStore

sealed class EmergencyInfo {
  abstract val date: Long
  abstract val dateKey: String

  /**
   * The comparison is strict: an alert dated exactly at the stored close time is not newer.
   */
  fun isNewerThan(closeTimeStore: TimestampStore): Boolean {
    val closeTime = closeTimeStore.getTimestamp(this)
    return (this.date > closeTime)
  }

  data class SeismicAlert(
    override val date: Long,
    val category: Int,
    val maxSeismicIntensity: String,
    val epicenterAreaName: String,
    val urlSmartphone: String,
    val text: String,
    val image: ImageUrl?
  ) : EmergencyInfo() {
    /**
     * This key is declared in the class body, not the constructor, so the data-class equals,
     * hashCode and copy ignore it.
     */
    override val dateKey = "KEY_EMG1_DATE"

    override fun toString(): String {
      return "Emg1(date=$date, category=$category, maxSeismicIntensity=$maxSeismicIntensity, " +
        "epicenterAreaName=$epicenterAreaName, urlSmartphone=$urlSmartphone, text=$text, image=$image)"
    }
  }

  data class EvacuationAlert(
    override val date: Long,
    val level: Int,
    val urlSmartphone: String,
    val text: String,
    val image: ImageUrl?
  ) : EmergencyInfo() {
    override val dateKey = "KEY_EMG2_DATE"

    override fun toString(): String {
      return "Emg2(date=$date, level=$level, urlSmartphone=$urlSmartphone, text=$text, image=$image)"
    }
  }

  data class NewsAlert(
    override val date: Long,
    val title: String,
    val heading: String,
    val article: String,
    val url: String
  ) : EmergencyInfo() {
    override val dateKey = "KEY_EMG3_DATE"

    override fun toString(): String {
      return "Emg3(date=$date, title=$title, heading=$heading, article=$article, url=$url)"
    }
  }
}
