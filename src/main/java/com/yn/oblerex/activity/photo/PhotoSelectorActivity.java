/*
 * Lets the user pick one local image, either from MediaStore grouped by folder or freshly taken
 * with the camera, and returns its path. doBusiness loads every image into allImages and folders
 * before handing them to the grid and spinner adapters. Choosing a spinner entry swaps the grid's
 * list, and the camera tile appears only under "all images". Every successful path ends in
 * finishWithResult, which returns a one-element list.
 */
package com.yn.oblerex.activity.photo;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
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
 * 选择一张本地图片:按文件夹浏览 MediaStore 中的图片,可选拍照。
 * 返回 RESULT_OK,select_result 为含所选图片路径的 ArrayList
 */
public class PhotoSelectorActivity extends OldBaseActivity {

    /**
     * Matches the camera result in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 100;

    private boolean showCamera;

    private GridView gvImages;
    private ImageGridAdapter imageAdapter;
    private FolderAdapter folderAdapter;

    private List<Image> allImages = new ArrayList<>();
    private List<Folder> folders = new ArrayList<>();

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
        // Defaults to true, so the camera tile shows unless the caller passes show_camera=false.
        showCamera = params.getBoolean("show_camera", true);
    }

    @Override
    public void initView() {
        setBackArrowVisible();
        gvImages = (GridView) findViewById(R.id.gv_images);
        imageAdapter = new ImageGridAdapter(this, showCamera, 3);
        // Single selection: a tap on an image finishes the activity at once.
        imageAdapter.setMultiSelect(false);
        gvImages.setAdapter(imageAdapter);
        gvImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null image is treated as the camera tile and opens the camera; any other cell
                // returns its path immediately.
                Image image = imageAdapter.getImage(position);
                if (image == null) {
                    takePhoto();
                } else {
                    finishWithResult(image.path);
                }
            }
        });

        Spinner spFolder = (Spinner) findViewById(R.id.sp_folder);
        // Starts with no folders; doBusiness supplies the list after loading.
        folderAdapter = new FolderAdapter(this, null);
        spFolder.setAdapter(folderAdapter);
        spFolder.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                folderAdapter.setSelectedIndex(position);
                Folder folder = folderAdapter.getFolder(position);
                // 第 0 项为全部图片;相机只在全部图片中出现
                imageAdapter.setShowCamera(folder == null && showCamera);
                // Position 0 yields a null folder and shows allImages; other positions show that
                // folder's list.
                imageAdapter.setImages(folder == null ? allImages : folder.images);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {
        // allImages and folders must be filled before they are handed to the adapters.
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
        // A null cursor leaves both lists empty, so the grid shows only the camera tile, if it is
        // enabled.
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                // Rows with no path, or whose file no longer exists on disk, are skipped.
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                Image image = new Image(path);
                allImages.add(image);

                File dir = new File(path).getParentFile();
                Folder folder = null;
                for (Folder f : folders) {
                    // Folders are matched by directory name and by the cover's parent directory.
                    // For example, a/DCIM/x.jpg and b/DCIM/y.jpg both have the name DCIM but
                    // different parents, so they form two folders. The scan is linear in the
                    // folder count for each image.
                    if (f.name.equals(dir.getName()) && dir.equals(new File(f.cover.path).getParentFile())) {
                        folder = f;
                        break;
                    }
                }
                if (folder == null) {
                    folder = new Folder();
                    folder.name = dir.getName();
                    // Because rows arrive newest first, a folder's cover is its most recent image.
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

    private void takePhoto() {
        try {
            // No output file is given, so the camera app returns only a thumbnail in the result
            // data. If no app handles the intent, a toast is shown and the picker stays open.
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            showToast(getResources().getString(R.string.app_bug));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful camera result with extras is handled; a cancel or missing data leaves
        // the picker open.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            // 未指定输出文件时,相机在 data 中返回一张缩略图,存为文件后返回其路径
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            if (bitmap == null) {
                return;
            }
            // The timestamped name keeps repeated captures from overwriting each other in the
            // cache directory.
            File file = new File(getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
            try {
                FileOutputStream out = new FileOutputStream(file);
                // The thumbnail is written as JPEG at quality 100; any failure shows a toast and
                // returns no result.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
            } catch (Exception e) {
                showToast(getResources().getString(R.string.app_bug));
                return;
            }
            finishWithResult(file.getAbsolutePath());
        }
    }

    /**
     * The result is always a list holding exactly one path, under "select_result", with RESULT_OK.
     */
    private void finishWithResult(String path) {
        ArrayList<String> result = new ArrayList<>();
        result.add(path);
        Intent data = new Intent();
        data.putStringArrayListExtra("select_result", result);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Both lifecycle hooks are intentionally empty; the activity keeps no resources that need
     * releasing.
     */
    @Override
    public void resume() {

    }

    @Override
    public void destroy() {

    }
}
