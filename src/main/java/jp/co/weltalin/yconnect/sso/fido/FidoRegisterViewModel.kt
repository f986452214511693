/*
 * Drives FIDO2 credential registration in two asynchronous steps, each launched in viewModelScope.
 * requestRegisterPendingIntent checks that a user-verifying platform authenticator exists and that
 * a cookie and userId are present. It then fetches a session and attestation options from
 * FidoRepository, converts the options into creation options and asks the same Fido2 client for a
 * register PendingIntent, posting loading, error or success to pendingIntentLiveData. The caller
 * later hands the authenticator's resultCode and Intent to register, which sends the attestation
 * to the server and posts a URI or an error to resultLiveData. The session cached by the first
 * step is attached only to authenticator-side errors in the second.
 */
package jp.co.weltalin.yconnect.sso.fido

import android.app.Activity
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.android.gms.fido.fido2.api.common.ErrorCode
import event.OnceValue
import event.UiState
import event.postError
import event.postLoading
import event.postSuccess
import app.util.Logger
import jp.co.weltalin.yconnect.sso.PassportFlowType
import jp.co.weltalin.yconnect.data.util.StateNonceGenerator
import jp.co.weltalin.yconnect.sso.fido.request.AttestationOptionsRequest
import jp.co.weltalin.yconnect.sso.fido.request.AttestationResultRequest
import jp.co.weltalin.yconnect.sso.fido.request.CredentialInfo
import jp.co.weltalin.yconnect.sso.fido.request.CredentialInfoResponse
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

class FidoRegisterViewModel(app: Application) : AndroidViewModel(app) {
    companion object {
        private val TAG = FidoRegisterViewModel::class.java.simpleName

        /**
         * Server statuses are plain strings compared against raw. Only CHALLENGE_CREATE_OK lets
         * the options step continue, and only B_BROWSER_REGKEY_OK is a success in the result step.
         * Any string not listed here ends as SYSTEM_ERROR in both steps.
         */
        enum class PassportStatusCode(val raw: String) {
            CHALLENGE_CREATE_OK("P9001"),
            B_BROWSER_REGKEY_OK("P9022"),
            B_LIMIT_OVER_REGKEY("P1000"),
            F_INVALID_COOKIE("P1253"),
            F_ANTISM_OVER_LIMIT("P2000")
        }
    }

    /**
     * Sessionのキャッシュ
     * - RegisterPendingIntentの発行成否に関わらずセットされる
     */
    private var session: String? = null

    /**
     * Only requestRegisterPendingIntent posts here. Observers read it through the read-only
     * pendingIntentLiveData below.
     */
    private val pendingIntentData = MutableLiveData<OnceValue<UiState<PendingIntent>>>()
    val pendingIntentLiveData: LiveData<OnceValue<UiState<PendingIntent>>> = pendingIntentData

    /**
     * Only register posts here. Observers read it through resultLiveData.
     */
    private val resultData = MutableLiveData<OnceValue<UiState<Uri>>>()
    val resultLiveData: LiveData<OnceValue<UiState<Uri>>> = resultData

