/*
 * Uploads one image file as a multipart form to an API path appended to a fixed base URL, and
 * forwards the response text and error code to an optional listener.
 */
package com.yn.oblerex.utils;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;
import com.yn.oblerex.net.UpLoadImageOkHttpRequest;

import java.io.File;

public class ImageUpload {
    private static final MediaType MEDIA_TYPE_IMAGE = MediaType.parse("image/*");
    UploadedListener uploadedListener;

    public void upload(File file,String request) {
        MultipartBuilder multipartBuilder = new MultipartBuilder();
        multipartBuilder.type(MultipartBuilder.FORM);
        // The file is sent under the field name pic[] with the fixed file name avatar.jpeg,
        // whatever the file's real name.
        multipartBuilder.addFormDataPart("pic[]", "avatar.jpeg", RequestBody.create(MEDIA_TYPE_IMAGE, file));
        // Add other fields if needed.
        RequestBody requestBody = multipartBuilder.build();
        UpLoadImageOkHttpRequest uploadImageOkHttpRequest = new UpLoadImageOkHttpRequest("http://api.vendor.example/Api/"+request) {
            @Override
            public void handleResult(String result, int errorCode) {
                // onUploadSuccess receives every result handed to handleResult, with errorCode
                // passed along for the listener to check; without a listener the result is
                // dropped.
                if (uploadedListener != null)
                    uploadedListener.onUploadSuccess(result,errorCode);
            }
        };
        uploadImageOkHttpRequest.execute(requestBody);
    }

    public void setUploadedListener(UploadedListener uploadedListener) {
        this.uploadedListener = uploadedListener;
    }

    public interface UploadedListener {
        void onUploadSuccess(String result,int errorCode);
    }
}
