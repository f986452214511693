/*
 * Decides whether a public API call is allowed, based on the state of an SdkManager held by weak
 * reference. currentStatus packs a status word. The low eight bits hold the SdkStatus id, bit 24
 * follows sdk.isAnyPostProcessing, and bit 25 follows sdk.isBusy. isEventAllowed unpacks that
 * word, checks the event's bit against the mask for the status, then applies extra running-bit
 * rules to a few events. Once the manager is collected, every check is false, so only Initialize
 * passes.
 */
package jp.co.ralbevex.iot.libphyd;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

 class StatusMonitor {
    /**
     * Bitmask of the ApiEvent ids allowed in each of the six statuses, all of which have an entry.
     * UnInitialize allows only Initialize, and Measurement omits ClearAllData and Terminate.
     */
    private static final Map<SdkStatus, Long> allowedEventsByStatus = new HashMap<SdkStatus, Long>() {
        {
            put(SdkStatus.UnInitialize, Long.valueOf(ApiEvent.Initialize.id));
            put(SdkStatus.Initialize, Long.valueOf(ApiEvent.SetListener.id | ApiEvent.ClearAllData.id | ApiEvent.Terminate.id | ApiEvent.GetVersionInfo.id | ApiEvent.GetMeasurementStatus.id | ApiEvent.UploadResponseDrivingResult.id | ApiEvent.GetDriveLogFiles.id | ApiEvent.UploadResponseDriveLogFile.id));
            put(SdkStatus.ListenerRegistered, Long.valueOf(ApiEvent.SetListener.id | ApiEvent.ClearAllData.id | ApiEvent.Terminate.id | ApiEvent.GetVersionInfo.id | ApiEvent.CheckRemainData.id | ApiEvent.ProcessRemainData.id | ApiEvent.GetMeasurementStatus.id | ApiEvent.UploadResponseDrivingResult.id | ApiEvent.GetDriveLogFiles.id | ApiEvent.UploadResponseDriveLogFile.id));
            put(SdkStatus.CanStartMeasurement, Long.valueOf(ApiEvent.ClearAllData.id | ApiEvent.Terminate.id | ApiEvent.GetVersionInfo.id | ApiEvent.CheckRemainData.id | ApiEvent.ProcessRemainData.id | ApiEvent.StartMeasurement.id | ApiEvent.GetMeasurementStatus.id | ApiEvent.UploadResponseDrivingResult.id | ApiEvent.GetDriveLogFiles.id | ApiEvent.UploadResponseDriveLogFile.id));
            put(SdkStatus.Measurement, Long.valueOf(ApiEvent.GetVersionInfo.id | ApiEvent.SetEncryptKey.id | ApiEvent.SetBeaconCapacitanceCharacteristic.id | ApiEvent.StopMeasurement.id | ApiEvent.CancelMeasurement.id | ApiEvent.GetMeasurementStatus.id | ApiEvent.UploadResponseDrivingResult.id | ApiEvent.GetDriveLogFiles.id | ApiEvent.UploadResponseDriveLogFile.id));
            put(SdkStatus.WaitPostProcess, Long.valueOf(ApiEvent.ClearAllData.id | ApiEvent.Terminate.id | ApiEvent.GetVersionInfo.id | ApiEvent.CheckRemainData.id | ApiEvent.ProcessRemainData.id | ApiEvent.GetMeasurementStatus.id | ApiEvent.UploadResponseDrivingResult.id | ApiEvent.StartPostProcess.id | ApiEvent.GetDriveLogFiles.id | ApiEvent.UploadResponseDriveLogFile.id));
        }
    };
    private final WeakReference<SdkManager> sdkRef;

     /**
      * Each id is a distinct power of two, so a set of events fits in one long and membership
      * costs one AND.
      */
     enum ApiEvent {
        Initialize(1),
        SetListener(2),
        ClearAllData(4),
        Terminate(8),
        GetVersionInfo(16),
        CheckRemainData(32),
        ProcessRemainData(64),
        StartMeasurement(128),
        SetEncryptKey(256),
        SetBeaconCapacitanceCharacteristic(512),
        StopMeasurement(1024),
        CancelMeasurement(2048),
        GetMeasurementStatus(4096),
        UploadResponseDrivingResult(8192),
        StartPostProcess(16384),
        GetDriveLogFiles(32768),
        UploadResponseDriveLogFile(65536);
        
        final long id;

        private ApiEvent(long id) {
            this.id = id;
        }
    }

     /**
      * Bit 25 of the status word; Stop is 0, meaning the bit is clear.
      */
     enum PostProcessState {
        Stop(0),
        Running(33554432);
        
        final long id;

        private PostProcessState(long id) {
            this.id = id;
        }
    }

     /**
      * Bit 24 of the status word, which sits above the low eight status bits so the two parts
      * never overlap.
      */
     enum ProcessState {
        Stop(0),
        Running(16777216);
        
        final long id;

        private ProcessState(long id) {
            this.id = id;
        }
    }

     enum SdkStatus {
        UnInitialize(0),
        Initialize(1),
        ListenerRegistered(2),
        CanStartMeasurement(3),
        Measurement(4),
        WaitPostProcess(5);
        
        final long id;

        private SdkStatus(long id) {
            this.id = id;
        }

        /**
         * Linear lookup by id; an id with no status, such as 7, throws IllegalArgumentException,
         * which isEventAllowed turns into a refusal.
         */
        static SdkStatus valueOf(long id) {
            for (SdkStatus sdkStatus : values()) {
                if (sdkStatus.id == id) {
                    return sdkStatus;
                }
            }
            throw new IllegalArgumentException("Not found SdkStatus.id(" + String.valueOf(id) + ")");
        }
    }

    StatusMonitor(SdkManager sdkManager) {
        this.sdkRef = new WeakReference<>(sdkManager);
    }

    private boolean isCanStart() {
        SdkManager sdk = getSdk();
        return sdk != null ? sdk.isDriveLogsLoaded() : false;
    }

    private boolean isInitialized() {
        SdkManager sdk = getSdk();
        return sdk != null ? sdk.isInitialized() : false;
    }

    private boolean isSdkReady() {
        SdkManager sdk = getSdk();
        return sdk != null ? sdk.hasRunningContext() : false;
    }

    private boolean isListenerRegistered() {
        SdkManager sdk = getSdk();
        return sdk != null ? sdk.hasListenerAndHandler() : false;
    }

    private boolean isMeasuring() {
        SdkManager sdk = getSdk();
        // An active measurement counts as measuring; isMeasurementActive also counts a context that
        // is still running, which a failed start no longer leaves behind.
        return sdk != null && sdk.isMeasurementActive();
    }

    private boolean isWaitPostProcess() {
        SdkManager sdk = getSdk();
        return sdk != null ? sdk.isLastMeasurementStopped() : false;
    }

    private boolean isProcessing() {
        SdkManager sdk = getSdk();
        return sdk != null ? sdk.isAnyPostProcessing() : false;
    }

    private boolean isPostProcessing() {
        SdkManager sdk = getSdk();
        return sdk != null ? sdk.isBusy() : false;
    }

     boolean isAllowed(ApiEvent apiEvent) {
        return isEventAllowed(apiEvent, currentStatus());
    }

    SdkManager getSdk() {
        return this.sdkRef.get();
    }

    /**
     * Each level is reached only when every outer check passes, and measuring is tested before
     * WaitPostProcess. For example, initialized with listener, drive logs loaded, not measuring,
     * last measurement stopped gives 5.
     */
    long currentStatus() {
        SdkStatus sdkStatus = SdkStatus.UnInitialize;
        if (isInitialized()) {
            sdkStatus = SdkStatus.Initialize;
            if (isListenerRegistered()) {
                sdkStatus = SdkStatus.ListenerRegistered;
                if (isCanStart()) {
                    sdkStatus = SdkStatus.CanStartMeasurement;
                    if (isMeasuring()) {
                        sdkStatus = SdkStatus.Measurement;
                    } else if (isWaitPostProcess()) {
                        sdkStatus = SdkStatus.WaitPostProcess;
                    }
                }
            }
        }
        // The running bits are added at every level, even UnInitialize; CanStartMeasurement with
        // post-processing gives 3 | 16777216 = 16777219.
        return sdkStatus.id | (isProcessing() ? ProcessState.Running.id : ProcessState.Stop.id) | (isPostProcessing() ? PostProcessState.Running.id : PostProcessState.Stop.id);
    }

    static boolean isEventAllowed(ApiEvent apiEvent, long status) {
        boolean allowed;
        try {
            SdkStatus sdkStatus = SdkStatus.valueOf(255 & status);
            // intValue is enough here, because the largest event id, 65536, fits in an int.
            allowed = allowedEventsByStatus.containsKey(sdkStatus) && (allowedEventsByStatus.get(sdkStatus).intValue() & ((int) apiEvent.id)) == apiEvent.id;
            if (allowed) {
                // 50331648 is 16777216 + 33554432, so it selects both running bits.
                long runningBits = status & 50331648;
                switch (apiEvent) {
                    case ClearAllData:
                    case Terminate:
                    case CheckRemainData:
                    case ProcessRemainData:
                        // These four events need both bits clear. ClearAllData under 16777219
                        // passes the mask, but runningBits is 16777216, so it is refused.
                        allowed = runningBits == (PostProcessState.Stop.id | ProcessState.Stop.id);
                        break;
                    case StartPostProcess:
                        // Only the ProcessState bit blocks this event; with status 5 | 33554432
                        // the AND gives 0, so the call is allowed.
                        allowed = (runningBits & ProcessState.Running.id) == ProcessState.Stop.id;
                        break;
                }
            }
        } catch (Exception e) {
            // Any exception, including an unknown status id, counts as not allowed.
            allowed = false;
        }
        return allowed;
    }
}
