/*
 * Static HTTP helpers that all share one lazily built Apache HttpClient. getHttpClient builds the
 * user-agent string and the client on first use under the class lock. Every request method goes
 * through it. executeHttpGetRequest reads the whole body into a String, and the JSON variants
 * parse that String. The SOAP method posts XML and returns a Reader, which buffers the whole body
 * in debug builds and otherwise streams from the entity. buildFullUri assembles query strings, and
 * logBigString splits long text into chunks for logging.
 */
package com.weldaza.fma.util;

import android.os.Build;
import android.util.Log;

import com.weldaza.fma.Application;
import com.weldaza.fma.constants.LogConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ucd")
public class HttpUtil {
	private static final String TAG = HttpUtil.class.getSimpleName();

	/**
	 * Chunk size used by logBigString when splitting long text.
	 */
	private static final int MAX_LENGTH = 4000;

	public static final int HTTP_OK = 200;

	private static final int CONNECTION_TIMEOUT = 20 * 1000;
	private static final int SO_TIMEOUT = 20 * 1000;
	private static final int SOCKET_BUFFER_SIZE = 8192;

	public static final String UTF_8 = "UTF-8";

	/**
	 * This flag is not final. Together with LogConstants.DEBUG it makes executeHttpSoapRequest
	 * buffer and log the whole response instead of streaming it.
	 */
	private static boolean ENABLE_SOAP_RESPONSE_DEBUG = true;

	/**
	 * The field is public, so other code can replace it or set it to null. When it is null, the
	 * next getHttpClient call builds a new client.
	 */
	public static HttpClient httpClient = null;

	/**
	 * Built once, when the first client is created, unless something assigned it earlier.
	 */
	public static String USER_AGENT;

    public static final String LINE_SEPARATOR = System
            .getProperty("line.separator");

	/**
	 * The method is static synchronized, so concurrent first calls lock on the class and only one
	 * client gets built.
	 */
	protected static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
            if (USER_AGENT == null) {
                // Takes the third dot-separated segment, so com.weldaza.fma gives "fma".
                // A name with fewer than three segments throws ArrayIndexOutOfBoundsException.
                String appName = Application.PACKAGE_NAME.split("\\.")[2];
                String appVersion = Application.APP_VERSION;
                String androidVersion = Build.VERSION.RELEASE;
                String userLang = Application.LOCALE;
                String deviceModel = getDeviceName();
                // With example values this gives "fma/2.0 (Linux; Android 4.4; en_US; Maker X1)
                // Mobile FMA".
                String USER_AGENT_TEMPLATE = "%s/%s (Linux; Android %s; %s; %s) Mobile FMA";
                USER_AGENT = String.format(USER_AGENT_TEMPLATE, appName,
                        appVersion, androidVersion, userLang, deviceModel);
            }
			httpClient = createHttpClient(USER_AGENT);

			if (LogConstants.DEBUG) {
                Log.d(TAG, "httpClient.getParams()=" + toString(httpClient.getParams()));
            }

