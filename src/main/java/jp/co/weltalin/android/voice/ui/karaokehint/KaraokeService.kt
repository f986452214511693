/*
 * Fixed set of service kinds, ending in UNKNOWN, for karaoke hints.
 */
package jp.co.weltalin.android.voice.ui.karaokehint

internal enum class KaraokeService {
    WEB,
    TRANSIT,
    MAP,
    SHOPPING,
    AUCTION,
    CHIEBUKURO,
    REALTIME,
    IMAGESEARCH,
    UNKNOWN
}
