/*
 * Shows a collocation's illustration images in a vertical list. initParams reads the image paths
 * from the fragment arguments, initView finds the RecyclerView, and doBusiness builds the adapter
 * from both, so it depends on the two earlier steps.
 */
package com.yn.oblerex.activity.collocation;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.yn.oblerex.R;
import com.yn.oblerex.activity.base.OldBaseFragment;
import com.yn.oblerex.adapter.ImageListAdapter;
import com.yn.oblerex.app.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class IllustrationPicFragment extends OldBaseFragment {
    private RecyclerView rvIllustration;

    private List<String> illustrationPic;

    private void initIllustration(List<String> illustrationPic) {
        // 图片Adapter
        List<String> pictureList = new ArrayList<String>();
        // GIF entries are skipped. Relative paths get the image host prefixed, e.g. "p/1.jpg"
        // becomes host + "p/1.jpg", while values starting with "http" are kept.
        for (String pic : illustrationPic) if (!pic.endsWith("gif"))
            pictureList.add(pic.startsWith("http") ? pic : AppConfig.host("https://img2.cdn.example/") + pic);
        ImageListAdapter imageListAdapter = new ImageListAdapter(getContext(), pictureList);
        rvIllustration.setAdapter(imageListAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);
        rvIllustration.setLayoutManager(linearLayoutManager);
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_illustration_pic;
    }

    @Override
    public String bindTitle() {
        return null;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void doBusiness(Context context) {
        initIllustration(illustrationPic);
    }

    @Override
    public void initParams(Bundle arg) {
        // Reads from getArguments(), not from the arg parameter.
        this.illustrationPic = getArguments().getStringArrayList("illustration");
    }

    @Override
    public void initView() {
        rvIllustration = (RecyclerView)mContextView.findViewById(R.id.rv_illustration);
    }
}
