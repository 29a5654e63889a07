/*
 * Gson model of the upload answer, kept apart from CommonData with its own code and message. data
 * wraps the images array in the nested Images class, so callers read getData().getImages().
 */
package com.yn.oblerex.data.bean;

/**
 * Answer of User/uploadImage: {code, message, data: {images: [relative path]}}.
 */
public class UploadImageResponse {
    private int code;
    private String message;
    private Images data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Images getData() {
        return data;
    }

    public static class Images {
        private String[] images;

        public String[] getImages() {
            return images;
        }
    }
}
