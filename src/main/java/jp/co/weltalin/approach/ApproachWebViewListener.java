package jp.co.weltalin.approach;

import jp.co.weltalin.approach.data.DirectionInfo;
import jp.co.weltalin.approach.data.LogInfo;

/**
 * ApproachWebViewListenerのインターフェース
 *
 * クライアント側で実装します。
 *
 */

public interface ApproachWebViewListener {
    /**
     * onCanOpenAppメソッド
     *
     * @param directionInfo 遷移先のアプリ情報
     * @param logInfo Smart Sensor のログ送信用のオブジェクトのコンテナ
     *
     * @return boolean
     * <ul>
     * <li>true: 下部のUrl遷移処理を実行しない場合</li>
     * <li>false: 下部の遷移処理を実行したい場合。もしくはApproach情報を使わない場合。</li>
     * </ul>
     */
    boolean onCanOpenApp(DirectionInfo directionInfo, LogInfo logInfo);
}
