/*
 * Sends JSON, multipart and download requests over one pooled HTTP client, and runs a two-step
 * token handshake for them. setCredentials, or configureAndAuthenticate, stores the mid, secret,
 * nonce and auth URLs, extra parameters and token. authenticate, fetchToken, request and
 * postWithToken all share that state. authenticate posts mid to the nonce URL, then posts a digest
 * key and the nonce to the auth URL and keeps the returned token. The token-using calls
 * re-authenticate and resend once when the server answers 401. Each call stores its request in
 * task.request before executing, so the task can abort it, and exceptions raised while sending or
 * reading come back inside an ApiResponse with status 0.
 */
package cn.velderio.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import cn.velderio.util.AppLog;
import cn.velderio.util.DateFormatter;

public class ApiClient
{
	/**
	 * Shared by every call; its ThreadSafeClientConnManager lets tasks on different pool threads
	 * use it at once.
	 */
	private final DefaultHttpClient httpClient;

	private JSONObject extraParams;
	/**
	 * Zero means no mid is set; authenticate then answers 401 without contacting the server.
	 */
	private long mid;
	/**
	 * Null until a handshake succeeds. While it is null, request and postWithToken authenticate
	 * first, and a 401 from the auth URL resets it to null.
	 */
	private String token;
	private String secret;
	private String nonceUrl;
	private String authUrl;
	
	public ApiClient()
	{
		BasicHttpParams params = new BasicHttpParams();

		// Allows at most 20 connections per host route and 50 in total; both the connect and the
		// socket-read timeouts are 15000 ms.
		ConnManagerParams.setMaxConnectionsPerRoute(params,
				new ConnPerRouteBean(20));
		ConnManagerParams.setMaxTotalConnections(params, 50);

		HttpConnectionParams.setConnectionTimeout(params, 15000);
		HttpConnectionParams.setSoTimeout(params, 15000);

		// Registers plain sockets on port 80 for http and the default SSL factory on port 443 for
		// https.
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

		ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params,
				schemeRegistry);

		this.httpClient = new DefaultHttpClient(cm, params);

		this.httpClient.setKeepAliveStrategy(new KeepAliveStrategy(this));

		this.httpClient.setHttpRequestRetryHandler(new RetryHandler(this));

		this.httpClient.addRequestInterceptor(new RequestInterceptor(this));

