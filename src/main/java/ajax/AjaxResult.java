/*
 * Immutable pair of a result and an exception, either possibly null, passed from doInBackground to
 * onPostExecute.
 */
package ajax;

class AjaxResult<Result> {
    private final Result result;

    private final Exception error;

    public AjaxResult(final Result result, final Exception error) {
        this.result = result;
        this.error = error;
    }

    public Exception getError() {
        return error;
    }

    public Result getResult() {
        return result;
    }
}
