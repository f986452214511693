/*
 * A singleton that supplies the insurance "fromparam" values on top of BaseFromParamManager. On
 * the drive record screen it returns the current value, and every other screen is left to the base
 * logic. The nested enum lists each insurance entry point together with its short string code.
 */
package jp.co.weltalin.android.apps.navi.insurance

import jp.co.weltalin.android.apps.navi.MainActivity
import jp.co.weltalin.android.apps.navi.ad.BaseFromParamManager
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager

/**
 * 保険用fromparam管理クラス
 *
 */
object InsuranceFromParamManager : BaseFromParamManager() {

    // 現在の画面を調べて適切な初期値を返す
    override fun getStartValue(parentActivity: MainActivity): String {
        // For example, a fragmentType of DRIVE_RECORD returns getCurrentValue(), and any other
        // type falls through to the base class.
        return when (parentActivity.fragmentType) {
            UIFragmentManager.UIFragmentType.DRIVE_RECORD -> getCurrentValue()

            // 基本的な判定はこのロジックに任せる
            else -> super.getStartValue(parentActivity)
        }
    }

    /**
     * Each constant gives its code through the value property required by ParamSource.
     */
    enum class InsuranceFromParam : BaseFromParamManager.ParamSource {
        DRIVE_RECORD_FROM_PUSH {
            override val value: String get() = "pus_fro"
        },
        DRIVE_RECORD_FROM_MENU {
            override val value: String get() = "men_fro"
        },
        DRIVE_RECORD_FROM_DIALOG {
            override val value: String get() = "dia_fro"
        },
        DRIVE_RECORD_FROM_SUMMARY {
            override val value: String get() = "sum_fro"
        },
        DRIVE_RECORD_FROM_SNACKBAR {
            override val value: String get() = "snb_fro"
        },
        ;
    }
}
