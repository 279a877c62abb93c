/*
 * Declares the HTTP operations a processor offers: form post, byte-array post, JSON post, get,
 * file download and file upload, plus access to the underlying OkHttpClient. Each request method
 * takes a URL, optional headers, a nullable synchronization flag and three optional callback
 * objects, and returns a nullable SynResponseData. The nested DefaultImpls class forwards each
 * call to a given processor, first replacing with null any callback argument whose bit is set in
 * an int mask. It refuses any call whose trailing handler object is non-null. Bits follow
 * parameter order with url as 1, so the same callback sits at a different bit in different
 * methods.
 */
package com.tormelin.net.poxy;

import java.io.File;
import java.util.HashMap;

import okhttp3.OkHttpClient;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The type parameter T appears only in the ICallback<T> argument; every request method returns
 * SynResponseData whatever T is.
 */
public interface IHttpProcessor
{
	/**
	 * Headers map String to String, while params map String to Object, so form values need not be
	 * strings.
	 */
	@Nullable
	<T> SynResponseData post(@NotNull String url, @Nullable HashMap<String, String> headers, @Nullable HashMap<String, Object> params, @Nullable Boolean synchronization, @Nullable ICallback<T> callback, @Nullable IRequestBack requestBack, @Nullable IRequestTimeBack requestTimeBack);

	/**
	 * Unlike post, the body is a required byte array rather than a parameter map.
	 */
	@Nullable
	<T> SynResponseData postByteArray(@NotNull String url, @Nullable HashMap<String, String> headers, @NotNull byte[] data, @Nullable Boolean sync, @Nullable ICallback<T> callback, @Nullable IRequestBack requestBack, @Nullable IRequestTimeBack requestTimeBack);
	/**
	 * The body is a ready-made JSON string, which is required, in place of a parameter map.
	 */
	@Nullable
	<T> SynResponseData postJson(@NotNull String url, @Nullable HashMap<String, String> headers, @NotNull String json, @Nullable Boolean synchronization, @Nullable ICallback<T> callback, @Nullable IRequestBack requestBack, @Nullable IRequestTimeBack requestTimeBack);
	/**
	 * The only member that returns no SynResponseData and that is declared never to return null.
	 */
	@NotNull
	OkHttpClient getClient();

	@Nullable
	<T> SynResponseData get(@NotNull String url, @Nullable HashMap<String, String> headers, @Nullable HashMap<String, Object> params, @Nullable Boolean synchronization, @Nullable ICallback<T> callback, @Nullable IRequestBack requestBack, @Nullable IRequestTimeBack requestTimeBack);

	/**
	 * Takes a required target path and a newNetLib flag that no other method has, which moves its
	 * callbacks one bit higher than in get.
	 */
	@Nullable
	<T> SynResponseData downLoad(@NotNull String url, @Nullable HashMap<String, String> headers, @NotNull String path, @Nullable Boolean synchronization, @Nullable Boolean newNetLib, @Nullable ICallback<T> callback, @Nullable IRequestBack requestBack, @Nullable IRequestTimeBack requestTimeBack);

	/**
	 * The only method with a nullable url; uploadFile is required and acceptEncoding is optional.
	 */
	@Nullable
	<T> SynResponseData upload(@Nullable String url, @Nullable HashMap<String, String> headers, @Nullable HashMap<String, Object> params, @Nullable Boolean synchronization, @Nullable String acceptEncoding, @NotNull File uploadFile, @Nullable ICallback<T> callback, @Nullable IRequestBack requestBack, @Nullable IRequestTimeBack requestTimeBack);

