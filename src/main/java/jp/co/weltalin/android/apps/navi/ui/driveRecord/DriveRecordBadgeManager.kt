package jp.co.weltalin.android.apps.navi.ui.driveRecord

import android.app.Activity
import app.domain.DomainRegistry
import storage.PointsStore

/**
 * Keeps the drive record badges (written from its callers):
 * counts what each badge rewards in the points store (`badgeCount` by the badge's key) and tells a
 * badge's rank from its count and its three thresholds. The thresholds and icons are read from
 * [DriveScoreConfig.Badge] by position, as GetBadgeDialog reads them: bronze, silver and gold at the
 * 5th, 6th and 7th values, their icons at the 8th, 9th and 10th.
 * A badge that reaches a higher rank is flagged new (`badgeFlag`) until the record screen shows it.
 * Java callers reach it as `DriveRecordBadgeManager.instance`.
 */
object DriveRecordBadgeManager {

    @JvmField
    val instance: DriveRecordBadgeManager = this

    private const val KEY_GOOD_SCORE_STREAK = "good_score_streak"
    private const val KEY_WEEK_STREAK = "week_streak"

    enum class BadgeRank(val rank: Int) { NONE(0), BRONZE(1), SILVER(2), GOLD(3) }

    private val badges: List<DriveScoreConfig.Badge>
        get() = listOf(
            DriveScoreConfig.badgeDrivingLog, DriveScoreConfig.badgeRepeat, DriveScoreConfig.badgeTourer,
            DriveScoreConfig.badgeGoodDriver, DriveScoreConfig.badgeScoreKing, DriveScoreConfig.badgeProDriver,
            DriveScoreConfig.badgeContinuous, DriveScoreConfig.badgeShare, DriveScoreConfig.badgeSearch
        )

    private val store: PointsStore
        get() = DomainRegistry.getInstance().serviceLocator.trafficService

    /** The badge of this index (its id), or the empty badge. */
    fun getBadge(index: Int): DriveScoreConfig.Badge =
        badges.firstOrNull { it.id == index } ?: DriveScoreConfig.badgeNone

    fun countOf(badge: DriveScoreConfig.Badge): Int = store.badgeCount(badge.mKey).get()

    fun getRank(badge: DriveScoreConfig.Badge): BadgeRank {
        if (badge.id == DriveScoreConfig.badgeNone.id) return BadgeRank.NONE
        val count = countOf(badge)
        return when {
            count >= badge.silverThreshold -> BadgeRank.GOLD
            count >= badge.iconRes -> BadgeRank.SILVER
            count >= badge.bronzeThreshold -> BadgeRank.BRONZE
            else -> BadgeRank.NONE
        }
    }

    /** The icon of the badge's rank; 0 while it has none. */
    private fun iconOf(badge: DriveScoreConfig.Badge): Int = when (getRank(badge)) {
        BadgeRank.BRONZE -> badge.goldThreshold
        BadgeRank.SILVER -> badge.lockedIconRes
        BadgeRank.GOLD -> badge.platinumThreshold
        BadgeRank.NONE -> 0
    }

    fun bind(badge: DriveScoreConfig.Badge, view: DriveRecordBadgeView) {
        view.show(iconOf(badge), badge.titleRes, store.badgeFlag(badge.mKey).get())
    }

    private fun setCount(badge: DriveScoreConfig.Badge, count: Int) {
        val before = getRank(badge)
        store.badgeCount(badge.mKey).set(count)
        if (getRank(badge).rank > before.rank) {
            store.badgeFlag(badge.mKey).set(true)
        }
    }

    private fun countUp(badge: DriveScoreConfig.Badge) = setCount(badge, countOf(badge) + 1)

    /** One more drive recorded. */
    fun showYearBadge() = countUp(DriveScoreConfig.badgeDrivingLog)

    /** A score of 80 or more. */
    fun countGoodScore() = countUp(DriveScoreConfig.badgeGoodDriver)

    /** A score of 90 or more. */
    fun showYearLevelBadge() = countUp(DriveScoreConfig.badgeScoreKing)

    /** A full score. */
    fun showFullBadge() = countUp(DriveScoreConfig.badgeProDriver)

    /** One more good score in a row. */
    fun updateGoodScoreStreak() {
        val streak = store.badgeCount(KEY_GOOD_SCORE_STREAK)
        streak.set(streak.get() + 1)
    }

    /** A score below 80 ends the run of good scores. */
    fun hideBadge() = store.badgeCount(KEY_GOOD_SCORE_STREAK).set(0)

    fun getCount(): Int = countOf(DriveScoreConfig.badgeContinuous)

    fun getMaxCount(): Int = DriveScoreConfig.badgeContinuous.silverThreshold

    /** The continuous badge keeps the longest run of good scores. */
    fun update() {
        val streak = store.badgeCount(KEY_GOOD_SCORE_STREAK).get()
        if (streak > getCount()) setCount(DriveScoreConfig.badgeContinuous, streak)
    }

    /** One more week in a row with a drive. */
    fun updateYear() {
        val weeks = store.badgeCount(KEY_WEEK_STREAK)
        weeks.set(weeks.get() + 1)
    }

    /** A week without a drive ends the run of weeks. */
    fun clearYear() = store.badgeCount(KEY_WEEK_STREAK).set(0)

    fun getWeekCount(): Int = countOf(DriveScoreConfig.badgeRepeat)

    fun getWeekMax(): Int = DriveScoreConfig.badgeRepeat.silverThreshold

    /** The repeat badge keeps the longest run of weeks. */
    fun showWeekBadge() {
        val weeks = store.badgeCount(KEY_WEEK_STREAK).get()
        if (weeks > getWeekCount()) setCount(DriveScoreConfig.badgeRepeat, weeks)
    }

    /** The tourer badge counts the total distance in km. */
    fun updateTotalDistance(km: Int) = setCount(DriveScoreConfig.badgeTourer, km)

    fun onBadgeShared(@Suppress("UNUSED_PARAMETER") activity: Activity?) = countUp(DriveScoreConfig.badgeShare)

    /** A location search started. */
    fun updateBadge(@Suppress("UNUSED_PARAMETER") activity: Activity?) = countUp(DriveScoreConfig.badgeSearch)

    /** Drive record turned off: every count and run starts again. */
    fun clearBadges() {
        for (badge in badges) {
            store.badgeCount(badge.mKey).set(0)
            store.badgeFlag(badge.mKey).set(false)
        }
        store.badgeCount(KEY_GOOD_SCORE_STREAK).set(0)
        store.badgeCount(KEY_WEEK_STREAK).set(0)
    }
}
