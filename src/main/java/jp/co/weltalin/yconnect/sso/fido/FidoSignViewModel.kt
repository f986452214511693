/*
 * Runs a two-step FIDO2 sign-in. fetchSignPendingIntent checks for a user-verifying platform
 * authenticator, gets a session ticket with the login cookie and requests assertion options that
 * carry the challenge, then publishes a sign PendingIntent. sign takes that activity's result,
 * sends the signed assertion to the server and publishes the returned URI. Each step posts Loading
 * first and then one Success or Error to its own LiveData. Failures are turned into
 * FidoSignException carrying a FidoSignError, so observers can branch on the error kind.
 */
package jp.co.weltalin.yconnect.sso.fido

import android.app.Activity
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.util.Logger
import com.google.android.gms.fido.fido2.api.common.ErrorCode
import event.OnceValue
import event.UiState
import event.postError
import event.postLoading
import event.postSuccess
import jp.co.weltalin.yconnect.sso.PassportFlowType
import jp.co.weltalin.yconnect.data.util.StateNonceGenerator
import jp.co.weltalin.yconnect.sso.fido.request.AssertionInfo
import jp.co.weltalin.yconnect.sso.fido.request.AssertionInfoResponse
import jp.co.weltalin.yconnect.sso.fido.request.AssertionOptionsRequest
import jp.co.weltalin.yconnect.sso.fido.request.AssertionResultRequest
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

