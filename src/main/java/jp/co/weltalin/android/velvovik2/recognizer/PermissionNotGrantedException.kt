package jp.co.weltalin.android.velvovik2.recognizer

/** Thrown by start() when the app may not record audio (RECORD_AUDIO not granted). */
class PermissionNotGrantedException : RuntimeException("RECORD_AUDIO permission not granted")
