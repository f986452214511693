/*
 * Checks a tracking record's timestamp and throws SVEncipherError unless it prints as exactly ten
 * digits.
 */
package jp.co.weltalin.storevisit.entity

import jp.co.weltalin.storevisit.SVEncipherError

object Validator {
    fun validate(entity: TrackingDataEntity) {
        // validates timestamp
        if (entity.ts.toString().length != 10) {
            // For example, 1234567890 passes, while a 13-digit value such as 1234567890123 throws
            // here.
            throw SVEncipherError(Throwable("Invalid Timestamp"))
        }
    }
}
