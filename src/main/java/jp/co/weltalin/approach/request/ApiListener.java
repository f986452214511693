/*
 * Callbacks receiving an HTTP response, a failure, or a post-execution step.
 */
package jp.co.weltalin.approach.request;

public interface ApiListener {
	
	public void onResponse(HttpResponse response);
	public void onError(final Exception exception);
	public void onPostExecute(HttpResponse response);
}
