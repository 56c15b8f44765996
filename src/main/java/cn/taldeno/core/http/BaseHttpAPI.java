package cn.taldeno.core.http;

import cn.taldeno.core.constant.CorePreferences;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * [用于网络请求的一个基类，方便子类进行API类编写] <br/>
 */
public abstract class BaseHttpAPI {
    public static final int CHANNLE_TYPE_STANDER =1;

    public static final int CHANNLE_TYPE_COMMONS =2;

    /**
     * This and the next four defaults are overwritten in the constructor by the subclass setters,
     * so they matter only to code that runs before that point.
     */
    protected int TIMEOUT = 30 * 1000;          //default is 30 seconds

    protected String CHARENCODE = "UTF-8";     //default encode

    protected boolean USEGZIP = true;           //default use GZIP decompress the return entity

    protected int HTTP_PORT = 80;               //default http port is 80

    protected int HTTPS_PORT = 443;             //default https port id 443

    protected int BUFFER_SIZE = 1024 * 8;

    private final DefaultHttpClient client;

    public BaseHttpAPI() {
        // Each subclass setter runs here, inside the base constructor and before any subclass
        // field initializer, so an override that reads a subclass instance field sees its default
        // value. These assignments must stay ahead of createDefHttpClient(), which reads TIMEOUT,
        // HTTP_PORT and HTTPS_PORT when it builds the pool.
        this.TIMEOUT = setConnectTimeOut();
        this.CHARENCODE = setCharEncode();
        this.USEGZIP = setUSEGIZP();
        this.HTTP_PORT = setHttpPort();
        this.HTTPS_PORT = setHttpsPort();
        client = createDefHttpClient();
    }

    /**
     * 设置网络请求的连接时间
     * @return
     */
    public abstract int setConnectTimeOut();

    /**
     * 设置网络请求的编码方式
     * @return
     */
    public abstract String setCharEncode();

    /**
     * @description 是否启用解压功能
     * @return
     */
    public abstract boolean setUSEGIZP();

    /**
     * @description 设置http端口，默认为80
     * @return
     */
    public abstract int setHttpPort();

    /**
     * @description 设置https端口，默认为443
     * @return
     */
    public abstract int setHttpsPort();

    private Map<String,Object> convertToParamMap(List<NameValuePair> pairs) {
        Map<String,Object> result = new HashMap<String,Object>();
        for(NameValuePair pair:pairs) {
            result.put(pair.getName(), pair.getValue());
        }
        return result;
    }

    private final HttpParams createHttpParams() {
        final HttpParams params = new BasicHttpParams();

        // Turn off stale checking.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);

        // Set the timeout in milliseconds until a connection is established.
        // The default value is zero, that means the timeout is not used.
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(params, TIMEOUT);

        // 1024 * 8 gives a socket buffer of 8192 bytes.
        HttpConnectionParams.setSocketBufferSize(params, BUFFER_SIZE);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        // The protocol content charset is fixed at UTF-8 here and does not follow CHARENCODE.
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        return params;
    }

    /**
     * Only the connection timeout takes the argument; the socket read timeout still comes from
     * TIMEOUT. For example, timeout 5000 with TIMEOUT 30000 allows 5 seconds to connect and up to
     * 30 seconds between reads.
     */
    private final HttpParams createHttpParams(int timeout) {
        final HttpParams params = new BasicHttpParams();

        // Turn off stale checking.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);

        // Set the timeout in milliseconds until a connection is established.
        // The default value is zero, that means the timeout is not used.
        HttpConnectionParams.setConnectionTimeout(params, timeout);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(params, TIMEOUT);

        HttpConnectionParams.setSocketBufferSize(params, BUFFER_SIZE);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        return params;
    }

    /**
     * 创建带参数的请求url字符串
     * @param url
     * @param parameters
     * @return
     */
    private String genrateGetUrl(String url, List<NameValuePair> parameters) {
        String result = url;
        // A null or empty list leaves the url unchanged. Otherwise the pairs are form-encoded in
        // CHARENCODE; for example, [a=1, b="x y"] in UTF-8 appends "?a=1&b=x+y".
        if(parameters != null && parameters.size() > 0) {
            result += ("?" + URLEncodedUtils.format(parameters, CHARENCODE)	);
        }
        return result;
    }

