/*
 * Starts the MFN experiment SDK with a user ID saved through NaviController and subscribes it to
 * three experiment IDs, then maps each experiment's assigned bucket ID to a typed bucket. init
 * must run first, because it stores the context that resolveExperiment passes to MFN.experiment.
 */
package app.experiment

import android.content.Context
import android.text.TextUtils
import app.navi.history.NaviController
import jp.co.weltalin.android.apps.navi.abtest.DriveModeExperiment
import jp.co.weltalin.android.apps.navi.abtest.MyCarEncouragementExperiment
import jp.co.weltalin.android.apps.navi.abtest.MyGarageUnregisteredScreenExperiment
import jp.co.weltalin.android.mfn.MFN
import java.util.UUID

public object ExperimentManager {

    /**
     * Null until init runs, and resolveExperiment passes it to MFN unchanged.
     */
    private var context: Context? = null

    /** The Java callers reach the object as `ExperimentManager.instance`. */
    @JvmField
    val instance: ExperimentManager = this

    /**
     * Built once when the object loads, and passed to MFN.subscribe in init.
     */
    private val experimentIds: MutableList<String> =
        mutableListOf(
            DriveModeExperiment.instance.id,
            MyCarEncouragementExperiment.instance.id,
            MyGarageUnregisteredScreenExperiment.instance.id
        )


    /**
     * 実験結果を取得
     */
    public fun <B> resolveExperiment( experiment: Experiment<B> ): B
            = experiment.getBucket( MFN.experiment( context, experiment.id ).get()?.bucketId )

    /**
     * ユーザー識別用のID
     *
     * 保存済みのIDがなければ新しく生成して保存します
     */
    public fun getUserId( context: Context ): String
    {
        val navi = NaviController( context )

        //保存したIDがあればそれを返す
        var id = navi.abTestUserId
        // A null or empty saved ID counts as missing, so a new one is generated and stored.
        return if ( !TextUtils.isEmpty( id ) ) {
            id!!
        } else {
            // A hyphen-free UUID is always 32 hex characters, and it is kept in abTestUserId so
            // later launches reuse it.
            id = UUID.randomUUID().toString().replace( "-", "" )
            navi.abTestUserId = id
            id
        }
    }

    /**
     * 実験用SDKの初期化
     */
    public fun init( context: Context )
    {
        this.context = context

        MFN.setUserId( getUserId( context ) )
        MFN.setAppid( "YOUR_MFN_APP_ID" )
        MFN.subscribe( context, experimentIds, null )
    }
}
