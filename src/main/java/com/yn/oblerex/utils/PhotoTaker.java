/*
 * Lets the user take a camera photo from an options dialog. The image can then go to the system
 * crop activity and to feather before its Uri is handed to an OnFinishListener. The host activity
 * must forward its onActivityResult calls here, because each stage starts with
 * startActivityForResult and the next stage is chosen by request code. A camera or pick result may
 * go to crop, and a crop result goes to feather or to the listener. photoUri is set by doTakePhoto
 * and read when the camera result returns, so both calls must reach the same instance.
 */
package com.yn.oblerex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.yn.oblerex.R;
import com.yn.oblerex.activity.base.OldBaseActivity;
import com.yn.oblerex.view.MyToast;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class PhotoTaker {
    /**
     * Camera shots are written here as timestamped JPEGs; the directory is made in the constructor
     * and again before each capture.
     */
    private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
    OldBaseActivity mActivity;
    Uri photoUri;
    File file;
    OnFinishListener finishListener;


    /**
     * needCrop and needFeather choose the path in onActivityResult: crop runs first, and feather,
     * when enabled, is applied to the crop output.
     */
    boolean needCrop = true;
    boolean needFeather = true;
    boolean needHighResolution = false;
    int highResolution = 0;
    /**
     * These become outputX and outputY of every crop intent; they stay 0 unless setNeedCrop
     * supplies a size.
     */
    int cropWidth = 0;
    int cropHeight = 0;
    int aspectX = 1;
    int aspectY = 1;
    String title = "选择图片";
    /**
     * Request codes tag each startActivityForResult so onActivityResult can tell which stage
     * returned; they must not clash with other codes the host activity uses.
     */
    private final int CAMERA_WITH_DATA = 3023;
    private final int PHOTO_PICKED_WITH_DATA = 3021;
    private final int REQUEST_CROP_ICON = 3022;
    private final int PIC_PROCESSED = 3026;
    
    /**
     * Fixed output Uri for every crop request, so each crop overwrites the same crop_tmp.jpg and a
     * listener that keeps the image must copy it before the next crop; it stays null when
     * createNewFile throws.
     */
    Uri selectedImageCropped;

    public PhotoTaker(OldBaseActivity activity) {
    	mActivity = activity;
        if (!PHOTO_DIR.exists()) {
            PHOTO_DIR.mkdir();
        }
        
        File oblerexDir = new File(Environment.getExternalStorageDirectory() + "/oblerex");
        if (!oblerexDir.exists()) {
        	oblerexDir.mkdir();
        }
        
        // createNewFile returns false without error when the file already exists, so an existing
        // crop file is reused.
        File cropTmp = new File(Environment.getExternalStorageDirectory() + "/oblerex/crop_tmp.jpg");
        try {
        	cropTmp.createNewFile();
        	selectedImageCropped = Uri.fromFile(cropTmp);
        } catch (IOException e) {
        	
        }
    }

    /**
     * w and h are stored even when toCrop is false, and they only take effect when a crop runs.
     */
    public void setNeedCrop(boolean toCrop, int w, int h) { needCrop = toCrop; cropWidth = w; cropHeight = h;}
    public void setNeedFeather(boolean _n) { needFeather = _n; }
    /**
     * Aspect ratio for the crop intent; the default 1:1 gives a square crop.
     */
    public void setCropXY(int x, int y) {aspectX = x; aspectY = y;}
    public void setNeedHighResolution(boolean n, int r) { needHighResolution = n; highResolution = r; }
    public void setOnFinishListener(OnFinishListener l) { finishListener = l; }
    public void setTitle(String t) { title = t; }
    
    /**
     * Shows a two-item dialog where index 0 starts the camera and index 1 the gallery pick; the
     * title is read when the dialog is built, so setTitle must come first.
     */
    public void doPickPhotoAction() {
    	AlertDialog.Builder builder = null;
    	
    	if (mActivity != null) {
	        final CharSequence[] items = {
	        		mActivity.getString(R.string.take_photo),
	                mActivity.getString(R.string.pick_photo)
	        };
	        builder = new AlertDialog.Builder(mActivity);
	        builder.setItems(items, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int item) {
	                switch (item) {
	                    case 0:
	                    	doTakePhoto();
	                    	break;
	                    case 1:
	                    	doPickPhotoFromGallery();
	                        break;
	                    default:
	                        break;
	                }
	            }
	        });
    	}
    	
    	builder.setTitle(title);
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void doTakePhoto() {
        try {
            PHOTO_DIR.mkdirs();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // setFlags(0) clears every flag on the intent.
            intent.setFlags(0);

            // The file and its Uri are kept in fields because the camera result comes back through
            // onActivityResult, which works from photoUri rather than from the result intent.
            file = new File(PHOTO_DIR, getPhotoFileName());

            photoUri = Uri.fromFile(file);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            
            if (mActivity != null) {
            	// Nothing is launched when no activity is attached.
            	mActivity.startActivityForResult(intent, CAMERA_WITH_DATA);
            }
        } catch (ActivityNotFoundException e) {
            // ActivityNotFoundException means no app handles ACTION_IMAGE_CAPTURE, so the user
            // gets a toast instead.
            e.printStackTrace();
            if (mActivity != null) {
            	MyToast.showToast(mActivity, "打开照相机出错!");
            }
        }
    }


    private String getPhotoFileName() {
        return String.valueOf(System.currentTimeMillis()) + ".jpg";
    }
    
    public void doPickPhotoFromGallery() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancel, is ignored and the listener is not
        // called.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PHOTO_PICKED_WITH_DATA:
                    // The pick result carries a list of file paths under select_result; only the
                    // first path is used.
                    List<String> path = data.getStringArrayListExtra("select_result");
                    String filePath = path.get(0);
                    
                    Uri fileUri = Uri.fromFile(new File(filePath));
                    
                    if (fileUri != null) {
                        // Crop takes priority over feather, and feather over direct delivery;
                        // after a crop, the REQUEST_CROP_ICON branch applies feather if it is
                        // enabled.
                        if (needCrop) {
                            try {
                                Intent intent = new Intent("com.android.camera.action.CROP");
                                intent.setDataAndType(fileUri, "image/*");
                                intent.putExtra("crop", "true");
                                intent.putExtra("aspectX", aspectX);
                                intent.putExtra("aspectY", aspectY);
                                intent.putExtra("outputX", cropWidth);
                                intent.putExtra("outputY", cropHeight);
                                intent.putExtra("noFaceDetection", true);
                                // With return-data false, the crop app writes to EXTRA_OUTPUT
                                // instead of returning a bitmap inside the result intent.
                                intent.putExtra("return-data", false);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImageCropped);
                                if (mActivity != null) {
                                	mActivity.startActivityForResult(intent, REQUEST_CROP_ICON);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                MyToast.showToast(mActivity, "打开裁剪出错!");
                            }
                        } else if (needFeather) {
                        	feather(fileUri);
                        } else {       
                            if (finishListener != null) {
                                finishListener.OnFinish(fileUri);
                            }
                        }
                    }
                    break;

                // The cropped image is read from selectedImageCropped, not from the result intent,
                // because the crop was told to write there.
                case REQUEST_CROP_ICON:
                    Log.i("PhotoTaker", "REQUEST_CROP_ICON");

                    if (needFeather) {
                    	feather(selectedImageCropped);
                    } else {
                        if (finishListener != null) {
                            finishListener.OnFinish(selectedImageCropped);
                        }
                    }
                    break;

                case CAMERA_WITH_DATA:
                    // The camera wrote to photoUri through EXTRA_OUTPUT, so photoUri is the source
                    // for cropping.
                    if (needCrop) {
                        Intent intent = new Intent("com.android.camera.action.CROP");
                        intent.setDataAndType(photoUri, "image/*");
                        intent.putExtra("mimeType", "image/jpg");
                        intent.putExtra("crop", "true");
                        intent.putExtra("aspectX", aspectX);
                        intent.putExtra("aspectY", aspectY);
                        intent.putExtra("outputX", cropWidth);
                        intent.putExtra("outputY", cropHeight);
                        intent.putExtra("noFaceDetection", false);
                        intent.putExtra("return-data", false);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImageCropped);
                        
                        if (mActivity != null) {
                        	try {
                        		mActivity.startActivityForResult(intent, REQUEST_CROP_ICON);
                        	} catch (ActivityNotFoundException e) {
                        		MyToast.showToast(mActivity, "打开裁剪出错!");
                        	}
                        }
                    }
                    else {
	                    if (needFeather) {
	                    	feather(photoUri);
	                    } else if (finishListener != null) {
                        	// Without crop or feather, a Uri in the result intent is preferred;
                        	// otherwise the photoUri given as EXTRA_OUTPUT is delivered.
                        	if (data != null && data.getData() != null)
                        		finishListener.OnFinish(data.getData());
                        	else
                        		finishListener.OnFinish(photoUri);
	                    }
                    }

                    break;
                    
                // The processed image's Uri comes from the result intent and is passed to the
                // listener unchanged.
                case PIC_PROCESSED:
                	if (finishListener != null) {
                    	finishListener.OnFinish(data.getData());
                    }
                	break;
            }
        }
    }

    public void feather(Uri uri) {

    }

    @SuppressWarnings("unused")
	private void showPreCropThread(final Uri uri) {
		// Deletes the captured file first and asks for the crop back as data rather than as a
		// file, under the same REQUEST_CROP_ICON code.
		if (file.exists())
			file.delete();
		
		Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("mimeType", "image/jpg");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", cropWidth);
        intent.putExtra("outputY", cropHeight);
        intent.putExtra("noFaceDetection", false);
        intent.putExtra("return-data", true);
        
        mActivity.startActivityForResult(intent, REQUEST_CROP_ICON);
	}

    /**
     * Receives the final image Uri; PhotoTaker never reads the boolean result.
     */
    public interface OnFinishListener {
        boolean OnFinish(Uri uri);
    }

	@Override
	protected void finalize() throws Throwable {
		mActivity = null;
		photoUri = null;
		file = null;
		finishListener = null;
		super.finalize();
	}
}
