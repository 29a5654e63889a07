/*
 * Uploads one image file as a multipart form to a server endpoint and relays the reply to a
 * listener. upload builds a body with a single "pic[]" part labelled avatar.jpeg. It sends the
 * body through UpLoadImageOkHttpRequest at Constants.API_URL plus the request path, and
 * handleResult forwards the result string and error code.
 */
package mobi.oblerex.android.utils;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;

import java.io.File;

import mobi.oblerex.android.core.Constants;
import mobi.oblerex.android.core.UpLoadImageOkHttpRequest;

public class ImageUpload {
	private static final MediaType MEDIA_TYPE_IMAGE = MediaType
			.parse("image/*");

	UploadedListener uploadedListener;

	public void upload(File file, String request) {
		// 上传图片给服务器
		MultipartBuilder multipartBuilder = new MultipartBuilder();
		multipartBuilder.type(MultipartBuilder.FORM);
		multipartBuilder.addFormDataPart("pic[]", "avatar.jpeg",
				RequestBody.create(MEDIA_TYPE_IMAGE, file));

		RequestBody requestBody = multipartBuilder.build();
		new UpLoadImageOkHttpRequest(Constants.API_URL+request) {
			@Override
			public void handleResult(String result, int errorCode) {
				// Runs for every handleResult call, whatever errorCode holds, so the listener must
				// check the code itself.
				if (uploadedListener != null) {
					uploadedListener.onUploadSuccess(result, errorCode);
				}
			}
		}.execute(requestBody);
	}

	public void setUploadedListener(UploadedListener uploadedListener) {
		this.uploadedListener = uploadedListener;
	}

	public static interface UploadedListener {
		public void onUploadSuccess(String result, int errorCode);
	}
}
