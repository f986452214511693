/*
 * Holds the fixed tables for the drive record screens as private shared instances of the nested
 * Stage, Level, CarType, Grade, Badge and ScoreIcon types, each exposed through a read-only getter
 * that hands back the same instance on every call. Stages are chained so that each one's upper
 * distance bound is the next stage's lower bound. Grades and score icons carry descending minimum
 * scores that callers compare against from the top down. Entries built mostly from -1 defaults
 * mark the unknown, pending, invalid, missing, error, empty and none cases.
 */
package jp.co.weltalin.android.apps.navi.ui.driveRecord

import jp.co.weltalin.android.apps.navi.R

object DriveScoreConfig {

    /**
     * Stages are declared from highest to lowest because each lower stage reads the next higher
     * one's minDistance as its maxDistance, so that one has to be initialized first. The ranges
     * come out contiguous: STAGE_1 covers 0 to 300000, STAGE_2 300000 to 2000000, STAGE_3 2000000
     * to 10000000, STAGE_4 10000000 to 20000000 and STAGE_5 20000000 to 40000000.
     */
    private val STAGE_5 = Stage(20000000, 40000000, 2131100025, 2131689487, 2131689495, 2131755408, 2131231514, 5, "stg5")
    private val STAGE_4 = Stage(10000000, STAGE_5.minDistance, 2131099937, 2131689486, 2131689494, 2131755409, 2131231513, 4, "stg4")
    private val STAGE_3 = Stage(2000000, STAGE_4.minDistance, 2131099936, 2131689485, 2131689493, 2131755407, 2131231512, 3, "stg3")
    private val STAGE_2 = Stage(300000, STAGE_3.minDistance, 2131099928, 2131689484, 2131689492, 2131755410, 2131231511, 2, "stg2")
    private val STAGE_1 = Stage(0, STAGE_2.minDistance, 2131099932, 2131689483, 2131689491, 2131755406, 2131231509, 1, "stg1")
    /**
     * STAGE_UNKNOWN overrides only iconRes, so both of its distances are -1; STAGE_EMPTY keeps
     * every default, including the iconRes default declared on Stage.
     */
    private val STAGE_UNKNOWN = Stage(iconRes = 2131689482)
    private val STAGE_EMPTY = Stage()

    /**
     * Each level's id matches its position from 1 to 10; this object has no lookup by number, so
     * callers pick a level through the getters below.
     */
    private val LEVEL_1 = Level(1, 2131755411, 2131231379)
    private val LEVEL_2 = Level(2, 2131755412, 2131231380)
    private val LEVEL_3 = Level(3, 2131755413, 2131231381)
    private val LEVEL_4 = Level(4, 2131755414, 2131231382)
    private val LEVEL_5 = Level(5, 2131755415, 2131231383)
    private val LEVEL_6 = Level(6, 2131755416, 2131231384)
    private val LEVEL_7 = Level(7, 2131755417, 2131231385)
    private val LEVEL_8 = Level(8, 2131755418, 2131231386)
    private val LEVEL_9 = Level(9, 2131755419, 2131231387)
    private val LEVEL_10 = Level(10, 2131755420, 2131231388)

    /**
     * Car type ids run from 0 to 4, and the second argument is a Japanese display label.
     */
    private val CAR_LIGHT_COMPACT = CarType(0, "軽・コンパクト", 2131231373, 2131231361)
    private val CAR_SEDAN = CarType(1, "セダン", 2131231376, 2131231364)
    private val CAR_OPEN = CarType(2, "オープン", 2131231375, 2131231363)
    private val CAR_MINIVAN = CarType(3, "ミニバン", 2131231374, 2131231362)
    private val CAR_SUV = CarType(4, "SUV", 2131231377, 2131231365)

    /**
     * Grades are ordered by minScore 90, 80, 70, 60 and 0. A caller that checks score >= minScore
     * from the top down maps 85 to GRADE_80 and 59 to GRADE_0, as DriveScoreMarkerView does.
     */
    private val GRADE_90 = Grade(90, 2131689517, 2131755373, 2131231176, 2131231181, 30, 2131755381, 2131232066, 2131755356)
    private val GRADE_80 = Grade(80, 2131689513, 2131755370, 2131231172, 2131231177, 20, 2131755377, 2131232062, 2131755352)
    private val GRADE_70 = Grade(70, 2131689514, 2131755371, 2131231173, 2131231178, 10, 2131755378, 2131232063, 2131755353)
    private val GRADE_60 = Grade(60, 2131689515, 2131755372, 2131231174, 2131231179, 5, 2131755379, 2131232064, 2131755354)
    private val GRADE_0 = Grade(0, 2131689516, 2131755369, 2131231175, 2131231180, 0, 2131755380, 2131232065, 2131755355)


