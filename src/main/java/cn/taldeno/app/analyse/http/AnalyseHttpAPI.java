/*
 * Sends HTTP POST requests through one Apache HttpClient that the constructor builds with a
 * thread-safe connection pool, shared timeouts and a custom retry policy. Form parameters are
 * URL-encoded with the class charset and passed to the entity-based post, which copies the header
 * map onto the request and lets the response handler read the body into a string. The other two
 * post methods instead return the raw response entity or its content stream, and the stream is
 * wrapped for GZIP decompression when Content-Encoding mentions gzip. The protected settings are
 * read only while the constructor builds the client, so changing them later does not affect the
 * existing client.
 */
package cn.taldeno.app.analyse.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class AnalyseHttpAPI {

    public static final int CHANNLE_TYPE_STANDER = 0x1;


    public static final int CHANNLE_TYPE_COMMONS = 0x2;

    // 连接超时
    protected int         TIMEOUT      = 30 * 1000;

    /**
     * Charset used to encode form posts, and the fallback for decoding a response whose
     * Content-Type names no charset.
     */
    protected String      CHARENCODE   = "UTF-8";

    protected boolean     USEGZIP      = true;

    /**
     * Default ports for the registered http and https schemes, used when a URL gives no port.
     */
    protected int         HTTP_PORT    = 80;

    protected int         HTTPS_PORT   = 443;

    /**
     * 8 * 1024 = 8192 bytes of socket buffer.
     */
    protected int         BUFFER_SIZE  = 8 * 1024;

    /**
     * Shared by every post method; the thread-safe pool lets several threads use it at once.
     */
    private final DefaultHttpClient client;

    /**
     * With executionCount counting the attempts made so far, a failure on the first or second
     * attempt can be retried and the third stops retries, so a request gets at most three
     * attempts.
     */
    private HttpRequestRetryHandler requestRetryHandler = new HttpRequestRetryHandler() {

                                                            @Override
                                                            public boolean retryRequest(IOException exception,
                                                                                        int executionCount,
                                                                                        HttpContext context) {

                                                                // 设置重连次数
                                                                if (executionCount >= 3) {
                                                                    return false;
                                                                }

                                                                // Tested before the entity check, so a request that
                                                                // got no response is retried even when it carries a
                                                                // body.
                                                                if (exception instanceof NoHttpResponseException) {
                                                                    // 无服务连接实例
                                                                    return true;
                                                                }

                                                                // HttpPost encloses an entity, so posts sent by this
                                                                // class are retried only in the no-response case
                                                                // above; a body that was partly sent is not resent.
                                                                if (exception instanceof SSLHandshakeException
                                                                    || (context.getAttribute(ExecutionContext.HTTP_REQUEST) instanceof HttpEntityEnclosingRequest)) {
                                                                    // 包含实体，HandShake超时不在进重连
                                                                    return false;
                                                                }

                                                                // Any other IOException, on a request without an
                                                                // entity, is retried.
                                                                return true;
                                                            }
                                                        };

    /**
     * Reads the whole body into a String, or returns null when the response has no entity; execute
     * with a handler consumes the entity, which returns the connection to the pool.
     */
    private ResponseHandler<String>      responseHandler = new ResponseHandler<String>() {

                                                             @Override
                                                             public String handleResponse(HttpResponse response) throws ClientProtocolException,
                                                                                                                IOException {
                                                                 String jsonStr = null;
                                                                 HttpEntity evt = response.getEntity();
                                                                 if (evt != null) {
                                                                     evt.getContentEncoding();
                                                                     // For example, "application/json; charset=GBK"
                                                                     // decodes as GBK, while "application/json" with no
                                                                     // charset falls back to CHARENCODE.
                                                                     String charSet = EntityUtils.getContentCharSet(evt) != null ? EntityUtils.getContentCharSet(evt)
                                                                                                                                : CHARENCODE;

                                                                     jsonStr = new String(EntityUtils.toByteArray(evt),
                                                                                          charSet);
                                                                 }
                                                                 return jsonStr;
                                                             }
                                                         };

    private final HttpParams createHttpParams() {
        // 初始化公用的HttpParams
        HttpParams local = new BasicHttpParams();
        // 禁用检查是否陈旧的链接
        HttpConnectionParams.setStaleCheckingEnabled(local, false);
        // 设置连接超时和 Socket 超时
        HttpConnectionParams.setConnectionTimeout(local, TIMEOUT);
        HttpConnectionParams.setSoTimeout(local, TIMEOUT);
        // 设置 Socket 缓冲区大小
        HttpConnectionParams.setSocketBufferSize(local, BUFFER_SIZE);

        return local;
    }

    /**
     * Each call builds a separate client with its own pool; the constructor keeps one, and the
     * post methods use only that one.
     */
    public DefaultHttpClient createHttpClient() {
        SchemeRegistry sReg = new SchemeRegistry();
        sReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), HTTP_PORT));
        sReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), HTTPS_PORT));
        HttpParams httpParams = createHttpParams();
        // The pool is built with the same params as the client, so its connections get the same
        // timeouts and buffer size.
        ClientConnectionManager manager = new ThreadSafeClientConnManager(httpParams, sReg);
        return new DefaultHttpClient(manager, httpParams);
    }

    public AnalyseHttpAPI() {

        // 创建HttpClient
        client = createHttpClient();
        // Set after creation so it replaces the client's default retry policy.
        client.setHttpRequestRetryHandler(requestRetryHandler);

    }

    /**
     * Pairs built here can go into the list passed to the form post.
     */
    public BasicNameValuePair generateGetParameter(String param, String value) {
        return new BasicNameValuePair(param, value);
    }

    /**
     * GZIP解压
     */
    public InputStream getUngzippedStream(HttpEntity resEntity) throws IOException {
        // A null entity gives a null stream.
        InputStream stream = resEntity != null ? resEntity.getContent() : null;
        if (stream != null) {
            Header te = resEntity.getContentEncoding();
            if (null != te) {
                String encstr = te.getValue();
                // A substring match, so both "gzip" and "x-gzip" are decompressed.
                if (encstr != null && encstr.contains("gzip")) {
                    stream = new GZIPInputStream(stream);
                }
            }
        }
        return stream;
    }

    /**
     * POST方式提交表单参数
     * 
     * @param mHeader
     *            - 请求头
     */
    public String post(String url, List<NameValuePair> params, Map<String, String> mHeader)
                                                                                           throws ClientProtocolException,
                                                                                           IOException {
        // For example, a=1 and b="x y" encode as the body "a=1&b=x+y" with Content-Type
        // application/x-www-form-urlencoded; charset=UTF-8.
        HttpEntity httpEntity = new UrlEncodedFormEntity(params, CHARENCODE);
        return post(url, httpEntity, mHeader);
    }

    /**
     * POST方式提交数据
     */
    public String post(String url, HttpEntity httpEntity, Map<String, String> mHeader)
                                                                                          throws ClientProtocolException,
                                                                                          IOException {
        HttpPost httpPost = new HttpPost(url);

        // A null or empty map adds no headers; setHeader replaces any earlier header with the same
        // name.
        if (mHeader != null && mHeader.size() > 0) {
            Iterator<Entry<String, String>> entrys = mHeader.entrySet().iterator();
            Entry<String, String> entry;
            while (entrys.hasNext()) {
                entry = entrys.next();
                httpPost.setHeader(entry.getKey(), entry.getValue());// 添加请求头信息
            }
        }

        httpPost.setEntity(httpEntity);
        // Blocks until the body has been read, with retries decided by requestRetryHandler.
        String jsonStr = client.execute(httpPost, responseHandler);
        return jsonStr;
    }

    /**
     * 返回HttpEntity
     */
    public HttpEntity postWithHttpEntity(String url, HttpEntity httpEntity) throws ClientProtocolException, IOException {
        // The returned entity is not consumed here; the caller must read it fully or consume it,
        // or its pooled connection stays leased.
        HttpEntity responseEntity = null;

        HttpPost httpPost = new HttpPost(url);

        httpPost.setEntity(httpEntity);

        // No headers are added on this path, unlike the map-based post.
        HttpResponse httpResponse = client.execute(httpPost);

        responseEntity = httpResponse.getEntity();

        return responseEntity;
    }

    /**
     * The caller owns the returned stream and must close it to release the connection; it is null
     * when the response has no entity.
     */
    public InputStream postWithStream(String url, HttpEntity httpEntity) throws ClientProtocolException, IOException {
        HttpEntity response = postWithHttpEntity(url, httpEntity);
        return getUngzippedStream(response);
    }
}
