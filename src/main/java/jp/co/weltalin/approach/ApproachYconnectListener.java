package jp.co.weltalin.approach;

/**
 @class ApproachYconnectListener
 @brief Tokenリクエスト結果コールバック
*/
public interface ApproachYconnectListener {
/**
 @fn onSuccess
 @brief Tokenリクエスト完了時に呼ばれます。

 @param tokenId トークンIDを返します
 @param tokenJson トークン情報をJSON形式で返します
*/
  void onSuccess(String tokenId, String tokenJson);
/**
 @fn onError
 @brief Tokenリクエスト異常時に呼ばれます。

 @param e 発生した例外を返します
*/
  void onError(Exception e);
}
