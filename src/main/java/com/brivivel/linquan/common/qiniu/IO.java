/*
 * Uploads a file as a multipart form. putFile resolves the input to a File on disk, post builds
 * the form and sends it through one shared AsyncHttpClient, and the anonymous handler turns
 * progress, success and failure into JSONObjectRet calls. A content URI is first copied into a
 * temp file in the cache directory. That file is passed to post so the handler's onFinish can
 * delete it once the request ends.
 */
package com.brivivel.linquan.common.qiniu;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.brivivel.linquan.app.Constants;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件上传：以 multipart/form-data（token、key、file 及 extra.params）POST 到 Constants.URL.UPLOAD。
 * 须在主线程调用，回调也在主线程。
 */
public class IO {

	/** 不指定 key 时由服务器以文件内容的 hash 作为文件名 */
	public static String UNDEFINED_KEY = null;

	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static void putFile(String uptoken, String key, File file,
			PutExtra extra, JSONObjectRet ret) {
		post(uptoken, key, file, extra, ret, null);
	}

	/** uri 可为 file:// 或 content://（content 先复制到缓存目录再上传） */
	public static void putFile(Context ctx, String uptoken, String key,
			Uri uri, PutExtra extra, JSONObjectRet ret) {
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			post(uptoken, key, new File(uri.getPath()), extra, ret, null);
			return;
		}
		// If creating or filling the temp copy fails, the partial file is deleted and a code-0
		// QiniuException is reported, and no request is sent.
		File tmp = null;
		try {
			tmp = File.createTempFile("upload", null, ctx.getCacheDir());
			InputStream in = ctx.getContentResolver().openInputStream(uri);
			if (in == null) {
				throw new IOException("cannot open " + uri);
			}
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
		} catch (Exception e) {
			if (tmp != null) {
				tmp.delete();
			}
			ret.onFailure(new QiniuException(0, "读取文件失败: " + uri, e));
			return;
		}
		// tmp is passed twice: as the upload body and as the file to delete when the request
		// finishes.
		post(uptoken, key, tmp, extra, ret, tmp);
	}

	private static void post(String uptoken, String key, File file,
			PutExtra extra, final JSONObjectRet ret, final File tmp) {
		RequestParams params = new RequestParams();
		if (extra != null && extra.params != null) {
			for (Map.Entry<String, String> e : extra.params.entrySet()) {
				params.put(e.getKey(), e.getValue());
			}
		}
		// token and key are added after the extra fields, so a same-named entry in extra.params is
		// overwritten.
		params.put("token", uptoken);
		// A null key (UNDEFINED_KEY) leaves the field out of the form.
		if (key != null) {
			params.put("key", key);
		}
		// Adding a File that does not exist throws FileNotFoundException, which is reported as
		// code 0 before any network call.
		try {
			params.put("file", file);
		} catch (IOException e) {
			ret.onFailure(new QiniuException(0, "文件不存在: " + file, e));
			return;
		}
		client.post(Constants.URL.UPLOAD, params, new AsyncHttpResponseHandler() {
			// 上传完成后收到的是应答的读取进度，不再转给 onProcess
			private boolean sent;

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				// sent latches once the request body is fully written, and later progress events
				// are dropped. Totals of 0 or less are ignored. Example: with a total of 1000,
				// calls at 400 and 1000 are forwarded, the 1000 call sets sent, and any later
				// event is skipped.
				if (sent || totalSize <= 0) {
					return;
				}
				sent = bytesWritten >= totalSize;
				ret.onProcess(bytesWritten, totalSize);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				JSONObject resp;
				try {
					// A successful status whose body is not a JSON object is still reported as a
					// failure, carrying that status.
					resp = new JSONObject(text(body));
				} catch (JSONException e) {
					ret.onFailure(new QiniuException(statusCode, "应答不是 JSON", e));
					return;
				}
				ret.onSuccess(resp);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body,
					Throwable error) {
				// The error body, decoded as text, becomes the exception message; a null body
				// gives an empty message.
				ret.onFailure(new QiniuException(statusCode, text(body), error));
			}

			@Override
			public void onFinish() {
				if (tmp != null) {
					tmp.delete();
				}
			}
		});
	}

	/**
	 * UnsupportedEncodingException is an IOException, hence the catch returning an empty string.
	 */
	private static String text(byte[] body) {
		try {
			return body == null ? "" : new String(body, "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}
}