    /**
     * Maps the authenticator's ErrorCode to a FidoRegisterError. NOT_ALLOWED_ERR and UNKNOWN_ERR
     * are both split on isRegistrationFailure(): for example, NOT_ALLOWED_ERR with true gives
     * REGISTER_CANCEL_ERROR and with false gives REGISTER_NOT_ALLOWED_ERROR. If the error cannot
     * be read from the Intent, or the code is one not listed, the result is SYSTEM_ERROR.
     */
    private fun parseRegisterError(intent: Intent): FidoRegisterError {
        val errorResponse = try {
            Fido2Helper.getFido2Error(intent)
        } catch (e: Throwable) {
            return FidoRegisterError.SYSTEM_ERROR
        }
        return when (errorResponse.errorCode) {
            ErrorCode.NOT_ALLOWED_ERR -> {
                if (errorResponse.isRegistrationFailure()) {
                    FidoRegisterError.REGISTER_CANCEL_ERROR
                } else {
                    FidoRegisterError.REGISTER_NOT_ALLOWED_ERROR
                }
            }
            ErrorCode.CONSTRAINT_ERR -> {
                FidoRegisterError.REGISTER_CONSTRAINT_ERROR
            }
            ErrorCode.TIMEOUT_ERR -> {
                FidoRegisterError.REGISTER_TIMEOUT_ERROR
            }
            ErrorCode.INVALID_STATE_ERR -> {
                FidoRegisterError.REGISTER_INVALID_STATE_ERROR
            }
            ErrorCode.UNKNOWN_ERR -> {
                if (errorResponse.isRegistrationFailure()) {
                    FidoRegisterError.REGISTER_CANCEL_ERROR
                } else {
                    FidoRegisterError.UNKNOWN_ERROR
                }
            }
            else -> {
                FidoRegisterError.SYSTEM_ERROR
            }
        }
    }

    /**
     * Converts the authenticator's attestation into an AttestationResultRequest and submits it for
     * userId. It returns a URI only for B_BROWSER_REGKEY_OK; every other path throws a
     * FidoRegisterException, which register posts unchanged.
     */
    private suspend fun handleSuccessResponse(clientId: String, userId: String, intent: Intent): Uri {
        val authenticatorAttestationResponse = try {
            Fido2Helper.getAttestationResponse(intent)
        } catch (e: Throwable) {
            throw FidoRegisterException(error = FidoRegisterError.SYSTEM_ERROR)
        }
        val attestationObject = authenticatorAttestationResponse.attestationObject
        val credentialId = authenticatorAttestationResponse.credentialId
        val clientDataJson = authenticatorAttestationResponse.clientDataJson
        val credentialInfoResponse = CredentialInfoResponse(clientDataJson, attestationObject)
        // The same credentialId value fills both id and rawId.
        val credentialInfo = CredentialInfo(id = credentialId, rawId = credentialId, response = credentialInfoResponse)
        // The device model string is sent as dispName.
        val dispName = Build.MODEL

        val attestationResultRequest = AttestationResultRequest(credentialInfo = credentialInfo, dispName = dispName, ckey = clientId)
        val attestationResultResponse = try {
            FidoRepository.requestAttestationResult(attestationResultRequest, userId)
        } catch (e: Throwable) {
            throw FidoRegisterException(error = FidoRegisterError.REQUEST_ATTESTATION_RESULT_ERROR)
        }
        // Example: status "P1000" throws LIMIT_OVER_ERROR. A code that is valid elsewhere, such as
        // CHALLENGE_CREATE_OK, is not expected here and falls to SYSTEM_ERROR.
        return when (attestationResultResponse.status) {
            PassportStatusCode.B_BROWSER_REGKEY_OK.raw -> {
                Uri.parse(attestationResultResponse.url)
            }
            PassportStatusCode.F_INVALID_COOKIE.raw -> {
                throw FidoRegisterException(error = FidoRegisterError.INVALID_COOKIE_ERROR)
            }
            PassportStatusCode.B_LIMIT_OVER_REGKEY.raw -> {
                throw FidoRegisterException(error = FidoRegisterError.LIMIT_OVER_ERROR)
            }
            PassportStatusCode.F_ANTISM_OVER_LIMIT.raw -> {
                throw FidoRegisterException(error = FidoRegisterError.LIMIT_ANTISM_OVER_ERROR)
            }
            else -> {
                throw FidoRegisterException(error = FidoRegisterError.SYSTEM_ERROR)
            }
        }
    }

