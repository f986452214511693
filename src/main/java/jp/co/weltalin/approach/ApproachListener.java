package jp.co.weltalin.approach;

import jp.co.weltalin.approach.data.DirectionInfo;
import jp.co.weltalin.approach.data.LogInfo;
import jp.co.weltalin.approach.exception.ApproachException;

/**
 * {@link jp.co.weltalin.approach.Approach Approach}クラスのロジックの
 * 終了を検知するために使うリスナーです。
 *
 */
public interface ApproachListener {
    /**
     * Approach Server API からの正常なレスポンスを受け取ったときに呼ばれます。
     *
     * デフォルトの振る舞いを実行したくない場合は{@code false}を、実行してもよい場合は{@code true}を返します。
     *
     * @param direction Approach Server APIからのレスポンスで示された画面遷移の情報一式
     * @param logInfo 遷移成功時にログとして送信されるデータ
     * @return 遷移を許可するならば{@code true}
     */
    boolean onSuccess(DirectionInfo direction, LogInfo logInfo);
    /**
     * Approach Server API からのレスポンスに何らかの問題があるときに呼ばれます。
     *
     * 通信の問題や、サーバー側の問題のため対応するアクションが取れません。
     *
     * @param except 発生した例外情報
     */
    void onError(ApproachException except);
}
