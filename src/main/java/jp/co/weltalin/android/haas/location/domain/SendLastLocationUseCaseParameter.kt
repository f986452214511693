package jp.co.weltalin.android.haas.location.domain

/** The host app's service key (LaunchOptions.serviceKey). */
data class SendLastLocationUseCaseParameter(val serviceKey: String)
