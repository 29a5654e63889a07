/*
 * Lets a BaseActivity get an image from the camera or a gallery screen, optionally passes it
 * through the system crop activity, and hands the final Uri to an OnFinishListener. The
 * constructor prepares the camera folder and a fixed crop output file, whose Uri is kept in
 * selectedImageCropped. doTakePhoto records the camera output in file and photoUri. The host
 * activity must forward its onActivityResult calls here, because the request codes set by this
 * class choose the next step. A camera or gallery result leads to cropping, feathering or the
 * listener, and a crop result leads to feathering or the listener. The setters must be called
 * before the flow starts, since each step reads the fields only when its result arrives.
 */
package mobi.oblerex.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;

import mobi.oblerex.android.R;
import mobi.oblerex.android.core.BaseActivity;
import mobi.oblerex.android.widget.MyToast;

public class PhotoTaker {
    /**
     * 照相的Activity返回码
     */
    private final int CAMERA_WITH_DATA = 3023;
    /**
     * 相册的Activity返回码
     */
    private final int PHOTO_PICKED_WITH_DATA = 3021;

    /**
     * Request code for the crop activity; its output is read back from selectedImageCropped, not
     * from the returned Intent.
     */
    private final int REQUEST_CROP_ICON = 3022;

    /**
     * Request code whose result Intent's data Uri is passed straight to the listener.
     */
    private final int PIC_PROCESSED = 3026;

    /**
     * Camera photos go into the DCIM/Camera folder of external storage; the path is built once,
     * when the class is loaded.
     */
    private static final File PHOTO_DIR = new File(Environment
            .getExternalStorageDirectory()
            + "/DCIM/Camera");
    /**
     * The file the most recent doTakePhoto call asked the camera to write.
     */
    File file;

	/**
	 * 选择的照片是否需要裁剪
	 */
	boolean needCrop = true;
	/**
	 * 选择的照片是否需要羽化
	 */
	boolean needFeather = true;
	/**
	 * 是否需要高清图片
	 */
	boolean needHighResolution = false;
	/**
	 * 高清图片的分辨率
	 */
	int highResolution = 0;
	/**
	 * 裁剪后的宽度（像素）
	 */
	int cropWidth = 0;
	/**
	 * 裁剪后的高度（像素）
	 */
	int cropHeight = 0;
	
	/**
	 * Sent as aspectX/aspectY to the crop activity; the default 1 by 1 asks for a square crop.
	 */
	int aspectX = 1;
	
	int aspectY = 1;
    /**
     * 选择照片的标题
     */
    String title = "选择图片";
    /**
     * 照片选择完成后接口
     *
     */
    public static interface OnFinishListener{
    	/**
    	 * @param uri	裁剪或羽化或没有处理过后的图片Uri
    	 */
    	public boolean OnFinish(Uri uri);
    }
    /**
     * Receives the final Uri; while it is null, finished results are dropped without notice.
     */
    OnFinishListener finishListener;

    BaseActivity mActivity;
    
    /**
     * mkdir creates only the last folder of each path, so the parents must already exist; an
     * IOException while creating the crop file is swallowed and leaves selectedImageCropped null.
     */
    public PhotoTaker(BaseActivity activity) {
        mActivity = activity;
        if (!PHOTO_DIR.exists()) {
            PHOTO_DIR.mkdir();
        }
        
        File oblerexDir = new File(Environment.getExternalStorageDirectory() + "/oblerex");
        if(!oblerexDir.exists()){
        	oblerexDir.mkdir();
        }
        
        File f = new File(Environment.getExternalStorageDirectory()
                + "/oblerex/crop_tmp.jpg");
        try {
                // createNewFile returns false without throwing when the file already exists, so
                // every instance reuses the same crop file and still sets its Uri.
                f.createNewFile();// 创建一个新文件，并给定名字，crop临时头像
                selectedImageCropped = Uri.fromFile(f);
        } catch (IOException e) {
        }
    }
    /**
     * 设定是否切图
     * @param needCrop	是否切图
     * @param w		切图后宽度
     * @param h		切图后高度
     */
    public void setNeedCrop(boolean needCrop, int w, int h){
    	// Width and height go out as outputX/outputY and stay 0 unless set here.
    	this.needCrop = needCrop;
    	this.cropWidth = w;
    	this.cropHeight = h;
    }
    /**
     * 设定是否需要羽化
     * @param needFeather
     */
    public void setNeedFeather(boolean needFeather){
    	this.needFeather = needFeather;
    }
    
    public void setCropXY(int aspectX, int aspectY)
    {
    	this.aspectX = aspectX;
    	this.aspectY = aspectY;
    }
    
    public void setNeedHighResolution(boolean needHighResolution, int resolution){
    	this.needHighResolution = needHighResolution;
    	this.highResolution = resolution;
    }
    
    public void setOnFinishListener(OnFinishListener fl){
    	this.finishListener = fl;
    }
    
    public void setTitle(String title){
    	this.title = title;
    }

