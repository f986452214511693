package ajax;

/**
 * The result type is fixed by each subinterface: JSON, bitmap or bytes.
 */
public interface AjaxCallback<Result> {
    /**
     * 結果またはエラーを通知する
     *
     * @param result
     * @param e
     * @param setting
     */
    void onCallbackAjax(Result result, Exception e, AjaxConfig setting);

    /**
     * AsyncTaskのcancelを呼ぶと呼ばれる
     */
    void onCancelledAjax(AjaxConfig setting);
}
