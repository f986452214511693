/*
 * Callback type that receives the response body from BytesTask as a list of boxed bytes.
 */
package ajax;

import java.util.ArrayList;

public interface ByteArrayCallback extends AjaxCallback<ArrayList<Byte>> {
}
