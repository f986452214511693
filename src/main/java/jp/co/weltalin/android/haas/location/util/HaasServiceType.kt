package jp.co.weltalin.android.haas.location.util

import jp.co.weltalin.android.haas.core.util.BaseServiceType

/** A service of the HaaS location flow. */
interface HaasServiceType : BaseServiceType
