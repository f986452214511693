package jp.co.garmeno.pamapctrl;

import java.util.HashMap;

import jp.co.garmeno.pamapHttpsClient.PAHttpConnectionClient;
import jp.co.garmeno.pamapHttpsClient.PAHttpResponse;

/**
 * HTTP for the map data downloads of libpamapctrl (PAMapRenderer.connectionMapDl), through the
 * renderer's per-thread clients.
 */
class PAMapHttpUtil {

	/**
	 * GETs url + postPath, or POSTs the first postSize bytes of postData there when there are any.
	 * reqHeader holds "Name: value" lines. retStatusData[0] gets the response header text and
	 * retBodyData[0] the body. Returns the client's return code, -1 (PAHTTP_RETURN_NG) on failure.
	 */
	public static int connectionGet(byte[] url, byte[] postPath, int postSize, byte[] postData, byte[] reqHeader,
			int waitMS, byte[][] retStatusData, byte[][] retBodyData, PAHttpConnectionClient client) {
		try {
			if (null == client || null == retStatusData || null == retBodyData
					|| retStatusData.length < 1 || retBodyData.length < 1) {
				return PAHttpResponse.PAHTTP_RETURN_NG;
			}
			String target = makeString(url) + makeString(postPath);
			HashMap<Object, Object> header = parseHeader(reqHeader);
			// The client takes whole seconds; a part-second wait is rounded up.
			int timeoutSec = waitMS <= 0 ? 0 : (waitMS + 999) / 1000;

			// The client takes the port apart from the URL: the URL's own port, or -1 for the
			// scheme's default.
			int port = -1;
			try {
				port = java.net.URI.create(target).getPort();
			} catch (IllegalArgumentException e) {
				port = -1;
			}
			if (-1 != port) {
				target = target.replaceFirst("^(https?://[^/:]+):\\d+", "$1");
			}

			PAHttpResponse response;
			if (null != postData && 0 < postSize) {
				byte[] body = new byte[Math.min(postSize, postData.length)];
				System.arraycopy(postData, 0, body, 0, body.length);
				response = client.post(target, null, null, port, "", "", body,
						PAHttpConnectionClient.PAHTTP_CONTENT_TYPE_MULTIPART, null, null, timeoutSec, header);
			} else {
				response = client.get(target, null, port, "", "", timeoutSec, header);
			}
			if (null != response.responseHeaderString) {
				retStatusData[0] = response.responseHeaderString.getBytes();
			}
			retBodyData[0] = response.responseBody;
			return response.returnCode;
		} catch (Throwable e) {
			e.printStackTrace();
			return PAHttpResponse.PAHTTP_RETURN_NG;
		}
	}

	private static HashMap<Object, Object> parseHeader(byte[] reqHeader) {
		if (null == reqHeader || 0 == reqHeader.length) {
			return null;
		}
		HashMap<Object, Object> header = new HashMap<Object, Object>();
		for (String line : makeString(reqHeader).split("\r?\n")) {
			int colon = line.indexOf(':');
			if (0 < colon) {
				header.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
			}
		}
		return header.isEmpty() ? null : header;
	}

	/** Bytes up to the first NUL, as the native side hands over C strings; null gives "". */
	private static String makeString(byte[] data) {
		if (null == data) {
			return "";
		}
		int length = 0;
		while (length < data.length && 0 != data[length]) {
			length++;
		}
		return new String(data, 0, length);
	}
}
