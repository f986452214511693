package push;

import af.PushDeviceInfo;
import af.PushLogger;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import common.SubscriptionResponse;

import java.io.IOException;

import jp.co.weltalin.pushpf.PushConfig;
import jp.co.weltalin.pushpf.util.PushException;

import subscription.SubscriptionClient;
import subscription.SubscriptionClientFactory;

/**
 * Handler for Push-PF internal registration
 */
public class PushRegistrar {
    /**
     * Internal registration status
     */
    private enum RegistrationStatus {
        GET_TOKEN_STATUS, INIT_START_STATUS, UPDATE_STATUS
    };

    private static final String TAG = "b";
    /**
     * Guards every field and also serves as the monitor that the token callback signals through
     * wait/notify.
     */
    private final Object lock = new Object();
    private Context context;
    private SubscriptionClient pushClient;
    private FirebaseInstanceId firebaseInstance;
    private String fcmToken;

    /**
     * constructor
     *
     * @throws PushException if the context is null or the SubscriptionClient could not be built
     */
    public PushRegistrar(Context pContext, PushConfig pPushConfig) throws PushException {
        synchronized (lock) {
            if (pContext == null) {
                PushLogger.error(TAG, "Context must not be null.");
                throw new PushException("Context must not be null.");
            }
            pushClient = SubscriptionClientFactory.create(pContext, pPushConfig);

            if (pushClient == null) {
                throw new PushException("SubscriptionClient failed to build. Please check PushConfig.");
            }

            context = pContext;
            // The client gets the stored URI right away, which is "" if nothing is stored yet.
            pushClient.setConsumerUri(getConsumerUri());

            firebaseInstance = FirebaseInstanceId.getInstance();
        }
    }

    /**
     * Fetch the registration token from FCM, blocking until it is delivered
     *
     * @return String Consumer URI / RegistrationId
     * @throws PushException
     */
    private String fetchFcmToken() throws PushException {
        synchronized (lock) {
            PushLogger.debug(TAG, "getTokenFromFcm started.");
            // Each request has its own result holder so a value from another call is never
            // returned. A null value after the wait means failure.
            final String[] result = new String[1];
            final boolean[] ready = new boolean[1];
            firebaseInstance.getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(Task<InstanceIdResult> task) {
                            synchronized (lock) {
                                try {
                                    if (!task.isSuccessful()) {
                                        PushLogger.warning(TAG, "FCM Error: getToken on listener failed.");
                                        // Set even on failure, so the waiting thread always wakes.
                                        // The result then stays null and the method throws.
                                        ready[0] = true;
                                        lock.notifyAll();
                                        return;
                                    }

                                    // Get new Instance ID token
                                    result[0] = task.getResult().getToken();
                                } catch (Exception e) {
                                    PushLogger.warning(TAG, "FCM Error: getToken throws unhandled exception: " + e.getMessage());
                                }
                                // Reached after success or after a caught exception. In both cases
                                // the waiter is released.
                                ready[0] = true;
                                lock.notifyAll();
                            }
                        }
                    });
            try {
                // The loop covers spurious wakeups and a callback that finished before wait was
                // reached. wait releases the lock so the callback can take it. A caller on the
                // thread that delivers the callback would wait forever.
                while (!ready[0]) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                // On interrupt the result may still be null, which turns into a PushException
                // below.
                PushLogger.warning(TAG, "getToken Interrupted: " + e.getMessage());
            }

            String registrationString = result[0];

