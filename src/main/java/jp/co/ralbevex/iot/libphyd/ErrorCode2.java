/*
 * Error categories carried by SdkException, each with a fixed integer id from 0 to 12 in
 * declaration order, where NO_ERROR is 0.
 */
package jp.co.ralbevex.iot.libphyd;

 enum ErrorCode2 {
    NO_ERROR(0),
    LIB_INTERNAL_ERROR(1),
    PARAMETER_ERROR(2),
    EXIST_REMAIN_DATA(3),
    DETECT_BEHAVIOR_ERROR(4),
    ABS_TIME_INIT_ERROR(5),
    FILE_ACCESS_ERROR(6),
    INPUT_SENSOR_ERROR(7),
    REMAIN_TIME_ERROR(8),
    NOT_EXIST_FILE(9),
    NOT_EXIST_PARAMETER_ERROR(10),
    API_SEQUENCE_ERROR(11),
    NOT_EXIST_ENCRYPT_KEY(12);
    
    final int id;

    private ErrorCode2(int i) {
        this.id = i;
    }
}
