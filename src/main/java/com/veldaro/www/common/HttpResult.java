/*
 * Mutable result object with a status code held as text, a success flag, a reason, and image data
 * as either a file path or Base64 text. The tests read these back as JSON fields named after the
 * getters: status, success, reason, imagePath and imageBase64String.
 */
package com.veldaro.www.common;

public class HttpResult {
    private String status;
    /**
     * A new result reads as not successful until the flag is set to true.
     */
    private boolean success;
    private String reason;
    private String imagePath;
    private String imageBase64String;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImageBase64String() {
        return imageBase64String;
    }

    public void setImageBase64String(String imageBase64String) {
        this.imageBase64String = imageBase64String;
    }
}