    /**
     * RegisterPendingIntentを取得する
     *
     * @param context コンテキスト
     * @param cookie Cookie
     * @param userId UserId
     * @param clientId CKey
     * @param redirectUri リダイレクト先URI
     */
    fun requestRegisterPendingIntent(context: Context, cookie: String?, userId: String?, clientId: String, redirectUri: String?) {
        // Each stage either posts exactly one error and returns, or moves on. The order fixes
        // which error the UI sees: availability, then login, session, options fetch, options
        // status, parsing, pending intent. Success is posted only after every stage passes.
        viewModelScope.launch {
            // Loading
            pendingIntentData.postLoading()

            // NOT_AVAILABLE_ERROR チェック
            // Availability is checked before login, so an unsupported device reports
            // NOT_AVAILABLE_ERROR even with no cookie or userId. await() suspends on the Play
            // Services Task; a failed Task is reported as SYSTEM_ERROR.
            val (client, isAvailable) = try {
                val fido2Client = Fido2Helper.getFido2Client(context)
                // Returning a Pair keeps the client that answered the availability check, so the
                // same client issues the PendingIntent later.
                fido2Client to fido2Client.isUserVerifyingPlatformAuthenticatorAvailable().await()
            } catch (e: Throwable) {
                Logger.e(TAG, e.message)
                pendingIntentData.postError(FidoRegisterException(error = FidoRegisterError.SYSTEM_ERROR))
                return@launch
            }
            if (!isAvailable) {
                // Not available
                pendingIntentData.postError(FidoRegisterException(error = FidoRegisterError.NOT_AVAILABLE_ERROR))
                return@launch
            }

            // エラーチェック
            if (cookie == null || userId == null) {
                // No cookie / userId
                pendingIntentData.postError(FidoRegisterException(error = FidoRegisterError.NOT_LOGGED_IN_ERROR))
                return@launch
            }

            // Session
            session = try {
                // session is assigned only when fetchSession returns. On failure the catch returns
                // before the assignment, so any value from an earlier call stays in place. State
                // and nonce each come from a fresh StateNonceGenerator.
                FidoRepository.fetchSession(state = StateNonceGenerator().createState(), type = PassportFlowType.REG, nonce = StateNonceGenerator().createNonce(), cookie = cookie)
            } catch (e: Throwable) {
                Logger.e(TAG, e.message)

                // Fetch session error
                pendingIntentData.postError(FidoRegisterException(error = FidoRegisterError.FETCH_SESSION_ERROR))
                return@launch
            }

            // AttestationOptions
            val attestationOptionsRequest = AttestationOptionsRequest(session = session!!, ckey = clientId)
            val attestationOptionsResponse = try {
                // userId is non-null here because of the earlier check. A thrown exception is
                // reported as FETCH_ATTESTATION_OPTIONS_ERROR, which is distinct from a bad status
                // in the response.
                FidoRepository.fetchAttestationOptions(attestationOptionsRequest, userId)
            } catch (e: Throwable) {
                Logger.e(TAG, e.message)

                // Fetch attestation options error
                pendingIntentData.postError(FidoRegisterException(error = FidoRegisterError.FETCH_ATTESTATION_OPTIONS_ERROR))
                return@launch
            }
            // B_LIMIT_OVER_REGKEY is not handled in this step, so that status here becomes
            // SYSTEM_ERROR rather than LIMIT_OVER_ERROR.
            when (attestationOptionsResponse.getStatus()) {
                PassportStatusCode.CHALLENGE_CREATE_OK.raw -> {
                    // Continue
                }
                PassportStatusCode.F_INVALID_COOKIE.raw -> {
                    Logger.e(TAG, "invalid cookie")

                    // Invalid cookie
                    pendingIntentData.postError(FidoRegisterException(error = FidoRegisterError.INVALID_COOKIE_ERROR))
                    return@launch
                }
                PassportStatusCode.F_ANTISM_OVER_LIMIT.raw -> {
                    Logger.e(TAG, "antism over limit")

                    // Antism over limit
                    pendingIntentData.postError(FidoRegisterException(error = FidoRegisterError.LIMIT_ANTISM_OVER_ERROR))
                    return@launch
                }
                else -> {
                    // System error
                    pendingIntentData.postError(FidoRegisterException(error = FidoRegisterError.SYSTEM_ERROR))
                    return@launch
                }
            }

            // CreationOptions
            val pubKeyCredentialCreationOptions = try {
                // Conversion failures get their own PARSE_ATTESTATION_OPTIONS_ERROR, so the UI can
                // tell malformed options from a failed fetch.
                attestationOptionsResponse.toCreationOptions()
            } catch (e: Throwable) {
                Logger.e(TAG, e.message)

                // Parse attestation options error
                pendingIntentData.postError(FidoRegisterException(error = FidoRegisterError.PARSE_ATTESTATION_OPTIONS_ERROR))
                return@launch
            }

            // RegisterPendingIntent
            val pendingIntent = try {
                // await() suspends until the Play Services Task completes. A failed Task reaches
                // the catch and becomes ISSUE_PENDING_INTENT_ERROR.
                client.getRegisterPendingIntent(pubKeyCredentialCreationOptions).await()
            } catch (e: Throwable) {
                Logger.e(TAG, e.message)

                // Issue pending intent error
                pendingIntentData.postError(FidoRegisterException(error = FidoRegisterError.ISSUE_PENDING_INTENT_ERROR))
                return@launch
            }

            // Success
            pendingIntentData.postSuccess(pendingIntent)
        }
    }

