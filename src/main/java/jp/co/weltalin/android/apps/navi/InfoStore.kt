/*
 * Holds the latest complete top-topic info taken from a settings payload. `updateFromPayload`
 * replaces `info` only when every field is present.
 */
package jp.co.weltalin.android.apps.navi

import app.settings2.AppSettingsData.TopTopics

object InfoStore {
    var info: Info? = null
        private set

    fun updateFromPayload(payload: TopTopics?) {
        // A null payload or any null field returns early, so `info` keeps its earlier value
        // (possibly null) instead of being cleared.
        val title = payload?.title ?: return
        val body = payload.body ?: return
        val titleColor = payload.titleColor ?: return
        val bodyColor = payload.bodyColor ?: return
        val borderColor = payload.borderColor ?: return
        val links = payload.links ?: return
        info = Info(title, body, titleColor, bodyColor, borderColor, links)
    }

    data class Info(
            val title: String,
            val body: String,
            val titleColor: String,
            val bodyColor: String,
            val borderColor: String,
            val links: String,
    )
}