            if (registrationString == null) {
                PushLogger.warning(TAG, "FCM Error: getToken failed");
                throw new PushException("fcm.getToken failed");
            }
            PushLogger.verbose(TAG, "Device registered.");
            PushLogger.info(TAG, "getTokenFromFcm finished.");
            return registrationString;
        }
    }

    /**
     * Get the registration status of the application.
     *
     * @return RegistrationStatus
     *  GET_TOKEN : the stored registration id is still valid.
     *  INIT : need to get a registration id from server and store to preference.
     *  UPDATE: application has consumer_uri but we need an update on server registration.
     *  If device_id and app_version doesn't match with the registration,
     *  or the registration already expired, we do an UPDATE of server registration.
     */
    private RegistrationStatus resolveStatus() {
        synchronized (lock) {
            int previousAppVersion = PushPreferences.getRegVersion(context);
            String consumeruri = getConsumerUri();

            // Checked first: with no stored version or URI, a full registration is needed whatever
            // the other values are.
            if (previousAppVersion < 0 || consumeruri.equals(""))
            {
                PushLogger.debug(TAG, "Registration ID initialized.");
                return RegistrationStatus.INIT_START_STATUS;
            }

            if (PushPreferences.getRegVersion(context) != PushDeviceInfo.getAppVersionCode(context)) {
                PushLogger.debug(TAG, "App version changed.");
                return RegistrationStatus.UPDATE_STATUS;
            }

            if (!PushPreferences.getDeviceId(context).equals(PushDeviceInfo.getDeviceId(context))) {
                PushLogger.debug(TAG, "Android Device Id changed.");
                return RegistrationStatus.UPDATE_STATUS;
            }

            long currentTime = System.currentTimeMillis();
            long previousAccessTime = PushPreferences.getAccessTime(context);
            PushLogger.verbose(TAG, "currentTime: " + currentTime + "; previousAccessTime:" + previousAccessTime);

            // Check if the subscription has been expired (one day)
            if (previousAccessTime + 86400000L < currentTime || previousAccessTime == 0) {
                PushLogger.debug(TAG, "Access time expire.");
                return RegistrationStatus.UPDATE_STATUS;
            }

            PushLogger.debug(TAG, "Registration ID successfully fetched. No need to update.");
            return RegistrationStatus.GET_TOKEN_STATUS;
        }
    }

    /**
     * Fetch a token from FCM and store it locally
     * @throws PushException
     */
    private void registerFcm() throws PushException {
        synchronized (lock) {
            PushLogger.debug(TAG, "registerFcm started.");
            // If this throws, nothing is stored, so the next call resolves the same status again.
            String registrationId = fetchFcmToken();

            pushClient.setConsumerUri(registrationId);
            PushPreferences.setConsumerUri(context, registrationId);
            // Version, device id and access time are stored together, so resolveStatus returns
            // GET_TOKEN_STATUS for the next day.
            PushPreferences.setRegVersion(context);
            PushPreferences.setDeviceId(context);
            PushPreferences.setAccessTime(context, System.currentTimeMillis());
            PushLogger.info(TAG, "registerFcm finished.");
        }
    }

    /**
     * Unregister app from FCM
     * @throws PushException
     */
    private void unregisterFcm() throws PushException {
        synchronized (lock) {
            try {
                // fcmToken keeps the token fetched before the call below; isFcmTokenCurrent
                // compares against it.
                fcmToken = fetchFcmToken();
                firebaseInstance.deleteInstanceId();
            } catch (IOException e) {
                PushLogger.warning(TAG, "FCM Unregister Error: " + e.getMessage());
                throw new PushException(e);
            }
            PushLogger.debug(TAG, "RegistrationID has been unregistered.");
        }
    }

    /**
     * Get consumeruri from FCM, update it on Push PF and update on SharedPreference
     */
    private void updateFcmAndPushPf() throws PushException {
        synchronized (lock) {
            PushLogger.debug(TAG, "updateFcmAndPushPF started.");
            String currentConsumerUri = getConsumerUri();

            // With no stored URI there is nothing to replace on the server, so this falls back to
            // a fresh registration.
            if (currentConsumerUri.isEmpty()) {
                PushLogger.info(TAG, "Preference is empty. UpdateToken on PushPF skipped. registerFcm will be called.");
                registerFcm();
                return;
            }

            String registrationId = fetchFcmToken();

            // The token is unchanged, so only the stored version, device id and access time are
            // refreshed. This restarts the one-day window.
            if (registrationId.equals(currentConsumerUri)) {
                PushLogger.debug(TAG, "Consumeruri has not changed. UpdateToken on PushPF skipped.");
                pushClient.setConsumerUri(getConsumerUri());
                PushPreferences.setRegVersion(context);
                PushPreferences.setDeviceId(context);
                PushPreferences.setAccessTime(context, System.currentTimeMillis());
                return;
            }

            PushLogger.info(TAG, "Consumeruri successfully updated on FCM.");
            try {
                // The new token comes first and the old one second.
                pushClient.updateConsumerUri(registrationId, currentConsumerUri);
                PushLogger.info(TAG, "Consumeruri has been updated on PushPF.");
            } catch (PushException e) {
                SubscriptionResponse pushResponse = e.response;

                if (pushResponse == null) {
                    PushLogger.error(TAG, "UpdateToken failed: " + e.getMessage());
                    throw new PushException(e);
                }

                // The three codes logged here are accepted, and local state still moves to the new
                // token. Any other code rethrows and leaves the old URI stored, so a later call
                // retries.
                switch (pushResponse.code) {
                    case -1005:
                        PushLogger.info(TAG, "InvalidArgsError from PushPF.");
                        break;
                    case -1006:
                        PushLogger.info(TAG, "Record already exists in PushPF.");
                        break;
                    case -1009:
                        PushLogger.info(TAG, "No record exists in PushPF.");
                        break;
                    default:
                        PushLogger.error(TAG, "PushPF updateToken error. Failed to register consumeruri.");
                        throw new PushException(e);
                }
            }

            pushClient.setConsumerUri(registrationId);
            PushPreferences.setConsumerUri(context, registrationId);
            PushPreferences.setRegVersion(context);
            PushPreferences.setDeviceId(context);
            PushPreferences.setAccessTime(context, System.currentTimeMillis());
            PushLogger.info(TAG, "updateFcmAndPushPF finished.");
        }
    }

    /**
     * A convenient method to get the consumeruri.
     *
     * @return consumeruri
     */
    public String getConsumerUri() {
        synchronized (lock) {
            return PushPreferences.getConsumerUri(context);
        }
    }

    /**
     * A convenient method to get SubscriptionClient of Push Framework.
     *
     * @return SubscribeClient of Push Framework.
     */
    public SubscriptionClient getPushClient() {
        return pushClient;
    }

    /**
     * Method to check if the given token matches the one fetched before the last unregistration
     *
     * @param pRegistrationId RegistrationId to check
     * @return boolean match status
     */
    public boolean isFcmTokenCurrent(String pRegistrationId) {
        synchronized (lock) {
            // A null argument counts as a match.
            return pRegistrationId == null || pRegistrationId.equals(fcmToken);
        }
    }

    /**
     * A convenient method to refresh consumeruri.
     * @throws PushException
     */
    public void refreshConsumerUri() throws PushException {
        // A null argument never equals the stored URI, which is "" at minimum, so the "unchanged"
        // shortcut is always skipped.
        updateConsumerUri(null);
    }

    /**
     * A convenient method to update consumeruri. Depending on resolveStatus(), the token is
     * registered from scratch, updated on FCM and PushPF, or the stored one is reused.
     *
     * @throws PushException
     */
    public void updateConsumerUri(String pConsumerUri) throws PushException {
        synchronized (lock) {
            // Checked before anything else, so no status check or token request happens without
            // Play services.
            if (!PushDeviceInfo.isPlayServicesAvailable(context)) {
                PushLogger.warning(TAG, "Google play services is not available.");
                throw new PushException("Google play services is not available.");
            }
            if( getConsumerUri().equals(pConsumerUri) ) {
                PushLogger.debug(TAG, "Consumeruri has not changed. updateConsumeruri skipped.");
                return;
            }

            RegistrationStatus status = resolveStatus();
            switch (status) {
                case INIT_START_STATUS:
                    // Each of these two calls requests its own token, so INIT makes two token
                    // requests.
                    unregisterFcm();
                    registerFcm();
                    break;
                case UPDATE_STATUS:
                    updateFcmAndPushPf();
                    break;
                case GET_TOKEN_STATUS:
                    // No network call: the stored URI is still within its one-day window.
                    pushClient.setConsumerUri(getConsumerUri());
                    break;
                default:
                    break;
            }
        }
    }
}
