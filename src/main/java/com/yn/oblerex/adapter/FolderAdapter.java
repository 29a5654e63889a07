/*
 * Backs a drop-down folder picker where position 0 is a synthetic "all photos" entry and positions
 * 1..n map to folders[position - 1]. getView builds the compact closed-state label showing only a
 * name, while getDropDownView builds the full row with cover, name and image count through
 * FolderViewHolder. The first drop-down row that reports a positive measured height is passed once
 * to the OnMeasureListener, and measuredHeight then blocks further reports.
 */
package com.yn.oblerex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yn.oblerex.R;
import com.yn.oblerex.data.bean.Folder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 文件夹列表适配器
 */
public class FolderAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * 所有包含图片的文件夹
     */
    private List<Folder> folders = new ArrayList<>();
    /**
     * Position in adapter terms, so 0 means the "all" entry; setSelectedIndex refreshes the list
     * only when the value actually changes.
     */
    int selectedIndex = 0;
    /**
     * Cover edge in whole pixels, read from the folder_cover_size dimension when the adapter is
     * built.
     */
    int coverSize;
    private OnMeasureListener listener;

    /**
     * A non-empty list is kept by reference; a null or empty one clears the list currently held in
     * place, which may be a list a caller passed in earlier.
     */
    public void setFolders(List<Folder> folders) {
        if (folders != null && folders.size() > 0) {
            this.folders = folders;
        } else {
            this.folders.clear();
        }
        notifyDataSetChanged();
    }
    /**
     * Stays 0 until a drop-down row reports a positive height; once set, the listener is not
     * called again.
     */
    private int measuredHeight;

    /**
     * 计算所有图片的数量
     */
    private int countAllPhotos() {
        int count = 0;
        if (folders != null && folders.size() > 0) {
            for (Folder folder : folders) {
                count += folder.images.size();
            }
        }
        return count;
    }

    /**
     * Maps an adapter position to a list index: 0 is the "all" entry and returns null, 3 returns
     * folders.get(2).
     */
    public Folder getFolder(int i){
        if(i == 0) return null;

        return folders.get(i - 1);
    }

    public void setSelectedIndex(int i){
        if(selectedIndex == i)  return;

        selectedIndex = i;
        notifyDataSetChanged();
    }

    public FolderAdapter(Context context, OnMeasureListener listener){
        this.context = context;
        inflater= (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        coverSize = this.context.getResources().getDimensionPixelOffset(R.dimen.folder_cover_size);
        this.listener=listener;
        this.measuredHeight=0;
    }
    @Override
    public int getCount() {
        // One extra row for the "all" entry, so an empty folder list still yields a count of 1.
        return folders.size()+1;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = null;
        FolderViewHolder holder = null;
        // A fresh row gets its holder stored as the view tag by the FolderViewHolder constructor,
        // which the reuse branch reads back.
        if(convertView == null){
            view = inflater.inflate(R.layout.list_item_folder, parent, false);
            holder= new FolderViewHolder(view);
        }else{
            view=convertView;
            holder= (FolderViewHolder) view.getTag();
        }
        
        if(holder != null) {
            // The "all" row shows the total from countAllPhotos and borrows the first folder's
            // cover; with no folders the cover is left as is.
            if(position==0){
                holder.nameText.setText(R.string.folder_all);
                holder.sizeText.setText(String.format(Locale.CHINESE, "%d%s", countAllPhotos(), context.getResources().getString(R.string.photo_unit)));
                if(folders.size()>0){
                    Folder folder=folders.get(0);
                    Glide.with(context).load(new File(folder.cover.path)).error(R.drawable.default_error).override((int)(context.getResources().getDimension(R.dimen.folder_cover_size)),(int)(context.getResources().getDimension(R.dimen.folder_cover_size))).centerCrop().into(holder.cover);
                }
            }else {
                holder.bind(getFolder(position));
            }
        }
        //获取子View的高度
        if(measuredHeight<=0&&listener!=null){
            measuredHeight= view.getMeasuredHeight();
            if(measuredHeight>0){
                listener.onMeatureChildHeight(measuredHeight);
            }
        }

        return view;
    }

    @Override
    public Object getItem(int i) {
        return getFolder(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new view on every call without reusing convertView; the layout root must be a
        // TextView for the cast below.
        View view = inflater.inflate(R.layout.spn_show_text, parent, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView textView = (TextView) view;
        if(position == 0) {
            textView.setText(R.string.folder_all);
        }else{
            // Same position-minus-one mapping as getFolder, with position 0 handled above.
            Folder folder = folders.get(position - 1);
            textView.setText(folder.name);
        }
        return textView;
    }
    class FolderViewHolder{
        ImageView cover;
        TextView nameText, sizeText;

        FolderViewHolder(View view){
            cover = (ImageView)view.findViewById(R.id.cover);
            nameText = (TextView)view.findViewById(R.id.text1);
            sizeText = (TextView)view.findViewById(R.id.size);
            view.setTag(this);
        }

        void bind(Folder folder){
            // Null comes only from the "all" position, which the caller fills itself.
            if(folder == null) return;
            nameText.setText(folder.name);
            if(folder.images!=null) {
                sizeText.setText(String.format("%d%s", folder.images.size(), context.getResources().getString(R.string.photo_unit)));
            }else{
                // A folder without an image list shows "*" in place of a number.
                sizeText.setText("*"+context.getResources().getString(R.string.photo_unit));
            }
            if(folder.cover!=null) {
                Glide.with(context).load(new File(folder.cover.path)).placeholder(R.drawable.default_error).override((int)context.getResources().getDimension(R.dimen.folder_cover_size),(int)context.getResources().getDimension(R.dimen.folder_cover_size)).centerCrop().into(cover);
            }else{
                cover.setImageResource(R.drawable.default_error);
            }
        }

    }
    /**
     * Receives the height in pixels of the first drop-down row that measured above zero.
     */
    public interface OnMeasureListener{
        void onMeatureChildHeight(int height);
    }
}