    public DefaultHttpClient createDefClient() {
        final SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(),HTTP_PORT));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(),HTTPS_PORT));
        HttpParams params = createHttpParams();
        // The thread-safe manager lets one client be shared by concurrent callers. Ports come from
        // HTTP_PORT and HTTPS_PORT, so both must already be set.
        return new DefaultHttpClient(new ThreadSafeClientConnManager(
                params, registry), params);
    }

    public DefaultHttpClient createDefClient(HttpParams params) {
        final SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(),HTTP_PORT));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(),HTTPS_PORT));

        return new DefaultHttpClient(new ThreadSafeClientConnManager(
                params, registry), params);
    }

    public DefaultHttpClient createDefHttpClient() {
        DefaultHttpClient client;
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            // The verifier is set on the factory returned by getSocketFactory(). If anything here
            // throws, the client falls back to createDefClient(), which keeps that factory's
            // default verifier.
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            final SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(),HTTP_PORT));
            registry.register(new Scheme("https", sf,HTTPS_PORT));
            HttpParams params = createHttpParams();
            client = new DefaultHttpClient(new ThreadSafeClientConnManager(
                    params, registry), params);
        } catch (Exception e) {
            e.printStackTrace();
            client = this.createDefClient();
        }
        return client;
    }

    public DefaultHttpClient createHttpClientWithHttpParams(HttpParams params) {
        DefaultHttpClient client;
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            final SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(),HTTP_PORT));
            registry.register(new Scheme("https", sf,HTTPS_PORT));
            client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
        } catch (Exception e) {
            e.printStackTrace();
            // This fallback ignores the params passed in and builds its client from
            // createHttpParams(), so any custom timeout is replaced by TIMEOUT.
            client = this.createDefClient();
        }
        return client;
    }
    /**
     * 创建get请求的参数
     * @param name
     * @param value
     * @return
     */
    public BasicNameValuePair generateGetParameter(String name,String value) {
        return new BasicNameValuePair(name, value);
    }

    /**
     * 发送get请求
     * @param url
     * @param parameters
     * @return
     * @throws ParseException
     * @throws IOException
     */
    public String get(String url,List<NameValuePair> parameters) throws ParseException, IOException {
        url =	this.genrateGetUrl(url, parameters);
        CorePreferences.DEBUG("get:"+url);
        HttpGet httpget = new HttpGet(url);
        this.setDeaultRequestHeader(httpget);
        // The measured time covers the execute call and the debug log of the result.
        long start = System.currentTimeMillis();
        // The handler reads the whole body into a String, which frees the connection before this
        // returns.
        String result = client.execute(httpget,responseHandler);
        CorePreferences.DEBUG("result:"+result);
        long took = System.currentTimeMillis()-start;
        CorePreferences.DEBUG("request-response took time :"+took+"ms");
        return result;
    }

    /**
     * 发送get请求
     * @param url
     * @param parameters
     * @param timeout
     * @return
     * @throws ParseException
     * @throws IOException
     */
    public String get(String url,List<NameValuePair> parameters,int timeout) throws ParseException, IOException {
        url =	this.genrateGetUrl(url, parameters);
        CorePreferences.DEBUG("get:"+url);
        HttpGet httpget = new HttpGet(url);
        this.setDeaultRequestHeader(httpget);
        // Each call builds a separate client with its own connection pool; the shared client and
        // its settings are left untouched.
        HttpParams params = this.createHttpParams(timeout);
        DefaultHttpClient newClient = this.createHttpClientWithHttpParams(params);
        String result;
        try {
            result = newClient.execute(httpget,responseHandler);
        } finally {
            newClient.getConnectionManager().shutdown();
        }
        CorePreferences.DEBUG("result:"+result);
        return result;
    }

    private ResponseHandler<String> responseHandler = new ResponseHandler<String>() {

        public String handleResponse(HttpResponse response)
                throws ClientProtocolException, IOException {
            HttpEntity entity = response.getEntity();
            String result = null;
            if (entity != null) {
                Header contentEncoding = entity.getContentEncoding();
                if(contentEncoding !=null){
                    String value = contentEncoding.getValue();
                    if(value!=null){
                        // Decompression depends on the response header alone, not on USEGZIP, so a
                        // gzip body is still decoded if the server sends one unasked.
                        if (value.contains("gzip")) {
                            entity = new GzipDecompressingEntity(entity);
                        }
                    }
                }
                // The charset is taken from the Content-Type of the response, and CHARENCODE is
                // used only when the server names none. The body is decoded whatever the status
                // code, and a response with no entity returns null.
                String charset = EntityUtils.getContentCharSet(entity);
                if(charset == null){
                    charset = CHARENCODE;
                }
                result = new String(EntityUtils.toByteArray(entity),charset);
            }
            return result;
        }
    };

    /**
     * @param entity
     * @return
     * @throws IllegalStateException
     * @throws IOException
     * @description 该方法只能使用一次
     */
    public InputStream getUngzippedStream(HttpEntity entity)
            throws IOException {
        // A non-repeatable entity yields its content only once, so this method and the handler
        // must not both read the same entity. A null entity or stream gives a null stream.
        InputStream inputStream = entity != null ? entity.getContent() : null;
        if (inputStream == null) {
            return inputStream;
        }
        Header contentEncoding = entity.getContentEncoding();
        // With no Content-Encoding header, or one that does not mention gzip, the raw stream is
        // returned.
        if(contentEncoding !=null ){
            String value = contentEncoding.getValue();
            if(value != null){
                if (value.contains("gzip")) {
                    return new GZIPInputStream(inputStream);
                } else{
                    return inputStream;
                }
            }
        }
        return inputStream;
    }

    /**
     * @param url
     * @param parameters
     * @return
     * @throws ClientProtocolException
     * @throws IOException
     * @description
     * 		发送get请求，返回的是HttpEntity,可以把该方式获取到的HttpEntity保存下来，可以利用
     * 		commons-IO 的API中的IOUtils中的toBufferedInputStream()方法。
     */
    public HttpEntity getWithHttpEntity(String url,List<NameValuePair> parameters) throws ClientProtocolException, IOException {
        url =	this.genrateGetUrl(url, parameters);
        CorePreferences.DEBUG("get:"+url);
        HttpGet httpget = new HttpGet(url);
        this.setDeaultRequestHeader(httpget);
        // The response body is not consumed here, so the pooled connection stays leased until the
        // caller reads the entity to the end or closes its stream.
        HttpResponse response = client.execute(httpget);
        HttpEntity entity = response.getEntity();
        return entity;
    }

    /**
     * @param url
     * @param parameters
     * @param timeout
     * @return
     * @throws ClientProtocolException
     * @throws IOException
     * @description
     * 		发送get请求，返回的是HttpEntity,可以把该方式获取到的HttpEntity保存下来，可以利用
     * 		commons-IO 的API中的IOUtils中的toBufferedInputStream()方法。
     */
    public HttpEntity getWithHttpEntity(String url,List<NameValuePair> parameters,int timeout) throws ClientProtocolException, IOException {
        url =	this.genrateGetUrl(url, parameters);
        CorePreferences.DEBUG("get:"+url);
        HttpGet httpget = new HttpGet(url);
        this.setDeaultRequestHeader(httpget);
        // The timeout rides on the request to the shared client, whose pool takes the connection
        // back once the caller has read the entity; a client of its own would never be shut down.
        httpget.setParams(this.createHttpParams(timeout));
        HttpResponse response = client.execute(httpget);
        HttpEntity entity = response.getEntity();
        return entity;
    }

    /**
     * @param url
     * @param parameters
     * @return
     * @throws ClientProtocolException
     * @throws IOException
     * @description 发送get请求，该方法可以直接返回非压缩的响应实体
     */
    public InputStream getWithStream(String url,List<NameValuePair> parameters) throws ClientProtocolException, IOException {
        HttpEntity entity = this.getWithHttpEntity(url, parameters);
        // A null entity gives a null stream.
        return this.getUngzippedStream(entity);
    }

    /**
     * @param url
     * @param parameters
     * @param timeout
     * @return
     * @throws ClientProtocolException
     * @throws IOException
     * @description 发送get请求，该方法可以直接返回非压缩的响应实体
     */
    public InputStream getWithStream(String url,List<NameValuePair> parameters,int timeout) throws ClientProtocolException, IOException {
        HttpEntity entity = this.getWithHttpEntity(url, parameters,timeout);
        return this.getUngzippedStream(entity);
    }

    /**
     * @param url
     * @param parameters
     * @return
     * @throws ClientProtocolException
     * @throws IOException
     * @description 发送post请求的方式一：NameValuePair格式
     */
    public String post(String url,List<NameValuePair> parameters)  throws ClientProtocolException, IOException{
        // parameters must not be null. The form body is encoded in CHARENCODE; for example, [q="a
        // b"] becomes "q=a+b".
        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters,CHARENCODE);
        return this.post(url, entity);
    }

    /**
     * @param url
     * @param entity
     * @return
     * @throws ClientProtocolException
     * @throws IOException
     * @description 发送post请求的方式二：HttpEntity格式，比如json格式数据，xml格式数据等肯使用该方式
     */
    public String post(String url,HttpEntity entity)
            throws ClientProtocolException, IOException {
        CorePreferences.DEBUG("post:"+url);
        HttpPost httppost = new HttpPost(url);
        this.setDeaultRequestHeader(httppost);
        httppost.setEntity(entity);
        // The shared client is used, so the timeout is TIMEOUT; the overload that takes a timeout
        // builds its own client instead.
        String result = client.execute(httppost, responseHandler);
        CorePreferences.DEBUG(result);
        return result;
    }

    /**
     * @param url
     * @param entity
     * @param timeout
     * @return
     * @throws ClientProtocolException
     * @throws IOException
     * @description 发送post请求的方式二：HttpEntity格式，比如json格式数据，xml格式数据等肯使用该方式
     */
    public String post(String url,HttpEntity entity,int timeout)
            throws ClientProtocolException, IOException {
        CorePreferences.DEBUG("post:"+url);
        HttpPost httppost = new HttpPost(url);
        this.setDeaultRequestHeader(httppost);
        httppost.setEntity(entity);
        HttpParams params = this.createHttpParams(timeout);
        DefaultHttpClient client = this.createHttpClientWithHttpParams(params);
        String result;
        try {
            result = client.execute(httppost, responseHandler);
        } finally {
            client.getConnectionManager().shutdown();
        }
        CorePreferences.DEBUG(result);
        return result;
    }

    /**
     * @param url
     * @param entity
     * @return
     * @throws ClientProtocolException
     * @throws IOException
     * @description
     * 		发送post请求的方式二：HttpEntity格式，该方式可以直接获取响应实体，可以直接使用该HttpEntity
     */
    public HttpEntity postWithHttpEntity(String url,HttpEntity entity)	throws ClientProtocolException, IOException {
        CorePreferences.DEBUG(url);
        HttpPost httppost = new HttpPost(url);
        this.setDeaultRequestHeader(httppost);
        httppost.setEntity(entity);
        HttpResponse response = client.execute(httppost);
        return response.getEntity();
    }

    /**
     * @param url
     * @param entity
     * @return
     * @throws ClientProtocolException
     * @throws IOException
     * @description
     * 		发送post请求的方式二：HttpEntity格式，该方式可以直接获取响应实体，
     * 		该方法可以直接返回非压缩的响应实体
     */
    public InputStream postWithStream(String url,HttpEntity entity) throws ClientProtocolException, IOException {
        HttpEntity responseEntity = this.postWithHttpEntity(url, entity);
        return this.getUngzippedStream(responseEntity);
    }

    protected void setDeaultRequestHeader(AbstractHttpMessage httpam) {
        if (USEGZIP) {
            // This only asks for gzip. Whether the body comes back compressed is decided by the
            // server and shown in the response's Content-Encoding.
            httpam.addHeader("Accept-Encoding", "gzip");
        }
    }

    private HttpRequestRetryHandler requestRetryHandler = new HttpRequestRetryHandler() {
        public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
            // 设置恢复策略，在发生异常时候将自动重试3次
            if (executionCount >= 3) {
                // 如果超过最大重试次数,那么就不要继续了
                return false;
            }
            if (exception instanceof NoHttpResponseException) {
                return true;
            }
            if (exception instanceof SSLHandshakeException) {
                // SSL握手异常
                return false;
            }
            HttpRequest request = (HttpRequest) context.getAttribute("http.request");

            boolean idempotent = (!(request instanceof HttpEntityEnclosingRequest));
            // 如果请求被认为是幂等的，那么就重试
            if (idempotent) {
                return true;
            }

            return false;
        }

    };

}
