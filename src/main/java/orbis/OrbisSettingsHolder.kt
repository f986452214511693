/*
 * Holds the speed-camera voice settings as five sets, each with up to two phrase items.
 * applySettings replaces the sets. buildVoiceItems in OrbisVoiceGuide reads them, so applySettings
 * must first have run with non-null details, because an unassigned lateinit set throws when it is
 * read.
 */
package orbis

import app.settings2.AppSettingsData

object OrbisSettingsHolder {

    lateinit var fixedOrbisSetting: OrbisSettingSet
    lateinit var mobileOrbis: OrbisSettingSet
    lateinit var postedMobileOrbis: OrbisSettingSet
    lateinit var postedMousetrap: OrbisSettingSet
    lateinit var postedExam: OrbisSettingSet

    var isEnabled: Boolean = false
        private set

    /**
     * A null argument changes nothing. Null details still update isEnabled but keep the earlier
     * sets, and only a status of exactly "on" enables.
     */
    fun applySettings(settings: AppSettingsData.VoiceNaviPoiV2?) {
        if (settings == null) return

        isEnabled = settings.status == "on"

        val details = settings.details ?: return
        fixedOrbisSetting = OrbisSettingSet(details.fixedOrbis)
        mobileOrbis = OrbisSettingSet(details.mobileOrbis)
        postedMobileOrbis = OrbisSettingSet(details.postedMobileOrbis)
        postedMousetrap = OrbisSettingSet(details.postedMousetrap)
        postedExam = OrbisSettingSet(details.postedExam)
    }

    /**
     * Uses the first two list entries, and a null or shorter list leaves primary or secondary
     * null.
     */
    class OrbisSettingSet(list: List<AppSettingsData.VoiceNaviPoiV2.Details.Item>?) {
        val primary = OrbisSettingItem.Factory.create(list?.getOrNull(0))
        val secondary = OrbisSettingItem.Factory.create(list?.getOrNull(1))

        class OrbisSettingItem {
            val primaryRange = arrayOfNulls<Int>(2)
            val secondaryRange = arrayOfNulls<Int>(2)
            var label: String = ""

            companion object Factory {
                /**
                 * generalRoad fills primaryRange and tollRoad fills secondaryRange. A null road
                 * list leaves both slots null.
                 */
                fun create(phrase: AppSettingsData.VoiceNaviPoiV2.Details.Item?): OrbisSettingItem? {
                    phrase ?: return null
                    val item = OrbisSettingItem()
                    item.label = phrase.phrase.orEmpty()
                    item.primaryRange[0] = phrase.generalRoad?.get(0)
                    item.primaryRange[1] = phrase.generalRoad?.get(1)
                    item.secondaryRange[0] = phrase.tollRoad?.get(0)
                    item.secondaryRange[1] = phrase.tollRoad?.get(1)
                    return item
                }
            }
        }
    }
}