    /**
     * 登録の結果を確認する
     *
     * @param resultCode 認証画面から返却されたresultCode
     * @param intent 認証画面から返却されたintent
     * @param clientId CKey
     * @param userId UserId
     */
    fun register(clientId: String, userId: String?, resultCode: Int, intent: Intent?) {
        // Checks run in this order: a null userId gives NOT_LOGGED_IN_ERROR, RESULT_CANCELED gives
        // REGISTER_RESULT_CANCELED, and a null intent gives SYSTEM_ERROR. A canceled result is
        // therefore reported as canceled even if its Intent carries an authenticator error.
        viewModelScope.launch {
            // Loading
            resultData.postLoading()

            // NOT_LOGGED_IN_ERROR
            if (userId == null) {
                resultData.postError(FidoRegisterException(error = FidoRegisterError.NOT_LOGGED_IN_ERROR))
                return@launch
            }

            // resultCode
            if (resultCode == Activity.RESULT_CANCELED) {
                resultData.postError(FidoRegisterException(error = FidoRegisterError.REGISTER_RESULT_CANCELED))
                return@launch
            }

            // Intent
            if (intent == null) {
                resultData.postError(FidoRegisterException(error = FidoRegisterError.SYSTEM_ERROR))
                return@launch
            }

            // The Intent's response type selects between sending the attestation, mapping the
            // authenticator error, or SYSTEM_ERROR when neither is present.
            when (Fido2Helper.getResponseType(intent)) {
                AuthenticatorResponseType.RESPONSE -> {
                    val uri = try {
                        handleSuccessResponse(clientId, userId, intent)
                    } catch (e: Throwable) {
                        // The exception from handleSuccessResponse is posted as is, so its
                        // specific FidoRegisterError reaches the observer. These errors carry no
                        // session.
                        resultData.postError(e)
                        return@launch
                    }
                    resultData.postSuccess(uri)
                }
                AuthenticatorResponseType.ERROR -> {
                    val error = parseRegisterError(intent)
                    // Only this branch attaches the cached session. It is null if no fetchSession
                    // call in this ViewModel has succeeded.
                    resultData.postError(FidoRegisterException(error, session = session))
                }
                AuthenticatorResponseType.UNDEFINED -> {
                    // UNDEFINED means the Intent held neither a response nor an error, so it is
                    // treated as a system failure.
                    resultData.postError(FidoRegisterException(error = FidoRegisterError.SYSTEM_ERROR))
                }
            }
        }
    }
}
