/*
 * Defines package-wide compile-time constants: three integer limits, a set of short string keys,
 * and one event name string.
 */
package jp.co.weltalin.android.haas.location

const val LIMIT_SEND_DATA_COUNT_PER_HOUR = 12

const val LOG_COUNT_LIMIT = 15
const val LIMIT_EXPIRE_DATA_COUNT = 200

const val KEY_LOCATIONS = "__all"
const val KEY_ALL_LATITUDE = "lat"
const val KEY_ALL_LONGITUDE = "lon"
const val KEY_ALL_ACCURACY = "acc"
const val KEY_ALL_TIMESTAMP = "ts"
const val KEY_PKEY_VERSION = "__lkeyv"
const val KEY_SDKVERSION = "__lsdkv"
const val KEY_LAST_LOCATION_NOTIFICATION = "locntf"
const val EVENTNAME_REALTIME = "sensorlocation_realtime_enc"