			if (LogConstants.DEBUG) {
                Log.d(TAG,
						"httpClient.getConnectionManager()=" + httpClient.getConnectionManager());
            }
		}

		return httpClient;
	}

	/**
	 * startsWith is case-sensitive. With MANUFACTURER "abc" and MODEL "abc 5", the result is
	 * capitalize("abc 5"). With MODEL "Z9", it is capitalize("abc") + " Z9".
	 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return StringUtil.capitalize(model);
		} else {
			return StringUtil.capitalize(manufacturer) + " " + model;
		}
	}

	protected static int getResponseCode(HttpResponse httpResponse) {
		return httpResponse.getStatusLine().getStatusCode();
	}

	/**
	 * Throws JSONException when the body is not a JSON object, for example when it is an array.
	 */
	public static JSONObject executeHttpGetJSONObjectRequest(String uri)
			throws IllegalStateException, IOException, JSONException {
		String response = executeHttpGetRequest(uri);

		if (LogConstants.DEBUG) {
            Log.d(TAG, "request completed for uri: " + uri);
        }

		if (LogConstants.DEBUG) {
            Log.d(TAG, "response: " + response);
        }

		return new JSONObject(response);
	}

	public static Object executeHttpGetJSONRequest(String uri)
			throws IllegalStateException, IOException, JSONException {
		String response = executeHttpGetRequest(uri);

		Object json;
		// The choice rests only on the first character. A body with leading whitespace before "["
		// goes to the JSONObject branch.
		if (response.startsWith("[")) {
			json = new JSONArray(response);
			if (LogConstants.DEBUG) {
                Log.d(TAG, "Debug: JSON Response= " + json);
            }
		} else {
			json = new JSONObject(response);
			if (LogConstants.DEBUG) {
                Log.d(TAG, "Debug: JSON Response= " + json);
            }
		}

		return json;
	}

	/**
	 * The status code is checked only when there is no entity. Any response with a body, such as
	 * an error page, is returned as text.
	 */
	public static String executeHttpGetRequest(String uri)
			throws IllegalStateException, IOException {
		final HttpClient httpclient = getHttpClient();
		final HttpGet httpget = new HttpGet(uri);

		HttpResponse httpResponse = httpclient.execute(httpget);
		HttpEntity entity = httpResponse.getEntity();
		if (entity == null) {
			final int responseCode = getResponseCode(httpResponse);
			throw new IOException(
                    "Unexpected HTTP server response (response code=" +
                    responseCode + ")");
		}

		String response;
		BufferedReader br = null;
		try {
			try {
				// No charset is given, so the platform default charset decodes the body.
				br = new BufferedReader(new InputStreamReader(entity.getContent()));
                StringBuilder sb = new StringBuilder();
                String line;
			    // readLine drops the line terminators, and each line gets LINE_SEPARATOR added
			    // back. The result therefore ends with a separator, and an empty body gives "".
			    while ((line = br.readLine()) != null) {
			        sb.append(line);
			        sb.append(LINE_SEPARATOR);
			    }

			    response = sb.toString();
			} catch (RuntimeException ex) {
				// In case of an unexpected exception,
				// httpget will be aborted
				httpget.abort();
				// The request is aborted before rethrowing so its connection is not left in use.
				// The finally block still closes the reader.
				throw ex;
			}
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException ex) {
					Log.w(TAG, "Exception closing BufferedReader", ex);
				}
			}
		}

		return response;
	}

	/**
	 * In the streaming branch the connection stays bound to the returned Reader, so the caller
	 * must read and close it.
	 */
	public static Reader executeHttpSoapRequest(String uri, String soapAction,
			String soapRequestMessage) throws Exception {
		if (LogConstants.DEBUG) {
            Log.d(TAG, "SOAP request uri = " + uri);
        }

		if (LogConstants.DEBUG) {
            Log.d(TAG, "SOAP request action = " + soapAction);
        }

		if (LogConstants.DEBUG) {
            Log.d(TAG, "SOAP request message = " + soapRequestMessage);
        }

		final HttpClient httpclient = getHttpClient();
		final HttpPost httpPost = new HttpPost(uri);

		// Prepare the SOAP message to be posted
		StringEntity stringEntity = new StringEntity(soapRequestMessage, UTF_8);
		stringEntity.setContentType("text/xml");
		httpPost.setEntity(stringEntity);
		httpPost.setHeader("Content-Type", "text/xml; charset=utf-8");
		httpPost.setHeader("SOAPAction", soapAction);

		HttpResponse httpResponse = httpclient.execute(httpPost);
		HttpEntity entity = httpResponse.getEntity();
		if (entity == null) {
			final int responseCode = getResponseCode(httpResponse);
			throw new IOException(
                    "Unexpected HTTP server response (response code=" +
                    responseCode + ")");
		}

		try {
			Reader responseReader;

			// The debug branch reads the whole entity into memory, which consumes the stream, then
			// serves it from a StringReader. The other branch wraps the live stream decoded as
			// UTF-8.
			if (LogConstants.DEBUG && ENABLE_SOAP_RESPONSE_DEBUG) {
				// For debug purpose only
				String response = EntityUtils.toString(entity, UTF_8);
				responseReader = new StringReader(response);
				if (LogConstants.DEBUG) {
                    Log.d(TAG, "SOAP response (" + (response != null ? response.length() : 0)
							+ ") = ");
                }
				logBigString(response);
			} else {
				responseReader = new BufferedReader(new InputStreamReader(
                        entity.getContent(), UTF_8));
			}

			return responseReader;
		} catch (RuntimeException ex) {
			// In case of an unexpected exception,
			// httpPost will be aborted
			httpPost.abort();
			throw ex;
		}
	}

	/**
	 * Utility method to build URI string based on API method and query params
	 * <p>
	 * 
	 * @param params
	 *            query params
	 * @return the built URI string
	 */
	public static String buildFullUri(String baseUri, String relativeApiMethodUri,
			List<NameValuePair> params) {
		// baseUri and relativeApiMethodUri are joined with no separator. Names are appended raw,
		// and only values are URL-encoded as UTF-8. For example, base "B", relative "/m" and
		// params (q,"a b"),(n,"1") give "B/m?q=a+b&n=1". With null or empty params, only "B/m" is
		// returned.
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(baseUri);
		stringBuilder.append(relativeApiMethodUri);

		if ((params != null) && (params.size() > 0)) {
			boolean isFirstOne = true;
			for (NameValuePair nameValuePair : params) {
				if (isFirstOne) {
					isFirstOne = false;
					stringBuilder.append('?');
				} else {
					stringBuilder.append('&');
				}

				stringBuilder.append(nameValuePair.getName());
				stringBuilder.append('=');
				try {
					stringBuilder.append(URLEncoder.encode(
                            nameValuePair.getValue(), UTF_8));
				} catch (UnsupportedEncodingException ex) {
					new RuntimeException("Unexpected exception", ex);
				}
			}
		}

		return stringBuilder.toString();
	}

	/**
	 * Used only for debug logging of the client settings. A null params object gives "".
	 */
	private static String toString(HttpParams httpParams) {
		StringBuilder stringBuilder = new StringBuilder();
		if (httpParams != null) {
			stringBuilder.append("connectionTimeout=");
			stringBuilder.append(HttpConnectionParams
					.getConnectionTimeout(httpParams));

			stringBuilder.append("-");

			stringBuilder.append("soTimeout=");
			stringBuilder.append(HttpConnectionParams.getSoTimeout(httpParams));

			stringBuilder.append("userAgent=");
			stringBuilder.append(httpParams.getParameter("http.useragent"));
		}

		return stringBuilder.toString();
	}

	/**
	 * Stale checking is off, so pooled connections are reused without a check first. Redirects are
	 * off, so a 3xx response reaches the caller as-is. Both timeouts are 20,000 ms.
	 */
	private static HttpClient createHttpClient(String userAgent) {
		HttpParams params = new BasicHttpParams();

		// Turn off stale checking.
		HttpConnectionParams.setStaleCheckingEnabled(params, false);

		// Connection and socket timeout of 20 seconds.
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
		HttpConnectionParams.setSocketBufferSize(params, SOCKET_BUFFER_SIZE);

		// Don't handle redirects
		HttpClientParams.setRedirecting(params, false);

		// Set the specified user agent and register standard protocols.
		HttpProtocolParams.setUserAgent(params, userAgent);
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

		// The thread-safe manager lets the single shared client serve requests from several
		// threads at once.
		final ClientConnectionManager manager = new ThreadSafeClientConnManager(params,
                schemeRegistry);

		return new DefaultHttpClient(manager, params);
	}

	/**
	 * Logs text in 4000-character pieces. A 9000-character string gives chunks of 4000, 4000 and
	 * 1000, while exactly 4000 characters gives a single call.
	 */
	public static void logBigString(String text) {
		String string = text;

		while (string != null && string.length() > MAX_LENGTH) {
			String substring = string.substring(0, MAX_LENGTH);
			if (LogConstants.DEBUG) {
                Log.d(TAG, substring);
            }
			string = string.substring(MAX_LENGTH);
		}

		if (LogConstants.DEBUG) {
            Log.d(TAG, string);
        }
	}

}
