/*
 * Chooses the source tag that is reported for keyword selection. The enum gives each entry point
 * (search box, suggestion, zero-match suggestion, history, genre) a short fixed string through
 * value. getStartValue keeps the value the manager already holds while the current screen is
 * keyword select or the search condition is in genre mode. In every other case it defers to the
 * base class's start value.
 */
package jp.co.weltalin.android.apps.navi.ui.locationSearch

import jp.co.weltalin.android.apps.navi.MainActivity
import jp.co.weltalin.android.apps.navi.ad.BaseFromParamManager
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager

object KeywordSelectFromParamManager : BaseFromParamManager() {
    enum class KeywordSelectFromParam : BaseFromParamManager.ParamSource {
        SEARCH_BOX {
            override val value: String
                get() = "srchbox"
        },
        SUGGEST {
            override val value: String
                get() = "sgst"
        },
        SUGGEST_ZEROMATCH {
            override val value: String
                get() = "qrysgst"
        },
        SEARCH_HISTORY {
            override val value: String
                get() = "hist"
        },
        GENRE {
            override val value: String
                get() = "genre"
        };
    }

    override fun getStartValue(parentActivity: MainActivity): String {
        if (parentActivity.getCurrentFragmentType() == UIFragmentManager.UIFragmentType.KEYWORD_SELECT
                || parentActivity.getSearchCondition()?.searchModeParam == SearchModeParam.GENRE) {
            return getCurrentValue()
        }
        return super.getStartValue(parentActivity)
    }
}
