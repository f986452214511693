/*
 * Gives callers one SdkManager, created in the constructor, and relays its events to a
 * caller-supplied BeaconDetector. Enum arguments go to the core as their ids, and every int the
 * core returns or reports in an event becomes a LibErrorCode. The relay listener reaches the core
 * only through setCallback, and the detector is stored only when that registration returns
 * NO_ERROR. Each relay method therefore checks for a null detector and drops the event when none
 * is set.
 */
package jp.co.ralbevex.iot.libphyd;

import android.content.Context;

import java.util.UUID;

/**
 * Thin wrapper over SdkManager. Each public method passes its arguments to one core call and maps
 * the returned int through LibErrorCode.of, and is named after that core call.
 */
public class PHYDSDKManager {
    /**
     * Created once in the constructor; every wrapper method calls it.
     */
    private final SdkManager core;
    /**
     * Null until setCallback succeeds.
     */
    private BeaconDetector callback;
    /**
     * Several core events arrive under other detector names: timeout becomes onTimeout, the second
     * status event becomes onDriveStarted, the first becomes onDriveDetected, and measurement
     * errors become onBehaviorError. Integer error codes pass through LibErrorCode.of, so a
     * detector gets null for a code with no matching constant.
     */
    private SdkManager.EventListener coreListener = new SdkManager.EventListener() {
        @Override
        public void onDrivingScore(int cashbackRank, int score, UUID driveUuid, long effectiveDuration) {
            if (callback != null) {
                callback.onDrivingScore(cashbackRank, score, driveUuid, effectiveDuration);
            }
        }

        @Override
        public void onDriveLogCreated() {
            if (callback != null) {
                callback.onDriveLogCreated();
            }
        }

        @Override
        public void onMeasurementTimeout() {
            if (callback != null) {
                callback.onTimeout();
            }
        }

        @Override
        public void onSecondStatusEvent() {
            if (callback != null)
                callback.onDriveStarted();
        }

        @Override
        public void onFirstStatusEvent() {
            if (callback != null) {
                callback.onDriveDetected();
            }
        }

        @Override
        public void onStopMeasurement(int error, UUID driveUuid) {
            if (callback != null)
                callback.onMeasurementStopped(LibErrorCode.of(error), driveUuid);
        }

        @Override
        public void onStartMeasurement(int error, UUID driveUuid) {
            if (callback != null)
                callback.onMeasurementStarted(LibErrorCode.of(error), driveUuid);
        }

        @Override
        public void onPostProcessFinished(int error, UUID driveUuid) {
            if (callback != null)
                callback.onPostProcessFinished(LibErrorCode.of(error), driveUuid);
        }

        @Override
        public void onCancelMeasurement(int error, UUID driveUuid) {
            if (callback != null)
                callback.onMeasurementCanceled(LibErrorCode.of(error), driveUuid);
        }

        @Override
        public void onStats(int error, UUID driveUuid, String result) {
            if (callback != null)
                callback.onStats(LibErrorCode.of(error), driveUuid, result);
        }

        @Override
        public void onProcessRemainDataFinished(int error) {
            if (callback != null) {
                callback.onProcessRemainDataFinished(LibErrorCode.of(error));
            }
        }

        @Override
        public void onMeasurementError(int error, UUID driveUuid) {
            if (callback != null) {
                callback.onBehaviorError(LibErrorCode.of(error), driveUuid);
            }
        }

        // Summary, route and risk point events are not relayed, and each returns 0 to the core.
        @Override
        public int onSummary(UUID driveUuid, String error) {
            return 0;
        }

        @Override
        public int onRoute(UUID driveUuid, String error) {
            return 0;
        }

        @Override
        public int onRiskPoint(UUID driveUuid, String error) {
            return 0;
        }
    };

    public PHYDSDKManager() {
        this.core = new SdkManager();
    }

    public LibErrorCode cancelMeasurement() {
        return LibErrorCode.of(this.core.cancelMeasurement());
    }

    public LibErrorCode checkRemainData(boolean[] arr) {
        return LibErrorCode.of(this.core.checkRemainData(arr));
    }

    public LibErrorCode clearAllData() {
        return LibErrorCode.of(this.core.clearAllData());
    }

    public LibErrorCode getDriveLogFiles(UUID[] uuid) {
        return LibErrorCode.of(this.core.getDriveLogFiles(uuid));
    }

