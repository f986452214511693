/*
 * Holds a per-instance current parameter source, starting at DEFAULT; setParam replaces it and
 * getCurrentValue reads its value, while subclasses may override getStartValue.
 */
package jp.co.weltalin.android.apps.navi.ad

import jp.co.weltalin.android.apps.navi.MainActivity

/**
 * Fromパラメータ用のマネージャ
 */
abstract class BaseFromParamManager {

    private var currentParam: ParamSource = BaseFromParam.DEFAULT

    enum class BaseFromParam : ParamSource {
        DEFAULT;

        override val value: String
            get() = super.value
    }

    interface ParamSource {
        /**
         * The default getter returns the literal string "null", not a Kotlin null, so DEFAULT
         * reports "null".
         */
        open val value : String
            get() = "null"
    }

    open fun getStartValue(parentActivity : MainActivity) : String = BaseFromParam.DEFAULT.value

    fun getCurrentValue() : String = this.currentParam.value

    fun setParam(param: ParamSource) {
        currentParam = param;
    }

}
