/*
 * Plain holder that pairs a face's text with its path; both fields start null when the no-argument
 * constructor is used and can be set later through the setters.
 */
package com.lanvano.assistant.ui.im.model;

import cn.taldeno.core.bean.BaseBean;

public class FaceDto extends BaseBean {

    private String faceText;
    private String facePath;

    public String getFaceText() {
        return faceText;
    }

    public void setFaceText(String faceText) {
        this.faceText = faceText;
    }

    public String getFacePath() {
        return facePath;
    }

    public void setFacePath(String facePath) {
        this.facePath = facePath;
    }

    public FaceDto(String faceText, String facePath) {
        super();
        this.faceText = faceText;
        this.facePath = facePath;
    }

    public FaceDto() {
        super();
    }
}