class FidoSignViewModel(
    app: Application
) : AndroidViewModel(app) {

    /**
     * Written only by fetchSignPendingIntent and exposed read-only through signPendingIntent.
     */
    private val mutablePendingIntent = MutableLiveData<OnceValue<UiState<PendingIntent>>>()
    val signPendingIntent: LiveData<OnceValue<UiState<PendingIntent>>>
        get() = mutablePendingIntent

    /**
     * Written only by sign and exposed read-only through signUriLiveData.
     */
    private val mutableSignUri = MutableLiveData<OnceValue<UiState<Uri>>>()
    val signUriLiveData: LiveData<OnceValue<UiState<Uri>>>
        get() = mutableSignUri

    /**
     * The session argument is passed to the server as the cKey of the assertion result request.
     * The checks run in a fixed order: a null session is reported before a cancelled result, and a
     * cancelled result before a null intent. So a logged-out user who cancels still gets
     * NOT_LOGGED_IN_ERROR.
     */
    fun sign(
        clientId: String,
        session: String?,
        resultCode: Int,
        intent: Intent?
    ) {
        viewModelScope.launch {
            mutableSignUri.postLoading()
            if (session == null) {
                mutableSignUri.postError(FidoSignException(FidoSignError.NOT_LOGGED_IN_ERROR))
                return@launch
            }

            // A cancelled result is reported as SIGN_RESULT_CANCELED without reading the intent at
            // all.
            if (resultCode == Activity.RESULT_CANCELED) {
                mutableSignUri.postError(FidoSignException(FidoSignError.SIGN_RESULT_CANCELED))
                return@launch
            }

            // The run block leaves the coroutine through return@launch, so nnIntent is non-null
            // from here on.
            val nnIntent = intent ?: run {
                mutableSignUri.postError(FidoSignException(FidoSignError.SYSTEM_ERROR))
                return@launch
            }

            // Only the RESPONSE case leads to a server call; the other two cases post an error
            // straight away.
            when (Fido2Helper.getResponseType(nnIntent)) {
                AuthenticatorResponseType.RESPONSE -> {
                    // handleSuccessResponse reports its failures by throwing FidoSignException,
                    // and runCatching posts each one unchanged.
                    runCatching {
                        handleSuccessResponse(clientId, session, nnIntent)
                    }.onSuccess { uri ->
                        mutableSignUri.postSuccess(uri)
                    }.onFailure { throwable ->
                        mutableSignUri.postError(throwable)
                    }
                    return@launch
                }
                AuthenticatorResponseType.ERROR -> {
                    val error = mapErrorIntent(nnIntent)
                    mutableSignUri.postError(FidoSignException(error))
                    return@launch
                }
                AuthenticatorResponseType.UNDEFINED -> {
                    mutableSignUri.postError(FidoSignException(FidoSignError.SYSTEM_ERROR))
                }
            }
        }
    }

    /**
     * If the error cannot be read from the intent, the result is SYSTEM_ERROR. NOT_ALLOWED_ERR
     * becomes SIGN_CANCEL_ERROR when isNoCredentialAllowed is true and SIGN_NOT_ALLOWED_ERROR
     * otherwise. CONSTRAINT_ERR and TIMEOUT_ERR map one-to-one, and any other code becomes
     * SYSTEM_ERROR.
     */
    private fun mapErrorIntent(intent: Intent): FidoSignError {
        val fidoError = try {
            Fido2Helper.getFido2Error(intent)
        } catch (throwable: Throwable) {
            // This return leaves mapErrorIntent itself, not just the try expression.
            return FidoSignError.SYSTEM_ERROR
        }
        return when (fidoError.errorCode) {
            ErrorCode.NOT_ALLOWED_ERR -> {
                if (fidoError.isNoCredentialAllowed()) {
                    FidoSignError.SIGN_CANCEL_ERROR
                } else {
                    FidoSignError.SIGN_NOT_ALLOWED_ERROR
                }
            }
            ErrorCode.CONSTRAINT_ERR -> {
                FidoSignError.SIGN_CONSTRAINT_ERROR
            }
            ErrorCode.TIMEOUT_ERR -> {
                FidoSignError.SIGN_TIMEOUT_ERROR
            }
            else ->
                FidoSignError.SYSTEM_ERROR
        }
    }

    /**
     * Each stage throws its own error kind: an unreadable assertion gives SYSTEM_ERROR and a
     * failed request gives REQUEST_ASSERTION_RESULT_ERROR. The request copies keyId,
     * clientDataJSON, authenticatorData and signature from the authenticator and adds clientId.
     */
    private suspend fun handleSuccessResponse(
        clientId: String,
        cKey: String,
        intent: Intent
    ): Uri {
        val assertionResponse = try {
            Fido2Helper.getAssertionResponse(intent)
        } catch (throwable: Throwable) {
            throw FidoSignException(FidoSignError.SYSTEM_ERROR)
        }

        val assertionResultRequest = AssertionResultRequest(
            credInfo = AssertionInfo(
                id = assertionResponse.keyId,
                response = AssertionInfoResponse(
                    clientDataJSON = assertionResponse.clientDataJSON,
                    authenticatorData = assertionResponse.authenticatorData,
                    signature = assertionResponse.signature
                )
            ),
            clientId = clientId
        )

        val assertionResultResponse = try {
            FidoRepository.requestAssertionResult(assertionResultRequest, cKey)
        } catch (throwable: Throwable) {
            throw FidoSignException(FidoSignError.REQUEST_ASSERTION_RESULT_ERROR)
        }

        // Only P9023 yields a Uri, built from getUrl. P1253 and P2000 map to their own errors, and
        // any other status becomes SYSTEM_ERROR, including P9001.
        return when (assertionResultResponse.getStatus()) {
            PassportStatusCode.B_BROWSER_AUTH_OK.raw -> {
                Uri.parse(assertionResultResponse.getUrl())
            }
            PassportStatusCode.F_INVALID_COOKIE.raw -> {
                throw FidoSignException(FidoSignError.INVALID_COOKIE_ERROR)
            }
            PassportStatusCode.F_ANTISM_OVER_LIMIT.raw -> {
                throw FidoSignException(FidoSignError.LIMIT_ANTISM_OVER_ERROR)
            }
            else ->
                throw FidoSignException(FidoSignError.SYSTEM_ERROR)
        }
    }

    /**
     * The checks run in a fixed order: availability comes before login. A device without a
     * platform authenticator therefore reports NOT_AVAILABLE_ERROR even when cookie or cKey is
     * null.
     */
    fun fetchSignPendingIntent(
        context: Context,
        cookie: String?,
        cKey: String?,
        clientId: String,
        sessionToken: String?
    ) {
        viewModelScope.launch {
            mutablePendingIntent.postLoading()
            // FIDOが利用可能かどうか判定
            val (fido2Client, isAvailable) = try {
                // Any exception, whether from creating the client or from the availability task,
                // is logged and posted as SYSTEM_ERROR.
                val client = Fido2Helper.getFido2Client(context)
                client to client.isUserVerifyingPlatformAuthenticatorAvailable().await()
            } catch (throwable: Throwable) {
                Logger.error(TAG, throwable.message)
                mutablePendingIntent.postError(FidoSignException(FidoSignError.SYSTEM_ERROR))
                return@launch
            }
            if (!isAvailable) {
                mutablePendingIntent.postError(FidoSignException(FidoSignError.NOT_AVAILABLE_ERROR))
                return@launch
            }

            // Both values are required: cookie goes to the session fetch and cKey to the assertion
            // options fetch.
            if (cookie == null || cKey == null) {
                mutablePendingIntent.postError(FidoSignException(FidoSignError.NOT_LOGGED_IN_ERROR))
                return@launch
            }

            // セッションチケットを取得
            val session = try {
                // Each call builds a fresh state and nonce, each from its own StateNonceGenerator
                // instance.
                FidoRepository
                    .fetchSession(
                        state = StateNonceGenerator().createState(),
                        type = PassportFlowType.AUTH,
                        nonce = StateNonceGenerator().createNonce(),
                        cookie = cookie
                    )
            } catch (throwable: Throwable) {
                Logger.error(TAG, throwable.message)
                mutablePendingIntent.postError(FidoSignException(FidoSignError.FETCH_SESSION_ERROR))
                return@launch
            }

            // 署名用のチャレンジを含むアサーションオプションを取得
            val assertionOptionsRequest = AssertionOptionsRequest(
                session = session,
                ckey = clientId
            )
            // The request carries clientId in its ckey field, while the cKey parameter is passed
            // separately as the second argument.
            val assertionOptionsResponse = try {
                FidoRepository.fetchAssertionOptions(assertionOptionsRequest, cKey)
            } catch (throwable: Throwable) {
                Logger.error(TAG, throwable.message)
                mutablePendingIntent.postError(FidoSignException(FidoSignError.FETCH_ASSERTION_OPTIONS_ERROR))
                return@launch
            }

            // Only CHALLENGE_CREATE_OK can lead to a PendingIntent; every other status posts an
            // error.
            when (assertionOptionsResponse.status) {
                PassportStatusCode.CHALLENGE_CREATE_OK.raw -> {
                    // keyIdが存在するか判定
                    if (assertionOptionsResponse.hasKeyId()) {
                        val publicKeyCredentialRequestOptions = try {
                            // Reading requestOptions can throw. Catching it here reports a bad
                            // payload as PARSE_ASSERTION_OPTIONS_ERROR, separately from a failed
                            // fetch.
                            assertionOptionsResponse.requestOptions
                        } catch (throwable: Throwable) {
                            Logger.error(TAG, throwable.message)
                            mutablePendingIntent.postError(FidoSignException(FidoSignError.PARSE_ASSERTION_OPTIONS_ERROR))
                            return@launch
                        }

                        // チャレンジ値などを含むオプションからPendingIntentを発行
                        val pendingIntent = try {
                            // await suspends until the Play services task completes; a failed task
                            // ends with ISSUE_PENDING_INTENT_ERROR.
                            fido2Client.getSignPendingIntent(publicKeyCredentialRequestOptions).await()
                        } catch (throwable: Throwable) {
                            Logger.error(TAG, throwable.message)
                            mutablePendingIntent.postError(FidoSignException(FidoSignError.ISSUE_PENDING_INTENT_ERROR))
                            return@launch
                        }

                        mutablePendingIntent.postSuccess(pendingIntent)
                    } else {
                        mutablePendingIntent.postError(FidoSignException(FidoSignError.NOT_FOUND_KEYID_ERROR))
                        return@launch
                    }
                }
                PassportStatusCode.F_INVALID_COOKIE.raw -> {
                    Logger.error(
                        FidoSignViewModel.Companion.TAG,
                        "invalid cookie"
                    )
                    mutablePendingIntent.postError(FidoSignException(FidoSignError.INVALID_COOKIE_ERROR))
                    return@launch
                }
                PassportStatusCode.F_ANTISM_OVER_LIMIT.raw -> {
                    Logger.error(
                        FidoSignViewModel.Companion.TAG,
                        "antism over limit"
                    )
                    mutablePendingIntent.postError(FidoSignException(FidoSignError.LIMIT_ANTISM_OVER_ERROR))
                    return@launch
                }
                else ->
                    mutablePendingIntent.postError(FidoSignException(FidoSignError.SYSTEM_ERROR))
            }
            return@launch
        }
    }

    companion object {
        /**
         * Tag for the Logger entries written by fetchSignPendingIntent.
         */
        private val TAG = FidoSignViewModel::class.java.simpleName

        /**
         * Each raw value is compared with the status string of a server response.
         * CHALLENGE_CREATE_OK is checked only after fetching assertion options, and
         * B_BROWSER_AUTH_OK only after sending the assertion result. The two failure codes are
         * checked in both steps.
         */
        enum class PassportStatusCode(val raw: String) {
            // チャレンジの作成が完了
            CHALLENGE_CREATE_OK("P9001"),
            // ブラウザ認証が完了
            B_BROWSER_AUTH_OK("P9023"),
            // Cookieが有効ではない
            F_INVALID_COOKIE("P1253"),
            // アンチスパムの回数が上限を超えている
            F_ANTISM_OVER_LIMIT("P2000")
        }
    }
}
