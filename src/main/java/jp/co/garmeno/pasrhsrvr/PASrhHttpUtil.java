/*
 * Adapts byte-array arguments to a PAHttpConnectionClient request. connectionGet and
 * connectionPost turn each byte array into a String through makeString, wrap one optional header
 * pair in a map, send the request and return its status code. The response header text and body
 * are joined by joinByteArray into responseData[0], which serves as an output slot for the caller.
 */
package jp.co.garmeno.pasrhsrvr;

import java.util.HashMap;

import jp.co.garmeno.pasrhHttpsClient.PAHttpConnectionClient;
import jp.co.garmeno.pasrhHttpsClient.PAHttpResponse;

class PASrhHttpUtil {

	public static int connectionGet(
			byte[] 						host
			, byte[] 					path
			, int 						port
			, byte[]					user
			, byte[] 					pass
			, int						timeOut
			, byte[][] 					requestHeader
			, byte[][] 					responseData
			, PAHttpConnectionClient		client) {

		// -1 is returned for a null client, a null or empty responseData, or any exception,
		// including a null response from the client.
		int	result = -1;

		if (null == client) {
			return result;
		}

		if(null == responseData){
			return result;
		}

		try{
			if(responseData.length < 1) {
				return result;
			}

			HashMap<Object, Object>	requestHeaderM = null;

			// Only requestHeader[0] as the name and requestHeader[1] as the value are used, both
			// decoded with the platform default charset. An array shorter than two throws, is
			// caught, and yields -1.
			if (null != requestHeader) {
				requestHeaderM = new HashMap<Object, Object>();
				requestHeaderM.put(new String(requestHeader[0]), new String(requestHeader[1]));
			};

			PAHttpResponse response =  client.get(
					makeString(host)
					, makeString(path)
					, port
					, makeString(user)
					, makeString(pass)
					, timeOut
					, requestHeaderM);

			// responseData[0] stays untouched when the response has no header text, even if a body
			// arrived. Otherwise it gets header bytes followed by body bytes.
			if (null != response.responseHeaderString) {
				responseData[0] = joinByteArray(response.responseHeaderString.getBytes(), response.responseBody);
			}

			result = response.returnCode;
		}catch(Throwable tr){
			tr.printStackTrace();
		}

		return result;
	}

	public static int connectionPost(
			byte[] 						host
			, byte[] 					path
			, byte[] 					query
			, int 						port
			, byte[]					user
			, byte[] 					pass
			, byte[]					postData
			, int						timeOut
			, byte[]					contentType
			, String					contentEncode
			, int						postDataOffset
			, byte[][] 					requestHeader
			, byte[][] 					responseData
			, PAHttpConnectionClient 		client) {

		// Same guards and -1 result as connectionGet; postData and postDataOffset go straight to
		// client.post, and contentEncode passes through as a String.
		int	result = -1;

		if (null == client) {
			return result;
		}

		if(null == responseData){
			return result;
		}

		try{
			if(responseData.length < 1) {
				return result;
			}

			HashMap<Object, Object>	requestHeaderM = null;

			if (null != requestHeader){
				requestHeaderM = new HashMap<Object, Object>();
				requestHeaderM.put(new String(requestHeader[0]), new String(requestHeader[1]));
			};

			PAHttpResponse response =  client.post(
					makeString(host)
					, makeString(path)
					, makeString(query)
					, port
					, makeString(user)
					, makeString(pass)
					, postData
					, timeOut
					, makeString(contentType)
					, contentEncode
					, postDataOffset
					, requestHeaderM);

			if (null != response.responseHeaderString) {
				responseData[0] = joinByteArray(response.responseHeaderString.getBytes(), response.responseBody);
			}

			result = response.returnCode;
		}catch(Throwable tr){
			tr.printStackTrace();
		}

		return result;
	}

	/**
	 * Returns null when both inputs are null or empty, and returns the non-empty array itself when
	 * the other is empty. It copies into a new array only when both have bytes: a 3-byte header
	 * and a 5-byte body give 8 bytes, with the body starting at index 3.
	 */
	private static byte[] joinByteArray(byte[] byteA, byte[] byteB) {

		final int sizeA = (null != byteA) ? byteA.length : 0;
		final int sizeB = (null != byteB) ? byteB.length : 0;
		final int size  = sizeA + sizeB;

		try{
			if (0 < size) {
				if (0 < sizeA) {
					if (0 < sizeB) {
						byte ary[] = new byte[size];
						if(null != byteA) {
							System.arraycopy(byteA, 0, ary, 0, sizeA);
						}
						if(null != byteB) {
							System.arraycopy(byteB, 0, ary, sizeA, sizeB);
						}
						return ary;					} else {
						return byteA;
					}
				} else {
					return byteB;
				}
			} else {
				return null;
			}
		}catch(Throwable tr){
			tr.printStackTrace();
			return null;
		}
	}

	/**
	 * Null becomes an empty string, so an absent host, path, user or password is passed on as "".
	 * Other bytes are decoded with the platform default charset.
	 */
	private static String makeString(byte[] byt) {
		if (null == byt) {
			return "";
		}

		try{
			return new String(byt);
		}catch(Throwable tr){
			tr.printStackTrace();
			return "";
		}
	}
}
