/*
 * Supplies the pages of a collocation detail pager: an optional first page showing the
 * illustration pictures, then one page per tag listing the items that tag refers to. getItem,
 * getCount and getPageTitle all shift positions by one when illustrations exist, so page positions
 * and tag indexes stay aligned.
 */
package com.yn.oblerex.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.yn.oblerex.R;
import com.yn.oblerex.activity.collocation.DetailsSingleFragment;
import com.yn.oblerex.activity.collocation.IllustrationPicFragment;
import com.yn.oblerex.data.bean.Item;
import com.yn.oblerex.data.bean.Tag;

import java.util.ArrayList;
import java.util.List;

public class DetailsPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

    private List<Tag> tags;
    private List<Item> items;
    private ItemAdapter.OnItemClickListener listener;
    private Context context;
    private ArrayList<String> illustrations;

    public DetailsPagerAdapter(Context context, FragmentManager fm,
                               ItemAdapter.OnItemClickListener listener,
                               List<Tag> tags, List<Item> items,
                               ArrayList<String> illustrations) {
        super(fm);
        this.context = context;
        this.listener = listener;
        this.tags = tags;
        this.items = items;
        this.illustrations = illustrations;
    }

    @Override
    public Fragment getItem(int position) {
        // With illustrations, page 0 is the picture page and later pages use tag position - 1,
        // e.g. 2 tags give 3 pages and page 2 uses tag 1.
        if (hasIllustrations()){
            if (position == 0) {
                IllustrationPicFragment illustrationPicFragment = new IllustrationPicFragment();
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("illustration", illustrations);
                illustrationPicFragment.setArguments(bundle);
                return illustrationPicFragment;
            } else {
                position--;
            }
        }

        // Keeps the items whose itemTbid appears in the tag's textItem array, in the order of
        // items; break stops after the first match so each item is added once.
        String[] tag = tags.get(position).textItem;
        List<Item> itemList = new ArrayList<>();
        for (Item item : items) {
            for (String t : tag) {
                if (item.itemTbid.equals(t)) {
                    itemList.add(item);
                    break;
                }
            }
        }
        DetailsSingleFragment detailsSingleFragment = new DetailsSingleFragment();
        detailsSingleFragment.setItems(itemList);
        detailsSingleFragment.setOnItemAction(listener);
        return detailsSingleFragment;
    }

    @Override
    public int getCount() {
        return hasIllustrations()?tags.size() + 1:tags.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (hasIllustrations()){
            if (position == 0) {
                return context.getResources().getString(R.string.collocation);
            } else {
                position--;
            }
        }
        return tags.get(position).text;
    }

    /**
     * 是否有大图
     * @return
     */
    private boolean hasIllustrations(){
        // A null list and an empty list both mean there is no picture page.
        return illustrations != null && illustrations.size() > 0;
    }
}
