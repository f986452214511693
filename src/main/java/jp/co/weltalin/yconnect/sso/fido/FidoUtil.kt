/*
 * Decides whether biometric FIDO sign-in may be offered or promoted, and records FIDO use and
 * failure times per yid in SecureStorage. Both suspend checks ask the FIDO2 client for a
 * user-verifying platform authenticator before checking login state. The promotion check also
 * reads the stored FIDO log to time promotions. updateAndShareFidoLog merges new timestamps into
 * that log, saves it and sends it with the shared tokens through LogSender.
 */
package jp.co.weltalin.yconnect.sso.fido

import android.content.Context
import jp.co.weltalin.yconnect.YJLoginManager
import jp.co.weltalin.yconnect.data.storage.FidoLogList
import jp.co.weltalin.yconnect.data.util.LoginDataUtil
import kotlinx.coroutines.tasks.await
import log.LogSender
import model.LabeledRecord
import app.storage.SecureStorage
import util.TimeUtils
import app.util.Logger

object FidoUtil {
    private val TAG: String = FidoUtil::class.java.simpleName

    // 認証器が利用可能かつログイン済みかを判定する
    suspend fun mayVerifyAvailable(context: Context): Boolean {
        val yJLoginManager = YJLoginManager.getInstance()
        // await() suspends on the Play services Task. If the task fails, await throws rather than
        // returning false.
        if (!Fido2Helper.getFido2Client(context).isUserVerifyingPlatformAuthenticatorAvailable().await()) {
            Logger.log(TAG, "[isVerifyAvailable] authenticator not available ")
            return false
        }
        // All three must hold: the login flag is set, a current ID token exists and login data is
        // stored. If any one is missing, the user is treated as not logged in.
        if (!YJLoginManager.isLoggedIn(context) ||
            yJLoginManager.getCurrentIdToken(context) == null ||
            LoginDataUtil.getLoginData(context) == null
        ) {
            Logger.log(TAG, "[isVerifyAvailable] not login")
            return false
        }
        return true
    }

    /**
     * キャンペーン対象か判定する
     *
     * @return true:キャンペーン対象である false:対象でない
     */
    suspend fun shouldDisplayPromotion(context: Context): Boolean {
        val yJLoginManager = YJLoginManager.getInstance()
        // キャンペーンを利用しない設定の場合は表示しない
        if (!yJLoginManager.getLocalAuthenticationPromotionOptions().isEnabled()) {
            Logger.log(TAG, "[isPromotionTarget] unable promotion.")
            return false
        }
        // 生体認証の設定をしていない場合は表示しない
        if (!Fido2Helper.getFido2Client(context).isUserVerifyingPlatformAuthenticatorAvailable().await()) {
            Logger.log(TAG, "[isPromotionTarget] authenticator not available.")
            return false
        }
        // Uses the yid from YJLoginManager, while updateAndShareFidoLog keys the log by
        // SecureStorage.getLoginYid.
        val yid = yJLoginManager.getCurrentYid(context)
        if (!YJLoginManager.isLoggedIn(context) || yid == null
        ) {
            Logger.log(TAG, "[isPromotionTarget] not login.")
            return false
        }

        val secureStorage = SecureStorage.getInstance()
        val fidoLog = secureStorage.getFidoLogEntry(context, yid)
        if (fidoLog == null) {
            //FIDOログ情報が存在しない場合はCredentialが一回も作成されていないという判断
            Logger.log(TAG, "[isPromotionTarget] promotion target. never used fido.")
            return true
        }
        // A log whose failure time is zero is never promoted, whatever the interval below.
        if (fidoLog.lastFailureTime == 0L) {
            Logger.log(TAG, "[isPromotionTarget] lastFailureTime is 0.")
            return false
        }

        val now = TimeUtils.getCurrentTime()
        // 推奨した時間が設定されている場合は、最後に推奨した時間を保存した時間から一定時間経過するまでは出さない
        val promotionInterval =
            if (yJLoginManager.getLocalAuthenticationPromotionOptions()
                    .getPromotionInterval() > 0L
            ) yJLoginManager.getLocalAuthenticationPromotionOptions()
                .getPromotionInterval() else 0L
        // A non-positive interval is clamped to 0, so the promotion is then due once now reaches
        // promotionDelay. For example, promotionDelay 1000 and interval 500 give 1500: now 1200
        // returns false and now 1500 returns true.
        val nextPromotionTime = fidoLog.promotionDelay + promotionInterval

        if (now < nextPromotionTime) {
            Logger.log(
                TAG,
                "[isPromotionTarget] now:$now next promotion time:$nextPromotionTime."
            )
            return false
        }
        Logger.log(
            TAG,
            "[isPromotionTarget] promotion target. next promotion time is satisfied."
        )
        return true
    }

    fun updateAndShareFidoLog(applicationContext: Context, lastUsedTime: Long? = null, lastFailureTime: Long? = null) {
        // When both times are null there is nothing to record, so the log is neither saved nor
        // sent.
        if (lastUsedTime == null && lastFailureTime == null) return
        val secureStorage = SecureStorage.getInstance()
        // Without a stored login yid the call returns silently.
        val yid = secureStorage.getLoginYid(applicationContext) ?: return
        val fidoLog = secureStorage.getFidoLogEntry(applicationContext, yid)
        val now = TimeUtils.getCurrentTime()

        val updatedFidoLog = when {
            // A first entry is built from now twice, then overwritten by whichever times were
            // passed. A null argument leaves its field unchanged.
            fidoLog == null -> FidoLogList.FidoLog(now, now).apply {
                lastUsedTime?.let { this.lastUsedTime = it }
                lastFailureTime?.let { this.lastFailureTime = it }
            }
            else -> fidoLog.copy().apply {
                lastUsedTime?.let { this.lastUsedTime = it }
                lastFailureTime?.let { this.lastFailureTime = it }
            }
        }
        secureStorage.saveFidoLog(applicationContext, yid, updatedFidoLog)
        // The log is saved before sending, so the stored log is already updated if the send step
        // throws. The record carries both shared ID tokens, the snonce and the log's toString().
        // logUpdatedFidoLog is passed as the send callback.
        LabeledRecord(
            secureStorage.getV1SharedIdToken(applicationContext),
            secureStorage.getSnonceValue(applicationContext),
            secureStorage.getV2SharedIdToken(applicationContext),
            updatedFidoLog.toString()
        ).let { LogSender(applicationContext).send(it) { logUpdatedFidoLog(updatedFidoLog) } }
    }

    private fun logUpdatedFidoLog(updatedFidoLog: FidoLogList.FidoLog) {
        Logger.log(
            TAG,
            "[updateAndShareFidoLog] updated:$updatedFidoLog"
        )
    }

}