    /**
     * Item 0 of the dialog starts the camera and item 1 the gallery path; the choice is made by
     * position in items.
     */
    public void doPickPhotoAction() {
        AlertDialog.Builder builder = null;

        if (mActivity != null) {
            final CharSequence[] items = { mActivity.getString(R.string.take_photo), mActivity.getString(R.string.pick_photo) };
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
                    }
                }
            });
        }
        // The title is read when the dialog is built, so setTitle has to come before this call.
        builder.setTitle(title);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * 拍照获取图片
     * 
     * 没有照相机时提示打开出错。
     */
    public void doTakePhoto() {
        try {
            // mkdirs also creates missing parent folders, unlike the mkdir calls in the
            // constructor.
            PHOTO_DIR.mkdirs();// 创建照片的存储目录
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // A flags value of 0 clears every flag on the intent.
            cameraIntent.setFlags(0);
            file = new File(PHOTO_DIR, getPhotoFileName());
            // photoUri is kept because the camera writes to EXTRA_OUTPUT and its result Intent may
            // carry no data; the CAMERA_WITH_DATA branch reads it back.
            photoUri = Uri.fromFile(file);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

            if (mActivity != null) {
                mActivity.startActivityForResult(cameraIntent, CAMERA_WITH_DATA);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            if (mActivity != null)
                MyToast.showToast(mActivity, "打开照相机出错!");
        }
    }

    /**
     * 用当前时间给取得的图片命名
     * 
     */
    private String getPhotoFileName() {
        // The name is the millisecond clock value plus ".jpg", so two photos taken in the same
        // millisecond get the same name.
        return String.valueOf(System.currentTimeMillis()) + ".jpg";
    }

    public void doPickPhotoFromGallery() {
    }

    /**
     * Only RESULT_OK is handled; a cancelled or failed result stops the flow without calling the
     * listener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
        	Uri selectedImage = null;
        	
            switch (requestCode) {
            case PHOTO_PICKED_WITH_DATA:// 直接从相册获取
                // The gallery result must carry a string list under "select_result"; only its
                // first path is used.
                List<String> path = data.getStringArrayListExtra("select_result");
                String filePath = path.get(0);
                selectedImage = Uri.fromFile(new File(filePath));
                
            	if(selectedImage != null){
	                // The order is: crop first, else feather, else notify the listener. The camera
	                // branch uses the same order.
	                if (needCrop) {
	                	try{
		                    // 启动gallery去剪辑这个照片
		                    final Intent intent = new Intent("com.android.camera.action.CROP");
		                    intent.setDataAndType(selectedImage, "image/*");
		                    intent.putExtra("crop", "true");
		                    intent.putExtra("aspectX", aspectX);
		                    intent.putExtra("aspectY", aspectY);
		                    intent.putExtra("outputX", cropWidth);
		                    intent.putExtra("outputY", cropHeight);
		                    // The gallery crop sets noFaceDetection to true, while the camera crop
		                    // below sets it to false.
		                    intent.putExtra("noFaceDetection", true);
		                    // With return-data false, the crop activity writes to EXTRA_OUTPUT
		                    // instead of putting the bitmap in the result Intent.
		                    intent.putExtra("return-data", false);
		                    intent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImageCropped);
		                    if (mActivity != null) {
		                        mActivity.startActivityForResult(intent, REQUEST_CROP_ICON);
		                    }
	                	}catch(Exception e){
	                		e.printStackTrace();
	                		if (mActivity != null)
	                			MyToast.showToast(mActivity, "打开裁剪出错!");
	                	}
	                } else if (needFeather) {
	                    feather(selectedImage);
	                } else if (finishListener != null) {
	                    finishListener.OnFinish(selectedImage);
	                }
                }
                break;
            case CAMERA_WITH_DATA:// 照相
                // The intent is built before the needCrop test but is used only inside it.
                final Intent intent = new Intent("com.android.camera.action.CROP");
                
                if (needCrop) {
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
                            e.printStackTrace();
                            MyToast.showToast(mActivity, "打开裁剪出错!");
                        }
                    }
                } else if (needFeather) {
                	feather(photoUri);

                } else if (finishListener != null) {
                	// Without crop or feather, the Uri in the result Intent is preferred and
                	// photoUri is the fallback.
                	if(data != null && data.getData() != null)
                		finishListener.OnFinish(data.getData());
                	else
                		finishListener.OnFinish(photoUri);
                }
                break;
            case REQUEST_CROP_ICON:// 裁剪完成，图片已保存到selectedImageCropped
                Log.i("PhotoTaker", "REQUEST_CROP_ICON");
                // Feathering takes precedence over notifying the listener with the cropped Uri.
                if (needFeather) {
                	feather(selectedImageCropped);
                } else if (finishListener != null) {
                	finishListener.OnFinish(selectedImageCropped);
                }
                break;
            // The processed image's Uri comes from the result Intent's data.
            case PIC_PROCESSED:
            	if(finishListener != null)
            		finishListener.OnFinish(data.getData());
            	break;
            }
        }
    }

    public void feather(Uri uri){
    	
    }
    
    Uri selectedImageCropped;
    Uri photoUri;

    private void showPreCropThread(Uri selectedImage) {
        if (file.exists()) {
            file.delete();// 如果有名保存后的文件就删除
        }

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(selectedImage, "image/*");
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
	
	  @Override
	protected void finalize() throws Throwable {
		mActivity=null;
		photoUri=null;
		file=null;
		finishListener=null;
		super.finalize();
	}
}
