/*
 * Plain holder for an image identifier string named imageSid and its text, both null until their
 * setters run.
 */
package com.nortavia.ouhe.model;

public class SceneModel extends BaseModel {
    private String imageSid;
    private String imageText;

    public String getImageSid() {
        return imageSid;
    }

    public void setImageSid(String imageSid) {
        this.imageSid = imageSid;
    }

    public String getImageText() {
        return imageText;
    }

    public void setImageText(String imageText) {
        this.imageText = imageText;
    }
}