    /**
     * These grades have a negative minScore and -1 in their icon, range, color and description
     * fields, so any score of 0 or more falls into a real grade before reaching them.
     * GRADE_UNKNOWN and GRADE_MISSING share minScore -1 and differ only in titleRes, so minScore
     * alone cannot tell them apart.
     */
    private val GRADE_UNKNOWN = Grade(-1, 2131689519, 2131755369, -1, -1, -1, 2131755376, -1, -1)
    private val GRADE_INVALID = Grade(-3, 2131689519, 2131755369, -1, -1, -1, 2131755376, -1, -1)
    private val GRADE_PENDING = Grade(-2, 2131689518, 2131755369, -1, -1, -1, 2131755376, -1, -1)
    private val GRADE_MISSING = Grade(-1, 2131689518, 2131755369, -1, -1, -1, 2131755376, -1, -1)
    private val GRADE_ERROR = Grade(-4, 2131689518, 2131755369, -1, -1, -1, 2131755376, -1, -1)



    /**
     * Badges take ids 0 to 8 in declaration order, each with its own string key; the arguments are
     * positional and follow the parameter order of Badge.
     */
    private val BADGE_DRIVING_LOG = Badge(0, "driving_log", 2131755319, 2131755320, 5, 20, 50, 2131231273, 2131231293, 2131231283)
    private val BADGE_REPEAT = Badge(1, "repeat", 2131755330, 2131755331, 2, 3, 4, 2131231274
            , 2131231294, 2131231284)

    /**
     * Only BADGE_TOURER passes an eleventh argument, which sets mOrder to "km"; every other badge
     * keeps the empty default.
     */
    private val BADGE_TOURER = Badge(2, "tourer", 2131755308, 2131755309, 100, 500, 1000, 2131231275,
            2131231295, 2131231285, "km")
    private val BADGE_GOOD_DRIVER = Badge(3, "good_driver", 2131755322, 2131755323, 5, 20, 50, 2131231276,
            2131231296, 2131231286)

    private val BADGE_SCORE_KING = Badge(4, "score_king", 2131755338, 2131755339, 3, 10, 30, 2131231277
            , 2131231297, 2131231287)

    private val BADGE_PRO_DRIVER = Badge(5, "pro_driver", 2131755328, 2131755329, 1, 5, 10, 2131231278,
            2131231298, 2131231288)


    private val BADGE_CONTINUOUS = Badge(6, "continuous", 2131755326, 2131755327, 2, 3, 5, 2131231279,
            2131231299, 2131231289)

    private val BADGE_SHARE = Badge(7, "share", 2131755324, 2131755325, 5, 20, 50, 2131231280, 2131231300, 2131231290)
    private val BADGE_SEARCH = Badge(8, "search", 2131755332, 2131755333, 10, 20, 50, 2131231281, 2131231301, 2131231291)
    /**
     * BADGE_NONE uses every default, so its id is 999, its key and order are blank, and all of its
     * numeric fields are -1.
     */
    private val BADGE_NONE = Badge()

    /**
     * Score icons follow the grade thresholds 90, 80, 70, 60 and 0, each pairing a theme attribute
     * with that score. SCORE_ICON_NONE falls back to score -1 and to the default attribute in
     * ScoreIcon.
     */
    private val SCORE_ICON_90 = ScoreIcon(R.attr.uikit_attr_03d3, 90, 22)
    private val SCORE_ICON_80 = ScoreIcon(R.attr.uikit_attr_03d4, 80, 19)
    private val SCORE_ICON_70 = ScoreIcon(R.attr.uikit_attr_03d8, 70, 16)
    private val SCORE_ICON_60 = ScoreIcon(R.attr.uikit_attr_03d5, 60, 13)
    private val SCORE_ICON_0 = ScoreIcon(R.attr.uikit_attr_03d7, 0, 0)
    private val SCORE_ICON_NONE = ScoreIcon()
    /**
     * Getters return the shared private instance, not a copy. Every exposed property here is a val
     * or has a private setter, so callers cannot change the tables through them.
     */
    val gradeError: Grade
        get() = GRADE_ERROR

    val gradeInvalid: Grade
        get() = GRADE_INVALID

    val gradeUnknown: Grade
        get() = GRADE_UNKNOWN

    val gradeMissing: Grade
        get() = GRADE_MISSING

    val grade90: Grade
        get() = GRADE_90

    val stage1: Stage
        get() = STAGE_1

    val stage3: Stage
        get() = STAGE_3

    val stage5: Stage
        get() = STAGE_5

    val stage4: Stage
        get() = STAGE_4

    val stage2: Stage
        get() = STAGE_2

    val stageEmpty: Stage
        get() = STAGE_EMPTY

