/*
 * Feeds a photo grid with an optional camera cell at position 0 that shifts every image one
 * position down. It keeps its own selection list, which toggleSelection flips per image and
 * restoreSelection rebuilds from saved paths. Cell size is screen width divided by the column
 * count, computed once in the constructor and used as the Glide resize target. Two view types keep
 * the camera cell from being recycled into an image cell. setImages clears the selection, so
 * restoreSelection has to run after the images are set to find anything.
 */
package com.yn.oblerex.adapter;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.yn.oblerex.R;
import com.yn.oblerex.data.bean.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends BaseAdapter {
    /**
     * 是否显示相机项
     */
    private boolean showCamera = true;

    /**
     * 是否是多选模式
     */
    private boolean multiSelect = true;

    /**
     * 所有图片
     */
    private List<Image> images = new ArrayList<>();

    /**
     * 已选中的图片
     */
    private List<Image> selectedImages = new ArrayList<>();

    private Context context;
    private LayoutInflater inflater;
    /**
     * Square cell edge in pixels, e.g. a 1080 px wide screen with 3 columns gives 360.
     */
    final int imageSize;

    public ImageGridAdapter(Context context, boolean showCamera, int column) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.showCamera = showCamera;

        // 获取屏幕宽度
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // column must be positive; 0 would make the division below throw.
        int width;
        // API 13 and later read the size through a Point; older versions use the width getter.
        if(Build.VERSION.SDK_INT>=13) {
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            width = size.x;
        }else{
            width = wm.getDefaultDisplay().getWidth();
        }

        // 计算ImageView的合理大小
        imageSize = width / column;
    }

    /**
     * 在所有图片中查找指定路径的图片
     */
    private Image findImageByPath(String path) {
        // Case-insensitive comparison of whole paths; the first match wins, and a path absent from
        // the current images gives null.
        if (images != null && images.size() > 0) {
            for (Image image : images) {
                if (image.path.equalsIgnoreCase(path)) {
                    return image;
                }
            }
        }
        return null;
    }
    /**
     * 根据位置取得图片
     */
    public Image getImage(int position) {
        // With the camera shown, position 0 is null and position 5 is images.get(4); without it
        // positions map directly.
        if (showCamera)
            return position == 0 ? null : images.get(position - 1);
        else
            return images.get(position);
    }

    /**
     * 设置选择图片
     */
    public void toggleSelection(Image image) {
        // Membership relies on Image equality, so two different Image objects that compare equal
        // count as the same selection.
        if (selectedImages.contains(image)) {
            selectedImages.remove(image);
        } else {
            selectedImages.add(image);
        }
        notifyDataSetChanged();
    }

    /**
     * 恢复选择列表中的图片
     */
    public void restoreSelection(ArrayList<String> list) {
        // list must be non-null; each path found is appended without checking for duplicates, and
        // the grid refreshes only if something ends up selected.
        for (String s : list) {
            Image image = findImageByPath(s);
            if (image != null) {
                selectedImages.add(image);
            }
        }
        if (selectedImages.size() > 0){
            notifyDataSetChanged();
        }
    }

    /**
     * 设置数据集
     */
    public void setImages(List<Image> images) {
        // Selection is dropped first because it refers to images from the previous data set.
        selectedImages.clear();
        if (images != null && images.size() > 0) {
            this.images = images;
        } else {
            this.images.clear();
        }
        notifyDataSetChanged();
    }

    public void setMultiSelect(boolean b) {
        multiSelect = b;
    }

    /**
     * 是否显示照相机
     */
    public boolean isShowCamera() {
        return showCamera;
    }

    /**
     * 设置是否显示拍照
     */
    public void setShowCamera(boolean b) {
        // Skipping an unchanged value avoids a needless full refresh.
        if (showCamera == b) return;

        showCamera = b;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One extra cell for the camera when shown, e.g. 10 images give 11.
        return showCamera ? images.size() + 1 : images.size();
    }

    @Override
    public Object getItem(int i) {
        return getImage(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the camera cell and type 1 an image cell; getViewTypeCount must stay at 2 to
        // match.
        return (showCamera && position == 0) ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(isShowCamera() && position == 0){
            // The camera cell is inflated on every call and convertView is not reused for it.
            View view = inflater.inflate(R.layout.list_item_camera, parent, false);
            return view;
        }else{
            View view = null;
            ImageViewHolder holder = null;
            if(convertView == null){
                view = inflater.inflate(R.layout.list_item_image, parent, false);
                holder = new ImageViewHolder(view);
            }else{
                view = convertView;
                holder = (ImageViewHolder) view.getTag();
            }

            // The holder is read from the tag set in the ImageViewHolder constructor.
            if(holder != null) holder.bind(getImage(position));
            return view;
        }
    }

    class ImageViewHolder {
        ImageView image;
        ImageView checkmark;
        View mask;
        ImageViewHolder(View view) {
            image = (ImageView) view.findViewById(R.id.image);
            checkmark = (ImageView) view.findViewById(R.id.checkmark);
            mask = view.findViewById(R.id.mask);
            view.setTag(this);
        }
        void bind(Image data) {
            if (data == null) return;
            // In multi-select mode the checkmark and mask reflect membership in selectedImages;
            // single-select hides the checkmark.
            if (multiSelect) {
                checkmark.setVisibility(View.VISIBLE);
                if (selectedImages.contains(data)) {
                    checkmark.setImageResource(R.drawable.btn_selected);
                    mask.setVisibility(View.VISIBLE);
                } else {
                    checkmark.setImageResource(R.drawable.btn_unselected);
                    mask.setVisibility(View.GONE);
                }
            } else {
                checkmark.setVisibility(View.GONE);
            }
            File imageFile=new File(data.path);
            // A missing file shows the error drawable directly instead of starting a load.
            if(imageFile.exists()) {
                Glide.with(context)
                        .load(imageFile)
                        .placeholder(R.drawable.default_error)
                        .override(imageSize,imageSize)
                        .centerCrop()
                        .into(image);
            }else{
              image.setImageResource(R.drawable.default_error);
            }
        }
    }

}
