/*
 * Hosts one page of a collocation's items as a RecyclerView grid built on ItemAdapter. The
 * adapter's view type decides whether an entry takes one column or the full row, and the first and
 * last entries get extra spacing.
 */
package com.yn.oblerex.activity.collocation;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yn.oblerex.R;
import com.yn.oblerex.adapter.ItemAdapter;
import com.yn.oblerex.data.bean.Item;
import com.yn.oblerex.utils.MediaUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the collocation's items in a two-column grid. setItems and setOnItemAction must run before
 * onCreateView, which reads both fields. When the system recreates the fragment, the items come
 * back from its saved state and the listener is the host activity, as the pager's host passes
 * itself.
 */
public class DetailsSingleFragment extends Fragment {
    private List<Item> items;

    private ItemAdapter.OnItemClickListener onItemAction;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores only when setItems was not called and saved state exists; the listener is taken
        // from the activity only if it implements the callback.
        if (items == null && savedInstanceState != null) {
            items = savedInstanceState.getParcelableArrayList("items");
            if (getActivity() instanceof ItemAdapter.OnItemClickListener)
                onItemAction = (ItemAdapter.OnItemClickListener) getActivity();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copied into an ArrayList because putParcelableArrayList accepts only that type; items
        // must be set by this point.
        outState.putParcelableArrayList("items", new ArrayList<>(items));
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView view = (RecyclerView) inflater.inflate(R.layout.rv_collo_detail_single, container, false);

        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        final ItemAdapter adapter = new ItemAdapter(getContext(), onItemAction);
        view.setLayoutManager(manager);
        adapter.addItems(items);
        view.setAdapter(adapter);
        view.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // With three items, position 0 gets an 8dp top and position 2 an 8dp bottom, while
                // every other edge, including both sides, gets 4dp.
                int pos = parent.getChildAdapterPosition(view);
                // 首项顶部与末项底部留更大的间距
                outRect.set(MediaUtils.dpToPx(getContext(), 4.0F),
                        pos > 0 || adapter.getItems().size() <= 0 ? MediaUtils.dpToPx(getContext(), 4.0F) : MediaUtils.dpToPx(getContext(), 8.0F),
                        MediaUtils.dpToPx(getContext(), 4.0F),
                        pos < adapter.getItemCount() - 1? MediaUtils.dpToPx(getContext(), 4.0F) : MediaUtils.dpToPx(getContext(), 8.0F));
            }
        });
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 3 takes one of the two columns, so two such entries share a row; every
                // other type spans the full width.
                switch (adapter.getItemViewType(position)) {
                    case 3:
                        return 1;
                    default:
                        return 2;
                }
            }
        });
        return view;
    }

    /**
     * Must be called before the view is created, since onCreateView passes these items to the
     * adapter.
     */
    public void setItems(List<Item> items) {
        this.items = items;
    }

    public void setOnItemAction(ItemAdapter.OnItemClickListener onItemAction) {
        this.onItemAction = onItemAction;
    }
}
