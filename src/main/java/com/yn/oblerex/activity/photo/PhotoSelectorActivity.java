package com.yn.oblerex.activity.photo;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Spinner;

import com.yn.oblerex.R;
import com.yn.oblerex.activity.base.OldBaseActivity;
import com.yn.oblerex.adapter.FolderAdapter;
import com.yn.oblerex.adapter.ImageGridAdapter;
import com.yn.oblerex.data.bean.Folder;
import com.yn.oblerex.data.bean.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择本地图片:按文件夹浏览 MediaStore 中的图片,可选拍照。
 * 返回 RESULT_OK,select_result 为所选图片路径的 ArrayList
 */
public class PhotoSelectorActivity extends OldBaseActivity {

    private static final int REQUEST_CAMERA = 100;

    private boolean showCamera;
    private int maxSelectCount;
    // 0 单选,1 多选
    private int selectMode;

    private GridView gvImages;
    private ImageGridAdapter imageAdapter;
    private FolderAdapter folderAdapter;

    private List<Image> allImages = new ArrayList<>();
    private List<Folder> folders = new ArrayList<>();
    private ArrayList<String> resultList = new ArrayList<>();

    @Override
    public int bindLayout() {
        return R.layout.activity_photo_selector;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParams(Bundle params) {
        setActionbarTitle(getResources().getString(R.string.pick_photo));
        showCamera = params.getBoolean("show_camera", true);
        maxSelectCount = params.getInt("max_select_count", 9);
        selectMode = params.getInt("select_count_mode", 1);
    }

    @Override
    public void initView() {
        setBackArrowVisible();
        gvImages = (GridView) findViewById(R.id.gv_images);
        imageAdapter = new ImageGridAdapter(this, showCamera, 3);
        imageAdapter.setMultiSelect(selectMode == 1);
        gvImages.setAdapter(imageAdapter);
        gvImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Image image = imageAdapter.getImage(position);
                if (image == null) {
                    takePhoto();
                } else {
                    selectImage(image);
                }
            }
        });

        Spinner spFolder = (Spinner) findViewById(R.id.sp_folder);
        folderAdapter = new FolderAdapter(this, null);
        spFolder.setAdapter(folderAdapter);
        spFolder.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                folderAdapter.setSelectedIndex(position);
                Folder folder = folderAdapter.getFolder(position);
                // 第 0 项为全部图片;相机只在全部图片中出现
                imageAdapter.setShowCamera(folder == null && showCamera);
                imageAdapter.setImages(folder == null ? allImages : folder.images);
                imageAdapter.restoreSelection(resultList);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {
        loadImages();
        imageAdapter.setImages(allImages);
        folderAdapter.setFolders(folders);
    }

    /**
     * 从 MediaStore 读出所有图片(新的在前),并按所在目录分组
     */
    private void loadImages() {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                Image image = new Image(path);
                allImages.add(image);

                File dir = new File(path).getParentFile();
                Folder folder = null;
                for (Folder f : folders) {
                    if (f.name.equals(dir.getName())) {
                        folder = f;
                        break;
                    }
                }
                if (folder == null) {
                    folder = new Folder();
                    folder.name = dir.getName();
                    folder.cover = image;
                    folder.images = new ArrayList<>();
                    folders.add(folder);
                }
                folder.images.add(image);
            }
        } finally {
            cursor.close();
        }
    }

    private void selectImage(Image image) {
        if (selectMode == 0) {
            resultList.clear();
            resultList.add(image.path);
            finishWithResult();
            return;
        }
        if (resultList.contains(image.path)) {
            resultList.remove(image.path);
        } else {
            if (resultList.size() >= maxSelectCount) {
                showToast("最多选择" + maxSelectCount + "张");
                return;
            }
            resultList.add(image.path);
        }
        imageAdapter.toggleSelection(image);
    }

    private void takePhoto() {
        try {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            showToast(getResources().getString(R.string.app_bug));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            // 未指定输出文件时,相机在 data 中返回一张缩略图,存为文件后返回其路径
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            if (bitmap == null) {
                return;
            }
            File file = new File(getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
            try {
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
            } catch (Exception e) {
                showToast(getResources().getString(R.string.app_bug));
                return;
            }
            if (selectMode == 0) {
                resultList.clear();
            }
            resultList.add(file.getAbsolutePath());
            finishWithResult();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (selectMode == 1) {
            getMenuInflater().inflate(R.menu.menu_ok, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_ok && resultList.size() > 0) {
            finishWithResult();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void finishWithResult() {
        Intent data = new Intent();
        data.putStringArrayListExtra("select_result", resultList);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {

    }
}
