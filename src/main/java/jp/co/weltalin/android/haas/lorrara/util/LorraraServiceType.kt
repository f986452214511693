package jp.co.weltalin.android.haas.lorrara.util

import jp.co.weltalin.android.haas.core.util.BaseServiceType

/** A service of the network-logging (Lorrara) flow. */
interface LorraraServiceType : BaseServiceType