    val stageUnknown: Stage
        get() = STAGE_UNKNOWN

    val level1: Level
        get() = LEVEL_1

    val level2: Level
        get() = LEVEL_2

    val level3: Level
        get() = LEVEL_3

    val level4: Level
        get() = LEVEL_4

    val level5: Level
        get() = LEVEL_5

    val level6: Level
        get() = LEVEL_6

    val level7: Level
        get() = LEVEL_7

    val level8: Level
        get() = LEVEL_8

    val level9: Level
        get() = LEVEL_9

    val level10: Level
        get() = LEVEL_10

    val badgeDrivingLog: Badge
        get() = BADGE_DRIVING_LOG

    val badgeGoodDriver: Badge
        get() = BADGE_GOOD_DRIVER

    val badgeShare: Badge
        get() = BADGE_SHARE

    val badgeContinuous: Badge
        get() = BADGE_CONTINUOUS

    val badgeNone: Badge
        get() = BADGE_NONE

    val badgeProDriver: Badge
        get() = BADGE_PRO_DRIVER

    val badgeRepeat: Badge
        get() = BADGE_REPEAT

    val badgeScoreKing: Badge
        get() = BADGE_SCORE_KING

    val badgeSearch: Badge
        get() = BADGE_SEARCH

    val badgeTourer: Badge
        get() = BADGE_TOURER

    val scoreIcon90: ScoreIcon
        get() = SCORE_ICON_90

    val scoreIconNone: ScoreIcon
        get() = SCORE_ICON_NONE

    val scoreIcon80: ScoreIcon
        get() = SCORE_ICON_80

    val scoreIcon60: ScoreIcon
        get() = SCORE_ICON_60

    val scoreIcon0: ScoreIcon
        get() = SCORE_ICON_0

    val scoreIcon70: ScoreIcon
        get() = SCORE_ICON_70

    val carLightCompact: CarType
        get() = CAR_LIGHT_COMPACT

    val carMinivan: CarType
        get() = CAR_MINIVAN

    val carOpen: CarType
        get() = CAR_OPEN

    val carSedan: CarType
        get() = CAR_SEDAN

    val carSuv: CarType
        get() = CAR_SUV

    val grade80: Grade
        get() = GRADE_80

    val grade70: Grade
        get() = GRADE_70

    val grade60: Grade
        get() = GRADE_60

    val grade0: Grade
        get() = GRADE_0

    val gradePending: Grade
        get() = GRADE_PENDING

    /**
     * Defaults make an empty badge: id 999, blank key and order, and -1 for every resource and
     * threshold.
     */
    class Badge(
            val id: Int = 999,
            val mKey: String = "",
            val titleRes: Int = -1,
            val descRes: Int = -1,
            val bronzeThreshold: Int = -1,
            val iconRes: Int = -1,
            val silverThreshold: Int = -1,
            val goldThreshold: Int = -1,
            val lockedIconRes: Int = -1,
            val platinumThreshold: Int = -1,
            val mOrder: String = "")

    /**
     * The setters are private and only the constructor assigns these fields, so a Level never
     * changes after it is created.
     */
    class Level {
        var iconRes: Int = 0
            private set
        var id: Int = 0
            private set
        var titleRes: Int = 0
            private set

        constructor(id: Int, titleRes: Int, iconRes: Int) {
            this.id = id
            this.titleRes = titleRes
            this.iconRes = iconRes
        }
    }

    /**
     * textSize defaults to 4, and none of the entries above pass a value for it.
     */
    class CarType(val id: Int, mText: String, iconRes: Int, selectedIconRes: Int, textSize: Int = 4)


    /**
     * minScore is the inclusive lower bound that callers compare a whole-number score against; -1
     * in the resource fields marks the entries that have no icon, color or description.
     */
    class Grade(
            val minScore: Int,
            val titleRes: Int,
            val bannerRes: Int,
            val smallIconRes: Int,
            val bigIconRes: Int,
            val rangeSize: Int,
            val labelRes: Int,
            val colorRes: Int,
            val descRes: Int
    )

    /**
     * Every field defaults to -1 or null except iconRes, which has its own resource default.
     */
    class Stage(
        val minDistance: Int = -1,
        val maxDistance: Int = -1,
        val colorRes: Int = -1,
        val iconRes: Int = 2131689481,
            val summaryRes: Int = -1,
            val titleRes: Int = -1,
            val rank: Int = -1,
            val sortOrder: Int = -1,
            val tag: String? = null
    )

    /**
     * By default score and iconRes are -1, and textRes falls back to a fixed theme attribute.
     */
    class ScoreIcon(val textRes: Int = R.attr.uikit_attr_0408, val score: Int = -1, val iconRes: Int = -1)
}