		this.httpClient.addResponseInterceptor(new ResponseInterceptor(this));
	}

	/**
	 * Returns a synthetic 401 with no network call when either URL, the secret or the mid is
	 * missing, so callers handle missing credentials like a rejected login. Otherwise it posts the
	 * params with mid to the nonce URL. Only on a 2xx reply does it hand the nonce to fetchToken,
	 * whose response becomes the result.
	 */
	private ApiResponse authenticate(ApiTask task)
	{
		AppLog.debug("m_mid: " + this.mid);
		ApiResponse resp;
		if ((this.nonceUrl == null) || (this.authUrl == null)
				|| (0L == this.mid) || (this.secret == null))
		{
			resp = new ApiResponse();
			resp.statusCode = 401;
			return resp;
		}

		JSONObject params = this.extraParams == null ? new JSONObject()
				: this.extraParams;
		try
		{
			params.put("mid", this.mid);
		}
		catch (JSONException e)
		{
		}
		resp = postJson(task, this.nonceUrl, params.toString());
		if (resp.isSuccessStatus())
		{
			String nonce = resp.body.optString("nonce");
			resp = fetchToken(task, nonce);
		}
		return resp;
	}

	private ApiResponse fetchToken(ApiTask task, String nonce)
	{
		// The key is the digest of secret, nonce and mid joined as text, e.g. secret "ab", nonce
		// "xy" and mid 42 give "abxy42".
		String str = this.secret + nonce + this.mid;
		String key = DateFormatter.digest(str);
		JSONObject params = this.extraParams == null ? new JSONObject()
				: this.extraParams;
		try
		{
			params.put("key", key);
			params.put("nonce", nonce);
		}
		catch (JSONException e)
		{
		}
		ApiResponse resp = postJson(task, this.authUrl, params.toString());
		// A 401 drops the stored token, while other failures keep it. A 2xx reply without a token
		// field is turned into a 401, so callers treat it as an auth failure.
		if (!resp.isSuccessStatus())
		{
			if (401 == resp.statusCode)
				this.token = null;
		}
		else
		{
			this.token = resp.body.optString("token", null);
			if (this.token == null)
			{
				resp.statusCode = 401;
			}
		}

		return resp;
	}

	/**
	 * Sends each file as a part named by its fieldName. The JSON data, with the token written into
	 * the caller's data object, goes as a UTF-8 part named json. data must not be null; a null
	 * ends in the catch block with status 0.
	 */
	private ApiResponse postMultipart(
		 ApiTask task,
		 String url,
		 Collection<FormFile> files,
		 JSONObject data,
		 String token)
	{
		ApiResponse result = new ApiResponse();
		try
		{
			MultipartEntity multipart = new MultipartEntity();
			if (files != null)
			{
				for (FormFile file : files)
				{
					FileBody body = new FileBody(file.file);
					multipart.addPart(file.fieldName, body);
				}
			}
			if (token != null)
			{
				data.put("token", token);
			}
			String str = data.toString();
			// the body carries the token, so only its size is logged
			AppLog.info("request body length: " + str.length());
			StringBody stringBody = new StringBody(
					str,
					Charset.forName("UTF-8"));
			multipart.addPart("json", stringBody);
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(multipart);
			// Stored before execute so ApiTask.cancelRequest can abort the request while it is in
			// flight.
			task.request = httpPost;
			HttpResponse response = this.httpClient.execute(httpPost);
			result.statusCode = response.getStatusLine().getStatusCode();
			if (result.isSuccessStatus())
			{
				AppLog.info("status: " + result.statusCode);
			}
			else
			{
				AppLog.error("status: " + result.statusCode);
			}
			HttpEntity entity = response.getEntity();
			String body = EntityUtils.toString(entity);
			
			multipart.consumeContent();
			AppLog.info("resp body: " + body);
			try
			{
				// A body that is not JSON becomes an empty object, so body is never null once a
				// response has arrived.
				result.body = new JSONObject(body);
			}
			catch (JSONException e)
			{
				result.body = new JSONObject();
			}
		}
		catch (Throwable t)
		{
			AppLog.error(t.toString());
			result.setException(t);
		}
		return result;

	}

	/**
	 * Posts body as a UTF-8 entity and parses the reply the same way as postMultipart. It adds no
	 * token, so the auth methods build the body themselves.
	 */
	public ApiResponse postJson(ApiTask task, String url, String body)
	{
		AppLog.info("url: " + url);
		ApiResponse result = new ApiResponse();
		try
		{
			// bodies may carry the key, nonce or token, so only their sizes are logged
			AppLog.info("request body length: " + String.valueOf(body).length());
			StringEntity entity = new StringEntity(body, "UTF-8");
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(entity);
			task.request = httpPost;
			HttpResponse response = this.httpClient.execute(httpPost);
			result.statusCode = response.getStatusLine().getStatusCode();
			AppLog.info("status: " + result.statusCode);
			HttpEntity httpEntity = response.getEntity();
			String str = EntityUtils.toString(httpEntity);
			// Finishing the entity lets the connection manager reuse the connection.
			httpEntity.consumeContent();
			AppLog.info("resp body length: " + String.valueOf(str).length());
			try
			{
				result.body = new JSONObject(str);
			}
			catch (JSONException e)
			{
				result.body = new JSONObject();
			}
		}
		catch (Throwable t)
		{
			AppLog.error(t.toString());
			result.setException(t);
		}
		return result;
	}

	/**
	 * Stores the credentials with a null token, which keeps the current token unless mid changed.
	 * It then always runs a fresh handshake, which replaces the token on success.
	 */
	public ApiResponse configureAndAuthenticate(
		 ApiTask task,
		 String nonceUrl,
		 String authUrl,
		 long mid,
		 String secret,
		 JSONObject extraParams)
	{
		setCredentials(nonceUrl,
				authUrl,
				mid,
				secret,
				null,
				extraParams);
		return authenticate(task);
	}

	/**
	 * Fetches url into a temporary file next to path, using GET without data and a POST of the
	 * JSON otherwise, and renames the file to path once the stream ends. With resumable the temp
	 * name is fixed, so a later call appends to what an earlier one left. Without it the name is
	 * random and the file is removed at the end.
	 */
	public ApiResponse download(
		 ApiTask task,
		 String url,
		 String path,
		 JSONObject data,
		 boolean resumable,
		 boolean verifyServer,
		 ProgressListener progressListener)
	{
		ApiResponse result = new ApiResponse();

		File tempFile;
		HttpRequestBase httpRequest;

		if (resumable)
		{
			tempFile = new File(path + ".tmp.resumable");
		}
		else
		{
			// Math.random() * 1000 cast to int gives 0 to 999, e.g. 0.4567 becomes 456 and the
			// name path.tmp.456; any leftover file of that name is deleted first.
			tempFile = new File(path + ".tmp."
					+ ((int) (Math.random() * 1000.0D)));
			tempFile.delete();
		}

		File tempDir = tempFile.getParentFile();
		// Missing parent directories are created so the FileOutputStream below can open the file.
		if ((tempDir != null) && (!tempDir.exists()))
		{
			tempDir.mkdirs();
		}
		FileOutputStream fileOut = null;
		InputStream contentStream = null;
		try
		{
			if (data == null)
			{
				httpRequest = new HttpGet(url);
			}
			else
			{
				String str = data.toString();
				AppLog.info("request body: " + str);
				StringEntity postBody = new StringEntity(str, "UTF-8");
				HttpPost httpPost = new HttpPost(url);
				httpPost.setEntity(postBody);
				httpRequest = httpPost;
			}

			if (resumable)
			{
				// Asks only for the bytes not yet on disk, e.g. a 1000-byte temp file sends Range:
				// bytes=1000-.
				long existingLength = tempFile.length();
				if (existingLength > 0L)
				{
					AppLog.debug("Range: bytes=" + existingLength + "-");
					httpRequest.setHeader("Range", "bytes=" + existingLength + "-");
				}
			}
			boolean success;
			int totalBytes, downBytes;
			task.request = httpRequest;

			HttpResponse response = this.httpClient.execute(httpRequest);
			result.statusCode = response.getStatusLine().getStatusCode();

			success = result.isSuccessStatus();

			// With verifyServer, a 2xx reply that lacks the sdserververify header counts as a
			// failure with status 0 and a fixed message. Its body is then drained in the else
			// branch.
			if (success
					&& verifyServer
					&& (response.getFirstHeader("sdserververify") == null))
			{
				AppLog.warn("verify server failed");
				success = false;
				result.statusCode = 0;
				result.setErrorMessage("响应头校验失败");
			}

			if (success)
			{
				// A partial file plus a reply without Content-Range means the server sent the
				// whole file, so the partial data is discarded and writing starts from zero.
				if ((tempFile.length() > 0L)
						&& (response.getFirstHeader("Content-Range") == null))
				{
					AppLog.error("server not support resumable download");
					tempFile.delete();
				}

				// Progress counts what is already on disk, e.g. 1000 bytes kept plus a 4000-byte
				// content length gives a total of 5000 with 1000 downloaded.
				downBytes = (int) tempFile.length();
				totalBytes = (int) (downBytes + response.getEntity().getContentLength());
				AppLog.debug("totalBytes: " + totalBytes + ", downloadBytes: "
						+ downBytes);
				if (progressListener != null)
				{
					progressListener.onProgress(totalBytes, downBytes);
				}

				contentStream = response.getEntity()
						.getContent();

				// Appends only in resumable mode; otherwise the temp file is overwritten.
				fileOut = new FileOutputStream(tempFile,
						resumable);
				byte[] bytes = new byte[16384];
				long lastMillis = System.currentTimeMillis();
				while (true)
				{
					int receivedLength = contentStream.read(bytes);
					// At end of stream, both streams are closed before the file is checked and
					// renamed. An empty file yields status 404, and a failed rename yields status
					// 0 with a fixed message. The file already at path is deleted first so the
					// rename can take its place.
					if (-1 == receivedLength)
					{
						contentStream.close();
						fileOut.close();
						if (0L == tempFile.length())
						{
							AppLog.error("server tell download succ, but file is empty, path: "
									+ path);
							result.statusCode = 404;
						}
						else
						{
							File destFile = new File(path);
							destFile.delete();
							if (!tempFile.renameTo(destFile))
							{
								AppLog.error("renameTo: " + path + " failed");
								result.statusCode = 0;
								result.setErrorMessage("重命名文件失败");
							}
						}
						break;
					}
					fileOut.write(bytes, 0, receivedLength);
					// Progress is reported at most once per 500 ms; a chunk arriving 300 ms after
					// the last report only adds to downBytes.
					if (progressListener != null)
					{
						downBytes = downBytes + receivedLength;
						long curMillis = System.currentTimeMillis();
						if (curMillis > 500L + lastMillis)
						{
							progressListener.onProgress(totalBytes, downBytes);
							lastMillis = curMillis;
						}
					}
				}
			}
			else
			{
				// Draining the unused body lets the connection be reused.
				response.getEntity().consumeContent();
			}

		}
		catch (Throwable t)
		{
			AppLog.error(t.toString());
			result.setException(t);
		}
		finally
		{
			// Closes the streams again on the paths where an exception skipped the close at end of
			// stream; close errors are ignored.
			if (contentStream != null)
			{
				try
				{
					contentStream.close();
				}
				catch (IOException e)
				{
				}
			}
			if (fileOut != null)
			{
				try
				{
					fileOut.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		// A non-resumable temp file never outlives the call, while a resumable one stays for the
		// next attempt after a failure.
		if (!resumable)
			tempFile.delete();
		return result;
	}

	public ApiResponse postWithParams(ApiTask task, String url, JSONObject data)
	{
		// Sends data as it is, with no token and no authentication.
		return postJson(task, url, data.toString());
	}

	/**
	 * With skipAuth it sends once with whatever token is held, even none. Otherwise it sends with
	 * the token if there is one and returns unless the status is 401. It then authenticates,
	 * returns that result on failure, and sends once more with the new token.
	 */
	public ApiResponse request(
		 ApiTask task,
		 String url,
		 boolean skipAuth,
		 Collection<FormFile> files,
		 JSONObject data)
	{
		ApiResponse result;
		if (skipAuth)
		{
			result = postMultipart(task, url, files, data, this.token);
			return result;
		}

		if (null != this.token)
		{
			result = postMultipart(task, url, files, data, this.token);
			if (401 != result.statusCode)
				return result;
		}
		result = authenticate(task);
		if (!result.isSuccessStatus())
		{
			return result;
		}

		result = postMultipart(task, url, files, data, this.token);

		return result;
	}

	/**
	 * The token is replaced only when mid changes, in which case even a null replaces it, or when
	 * a non-null token is given; e.g. the same mid with a null token keeps the old one.
	 * extraParams follows the same rule, and a mid change with null extraParams clears it. It is
	 * stored as a copy re-parsed from its text, so later edits by the caller do not reach it.
	 */
	public void setCredentials(
		 String nonceUrl,
		 String authUrl,
		 long mid,
		 String secret,
		 String token,
		 JSONObject extraParams)
	{
		boolean midChanged = this.mid != mid;
		this.mid = mid;
		this.secret = secret;
		this.nonceUrl = nonceUrl;
		this.authUrl = authUrl;
		if ((midChanged) || (token != null))
		{
			this.token = token;
		}
		if ((midChanged) || (extraParams != null))
		{
			try
			{
				this.extraParams = extraParams == null ? null
						: new JSONObject(extraParams.toString());
			}
			catch (JSONException e)
			{
			}
		}
	}

	/**
	 * Follows the same retry rule as request, but writes the token into the caller's data object
	 * and posts it as plain JSON through postJson. Without a token it authenticates first and
	 * returns the handshake result if that fails.
	 */
	public ApiResponse postWithToken(ApiTask task,
			String url,
			JSONObject data)
	{
		ApiResponse result;
		if (this.token != null)
		{
			try
			{
				data.put("token", this.token);
			}
			catch (JSONException e)
			{
			}
			result = postJson(task,
					url,
					data.toString());
			if (401 != result.statusCode)
				return result;
		}
		result = authenticate(task);
		if (result.isSuccessStatus())
		{
			try
			{
				data.put("token", this.token);
			}
			catch (JSONException e)
			{
			}
			result = postJson(task,
					url,
					data.toString());
		}

		return result;
	}
}