    public LibErrorCode initialize(int sizeKb, String rootDir, String archiveDir, EnvironmentCode serverEnv, Context context) {
        // serverEnv is dereferenced for its id, so a null serverEnv throws NullPointerException.
        return LibErrorCode.of(this.core.initialize(sizeKb, rootDir, archiveDir, serverEnv.id, context));
    }

    public LibErrorCode processRemainData() {
        return LibErrorCode.of(this.core.processRemainData());
    }

    public LibErrorCode setBeaconCapacitance(int chargeTime, int startVoltage) {
        return LibErrorCode.of(this.core.setBeaconCapacitance(chargeTime, startVoltage));
    }

    public LibErrorCode setEncryptKey(String keyJson) {
        return LibErrorCode.of(this.core.setEncryptKey(keyJson));
    }

    /**
     * The same coreListener instance is registered on every call; if registration fails, the
     * previous detector stays in place.
     */
    public LibErrorCode setCallback(BeaconDetector callback) {
        LibErrorCode ret = LibErrorCode.of(this.core.setListener(this.coreListener));
        if (ret == LibErrorCode.NO_ERROR) {
            this.callback = callback;
        }
        return ret;
    }

    public LibErrorCode startMeasurement(ContractMode contractMode, String measurementParamsJson, String deviceInfoJson, boolean isStart, byte[] dataKey, byte[] dataIv) {
        // The key and IV arrays are passed to the core exactly as received.
        return LibErrorCode.of(core.startMeasurement(contractMode.id, measurementParamsJson, deviceInfoJson, isStart, dataKey, dataIv));
    }

    public LibErrorCode startPostProcess(UUID uuid) {
        return LibErrorCode.of(this.core.startPostProcess(uuid));
    }

    public LibErrorCode stopMeasurement() {
        return LibErrorCode.of(this.core.stopMeasurement());
    }

    public LibErrorCode terminate() {
        return LibErrorCode.of(this.core.terminate());
    }

    public LibErrorCode uploadResponseDriveLogFile(UUID uuid) {
        return LibErrorCode.of(this.core.uploadResponseDriveLogFile(uuid));
    }
    public LibErrorCode uploadResponseDrivingResult(UUID uuid) {
        return LibErrorCode.of(this.core.uploadResponseDrivingResult(uuid));
    }

    /**
     * Receives the events relayed by coreListener; any LibErrorCode argument may be null for an
     * unknown core code.
     */
    public interface BeaconDetector {
        void onDrivingScore(int cashbackRank, int score, UUID driveUuid, long effectiveDuration);

        void onDriveLogCreated();

        void onTimeout();

        void onDriveStarted();

        void onDriveDetected();

        void onStats(LibErrorCode error, UUID driveUuid, String result);

        void onPostProcessFinished(LibErrorCode error, UUID driveUuid);

        void onMeasurementCanceled(LibErrorCode error, UUID driveUuid);

        void onMeasurementStarted(LibErrorCode e, UUID driveUuid);

        void onProcessRemainDataFinished(LibErrorCode error);

        void onBehaviorError(LibErrorCode error, UUID driveUuid);

        void onMeasurementStopped(LibErrorCode error, UUID driveUuid);
    }

    /**
     * The ids 0 and 1 are the ints passed to the core's startMeasurement.
     */
    public enum ContractMode {
        YAHOO_UNCONTRACT(0),
        YAHOO_CONTRACT(1);

        final int id;

        ContractMode(int id) {
            this.id = id;
        }
    }

    /**
     * The id is the int passed to the core's initialize.
     */
    public enum EnvironmentCode {
        DEV(594),
        QA(595),
        IT(596),
        ST(597),
        PROD(10000);

        final int id;

        EnvironmentCode(int id) {
            this.id = id;
        }
    }

    public enum MeasurementStatus {
        NOPROGRESS(0),
        INPROGRESS(1);

        final int id;

        MeasurementStatus(int id) {
            this.id = id;
        }
        /**
         * Linear search over the constants: of(1) returns INPROGRESS and of(2) returns null.
         */
        public static MeasurementStatus of(int id) {
            MeasurementStatus[] values = values();
            for (MeasurementStatus type : values) {
                if (type.id == id) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Ids run from 0 to 12 without gaps, so of(12) gives NOT_EXIST_ENCRYPT_KEY and of(13) gives
     * null; any wrapper method can therefore return null.
     */
    public enum LibErrorCode {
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

        LibErrorCode(int id) {
            this.id = id;
        }

        public static LibErrorCode of(int id) {
            LibErrorCode[] values = values();
            for (LibErrorCode type : values) {
                if (type.id == id) {
                    return type;
                }
            }
            return null;
        }
    }


}
