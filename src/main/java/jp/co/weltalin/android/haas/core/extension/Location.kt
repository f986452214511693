package jp.co.weltalin.android.haas.core.extension

import android.location.Location

/**
 * Check whether values of [android.location.Location] contain Not a Number or not
 *
 * If including Not a Number of latitude, longitude, accuracy, altitude or speed, return True.
 *
 * @return True : included
 *          False : not included
 */
internal fun Location.hasNaN(): Boolean =
    latitude.isNaN() || longitude.isNaN() ||
        accuracy.isNaN() || altitude.isNaN() || speed.isNaN()
