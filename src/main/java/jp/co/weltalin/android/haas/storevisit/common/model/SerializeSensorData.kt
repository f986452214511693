/*
 * Holds pressure, accelerometer and magnetic readings and renders them as three labelled text
 * lines in that order.
 */
package jp.co.weltalin.android.haas.storevisit.common.model

import java.util.ArrayList

data class SerializeSensorData(var press : Float, var accelerometer: Vector3, var magnetic : Vector3) {
    fun toStringList(): ArrayList<String>{
        val list = ArrayList<String>()

        // $press here reads the property, because the local press is not yet in scope inside its
        // own initializer.
        val press = "気圧: $press"
        val accel = "傾き: $accelerometer"
        val magne = "磁気: $magnetic"
        list.add(press)
        list.add(accel)
        list.add(magne)

        return list
    }
}
