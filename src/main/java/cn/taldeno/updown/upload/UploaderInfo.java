/*
 * Holds the mutable state of one upload attempt: the HttpPost in use, the response text, the bytes
 * sent so far and in total, a status code drawn from the UPLOAD_STATUS constants, and an uploading
 * flag. It does no work itself; every field is reached through plain getters and setters.
 */
package cn.taldeno.updown.upload;

import org.apache.http.client.methods.HttpPost;

public class UploaderInfo {
    public static final int UPLOAD_STATUS_CANCEL = 3;
    public static final int UPLOAD_STATUS_COMPLETED = 0;
    public static final int UPLOAD_STATUS_ERROR = 1;
    public static final int UPLOAD_STATUS_INPROCESS = 2;
    private HttpPost httpPost;
    private String httpReponse;
    private long id = 0;
    private long maxSize = 0;
    private long nowSize = 0;
    /**
     * Until setStatus is called this holds Java's default 0, the value of UPLOAD_STATUS_COMPLETED.
     */
    private int status;
    /**
     * Starts true, so a fresh object reports itself as uploading before any setter runs.
     */
    private boolean isUploading = true;

    public HttpPost getHttpPost() {
        return httpPost;
    }

    public String getHttpReponse() {
        return httpReponse;
    }

    public long getId() {
        return id;
    }

    public long getMaxSize() {
        return maxSize;
    }

    public long getNowSize() {
        return nowSize;
    }

    public int getStatus() {
        return status;
    }

    public boolean isUploading() {
        return isUploading;
    }

    public void setUploading(boolean isUploading) {
        this.isUploading = isUploading;
    }

    public void setHttpPost(HttpPost httpPost) {
        this.httpPost = httpPost;
    }

    public void setHttpReponse(String httpReponse) {
        this.httpReponse = httpReponse;
    }


    public void setId(long id) {
        this.id = id;
    }

    public void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
    }

    public void setNowSize(long nowSize) {
        this.nowSize = nowSize;
    }


    public void setStatus(int status) {
        this.status = status;
    }

    public UploaderInfo() {
        super();
        // The id is the millisecond clock at construction, so two objects built within the same
        // millisecond get the same id.
        this.id = System.currentTimeMillis();

    }
}