	// Static helpers applying default arguments; bits in mask mark parameters to replace with null.
	public static final class DefaultImpls {
		@Nullable
		public static SynResponseData downLoad(@NotNull IHttpProcessor processor, @NotNull String url, @Nullable HashMap<String, String> headers, @NotNull String path, @Nullable Boolean synchronization, @Nullable Boolean newNetLib, @Nullable ICallback callback, @Nullable IRequestBack requestBack, @Nullable IRequestTimeBack requestTimeBack, int mask, Object handler) {
			// A non-null handler throws UnsupportedOperationException before the processor is
			// called; the same guard opens every helper below.
			if (handler != null) {
				throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: downLoad");
			}
	  		// Counting url as 1 up to requestTimeBack as 128, bit 64 clears requestBack and bit
	  		// 128 clears requestTimeBack; the other arguments are forwarded as given. For example,
	  		// mask 192 nulls both.
	  		return processor.downLoad(url,headers,path,synchronization,newNetLib,callback,(mask & 64) != 0 ? (IRequestBack)null : requestBack,(mask & 128) != 0 ? (IRequestTimeBack)null : requestTimeBack);
		}
		@Nullable
		public static SynResponseData get(@NotNull IHttpProcessor processor, @NotNull String url, @Nullable HashMap<String, String> headers, @Nullable HashMap<String, Object> params, @Nullable Boolean synchronization, @Nullable ICallback callback, @Nullable IRequestBack requestBack, @Nullable IRequestTimeBack requestTimeBack, int mask, Object handler) {
			if (handler != null) {
				throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: get");
			}
			// get has no path or newNetLib, so its callbacks sit lower: 32 for requestBack and 64
			// for requestTimeBack. With mask 96, 96 & 32 = 32 and 96 & 64 = 64, so both become
			// null.
			return processor.get(url, headers, params,synchronization,callback, (mask & 32) != 0 ? (IRequestBack)null : requestBack,(mask & 64) != 0 ? (IRequestTimeBack)null : requestTimeBack);
		}
		@Nullable
		public static SynResponseData post(@NotNull IHttpProcessor processor, @NotNull String url, @Nullable HashMap<String, String> headers, @Nullable HashMap<String, Object> params, @Nullable Boolean synchronization, @Nullable ICallback callback, @Nullable IRequestBack requestBack, @Nullable IRequestTimeBack requestTimeBack, int mask, Object handler) {
			if (handler != null) {
				throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: post");
			}
			// post also tests bit 16 for callback. Mask 16 alone nulls only callback, because 16 &
			// 32 and 16 & 64 are both 0.
			return processor.post(url,headers,params,synchronization,(mask & 16) != 0 ? (ICallback)null : callback,(mask & 32) != 0 ? (IRequestBack)null : requestBack,(mask & 64) != 0 ? (IRequestTimeBack)null : requestTimeBack);
		}
		@Nullable
		public static SynResponseData postByteArray(@NotNull IHttpProcessor processor, @NotNull String url, @Nullable HashMap<String, String> headers, @NotNull byte[] body, @Nullable Boolean synchronization, @Nullable ICallback callback, @Nullable IRequestBack requestBack, @Nullable IRequestTimeBack requestTimeBack, int mask, Object handler) {
			if (handler != null) {
				throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: postByteArray");
			}
			// Uses the same bit layout as post, with body at bit 4 in place of params.
			return processor.postByteArray(url,headers,body,synchronization,(mask & 16) != 0 ? (ICallback)null : callback,(mask & 32) != 0 ? (IRequestBack)null : requestBack,(mask & 64) != 0 ? (IRequestTimeBack)null : requestTimeBack);
		}
		@Nullable
		public static SynResponseData postJson(@NotNull IHttpProcessor processor, @NotNull String url, @Nullable HashMap<String, String> headers, @NotNull String body,@Nullable Boolean synchronization, @Nullable ICallback callback, @Nullable IRequestBack requestBack, @Nullable IRequestTimeBack requestTimeBack, int mask, Object handler) {
			if (handler != null) {
				throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: postJson");
			}
			// Only bits 32 and 64 are read here, and callback is forwarded as given.
			return processor.postJson(url,headers,body,synchronization,callback,(mask & 32) != 0 ? (IRequestBack)null : requestBack,(mask & 64) != 0 ? (IRequestTimeBack)null : requestTimeBack);
		}
		@Nullable
		public static SynResponseData upload(@NotNull IHttpProcessor processor, @Nullable String url, @Nullable HashMap<String, String> headers, @Nullable HashMap<String, Object> params, @Nullable Boolean synchronization, @Nullable String acceptEncoding, @NotNull File uploadFile, @Nullable ICallback callback, @Nullable IRequestBack requestBack, @Nullable IRequestTimeBack requestTimeBack, int mask, Object handler) {
			if (handler != null) {
				throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: upload");
			}
			// acceptEncoding (16) and uploadFile (32) come before the callbacks, so callback sits
			// at 64 and the tested bits are 128 and 256. Mask 384 nulls both requestBack and
			// requestTimeBack.
			return processor.upload(url,headers,params,synchronization,acceptEncoding, uploadFile,callback,(mask & 128) != 0 ? (IRequestBack)null : requestBack, (mask & 256) != 0 ? (IRequestTimeBack)null : requestTimeBack);
		}
    }
}
