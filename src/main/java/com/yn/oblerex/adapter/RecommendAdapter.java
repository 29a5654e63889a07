/*
 * Feeds a mixed feed into a grid RecyclerView on top of LoadMoreAdapter, backed by one list of
 * RecommendItem entries. Each entry's position order is its view type and also its span: order 0
 * (collocation) takes one column, and every other kind (question, login, weather, image) takes
 * two. Callers fill the list with addCollocations, addWeather, addQuestion and insertComponent.
 * None of these notifies the adapter except through arrange(true), which reorders items so
 * two-span rows start on a new line. User actions on rows go to the RecommendListener set by
 * setRecommendListener, and collocation rows can enter a delete mode by long press and leave it by
 * tap.
 */
package com.yn.oblerex.adapter;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.recommend.QuestionCard;
import com.yn.oblerex.adapter.recommend.RecommendItem;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.app.AppUtils;
import com.yn.oblerex.data.bean.Collocation;
import com.yn.oblerex.data.bean.Component;
import com.yn.oblerex.data.bean.WeatherInfo;
import com.yn.oblerex.view.LineLimitFlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RecommendAdapter extends LoadMoreAdapter {
    /**
     * Index into this list equals adapter position for content rows, since getItemViewType and
     * every bind method read items.get(position) directly.
     */
    private List<RecommendItem> items;
    /**
     * Shared by all collocation rows, so while one preview bitmap is loading, taps on any other
     * collocation are ignored until it succeeds or fails.
     */
    private boolean collocationLoading = false;

    public RecommendAdapter(Context context) {
        super(context);

        items = new ArrayList<>();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * 总跨度为奇数时，最后一项不计入
     */
    @Override
    public int getContentCount() {
        // Order 0 items count one piece and all others count two. Example: orders 0,0,0 give 3
        // pieces, which is odd, so the count is 2. Orders 0,4,0 give 4 pieces, so all 3 items
        // count.
        int pieces = 0;
        for (RecommendItem item : items) {
            switch (item.getPositionOrder()) {
                case 0:
                    pieces++;
                    break;
                default:
                    pieces += 2;
                    break;
            }
        }
        int size = pieces % 2 == 0 ? items.size() : items.size() - 1;
        return size;
    }

    /**
     * An item past getContentCount, such as a last item dropped because the total span is odd,
     * gets span 2 regardless of its own order.
     */
    public int spanOf(int position) {
        int span;
        if (position < getContentCount()) {
            switch (items.get(position).getPositionOrder()) {
                case 0:
                    span = 1;
                    break;
                default:
                    span = 2;
                    break;
            }
        } else {
            span = 2;
        }
        return span;
    }

    @Override
    public int getItemViewType(int position) {
        // When the base type is 101, the item's position order replaces it, so the order values 0,
        // 1, 2, 4 and 5 are exactly the view types createFooterHolder and bindFooter switch on.
        // Other base types pass through unchanged.
        int type = super.getItemViewType(position);
        switch (type) {
            case 101:
                return items.get(position).getPositionOrder();
            default:
                return type;
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Every holder this adapter creates comes from createFooterHolder, so all of them are
        // FooterViewHolder subtypes and the cast holds for every row.
        onFooterAttached((FooterViewHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        onFooterDetached((FooterViewHolder) holder);
    }

    @Override
    public void onFooterAttached(FooterViewHolder holder) {
        super.onFooterAttached(holder);
        if (holder instanceof EmptyHolder) {
            ImageView loading = (ImageView) holder.itemView.findViewById(R.id.iv_loading);
            // The spinner image on the empty holder loops forever while attached. onFooterDetached
            // clears it, so the animation stops when the view leaves the window.
            Animation loadingAnimation = AnimationUtils.loadAnimation(context,
                    R.anim.loading);
            loadingAnimation.setRepeatCount(Animation.INFINITE);
            loading.startAnimation(loadingAnimation);
        }
    }

    @Override
    public void onFooterDetached(FooterViewHolder holder) {
        super.onFooterDetached((FooterViewHolder) holder);
        if (holder instanceof EmptyHolder) {
            ImageView loading = (ImageView) holder.itemView.findViewById(R.id.iv_loading);
            loading.clearAnimation();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFooterHolder(parent, viewType);
    }

    @Override
    public FooterViewHolder createFooterHolder(ViewGroup parent, int viewType) {
        // The base adapter gets the first chance at each view type, and this adapter builds its
        // own rows only when the base returns null.
        FooterViewHolder holder = super.createFooterHolder(parent, viewType);
        if (holder == null) {
            View view;
            switch (viewType) {
                case 0:
                    view = View.inflate(context, R.layout.item_recommend_recommend, null);
                    holder = new CollocationHolder(view);
                    break;

                case 1:
                    view = View.inflate(context, R.layout.item_recommend_question, null);
                    // Inflating with no parent drops the layout root's params, so full-width rows
                    // set MATCH_PARENT width and WRAP_CONTENT height here. The collocation row in
                    // case 0 keeps the layout manager's defaults.
                    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    holder = new QuestionHolder(view);
                    break;

                case 2:
                    view = View.inflate(context, R.layout.item_recommend_login, null);
                    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    holder = new LoginHolder(view);
                    break;

                case 4:
                    view = View.inflate(context, R.layout.item_recommend_weather, null);
                    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    holder = new WeatherHolder(view);
                    break;

                case 5:
                    view = View.inflate(context, R.layout.item_recommend_simple_image, null);
                    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    holder = new ImageHolder(view);
                    break;

                default:
                    holder = null;
                    break;
            }
        }
        return holder;
    }

    @Override
    public void bindFooter(FooterViewHolder holder, int position) {
        // Dispatch uses the holder's view type, which matches the item's position order, so each
        // cast below pairs with the holder class created for that same type.
        super.bindFooter(holder, position);
        switch (holder.getItemViewType()) {
            case 0:
                bindCollocation((CollocationHolder) holder, position);
                break;

            case 1:
                bindQuestion((QuestionHolder) holder, position);
                break;

            case 2:
                bindLogin((LoginHolder) holder);
                break;

            case 4:
                bindWeather((WeatherHolder) holder, position);
                break;

            case 5:
                bindImage((ImageHolder) holder, position);
                break;

            default:
                break;
        }
    }

    private void bindImage(ImageHolder holder, int position) {
        final Component component = items.get(position).getComponent();
        if (component != null) {
            Glide.with(context)
                    .load(component.getPic())
                    .placeholder(R.mipmap.md_placeholder)
                    .into(new GlideDrawableImageViewTarget(holder.image) {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            holder.image.setImageDrawable(resource);
                        }
                    });
            // Component clicks are wired only when the item has a component, together with its
            // image load.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onComponentClick(component);
                    }
                }
            });
        }

    }

    private void bindWeather(WeatherHolder holder, int position) {
        WeatherInfo info = items.get(position).getWeatherInfo();
        if (info != null) {
            Glide.with(context)
                    .load(info.getPic())
                    .placeholder(R.mipmap.md_weatherbg_a)
                    .into(holder.weatherBg);
            holder.condition.setText(info.getText());
            // Low and high are joined with a tilde, so low 12 and high 20 show as "12~20".
            holder.temperature.setText(info.getLow() + "~" + info.getHigh());
            holder.advice.setText(info.getDescription());
        }
        // The click is wired even when the weather info is null, so a weather row with no data
        // still reports onWeatherClick.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onWeatherClick();
                }
            }
        });
    }

    private void bindLogin(LoginHolder holder) {
        // The login row binds no item data and only wires the button to listener.onLogin.
        holder.loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLogin();
                }
            }
        });
    }

    private void bindQuestion(QuestionHolder holder, int position) {
        // Requires card.card and card.check to hold at least three entries each, with check at
        // least as long as card whenever a fourth entry exists.
        final QuestionCard card = items.get(position).getQuestionCard();
        holder.question1Box.setText(card.card[0]);
        // The new listener is set before setChecked, so on a recycled row the change writes into
        // this card. In the other order, the previous card's listener would record this card's
        // checked state into the old card.
        holder.question1Box.setOnCheckedChangeListener(new CheckChangeListener(card, 0));
        holder.question1Box.setChecked(card.check[0]);

        holder.question2Box.setText(card.card[1]);
        holder.question2Box.setOnCheckedChangeListener(new CheckChangeListener(card, 1));
        holder.question2Box.setChecked(card.check[1]);

        holder.question3Box.setText(card.card[2]);
        holder.question3Box.setOnCheckedChangeListener(new CheckChangeListener(card, 2));
        holder.question3Box.setChecked(card.check[2]);

        if (card.card.length > 3) {
            holder.question4Box.setVisibility(View.VISIBLE);
            holder.question4Box.setText(card.card[3]);
            holder.question4Box.setOnCheckedChangeListener(new CheckChangeListener(card, 3));
            holder.question4Box.setChecked(card.check[3]);
        } else {
            holder.question4Box.setVisibility(View.GONE);
            // With the fourth box hidden, its listener is removed so that nothing writes into
            // index 3 of a card that has only three entries.
            holder.question4Box.setOnCheckedChangeListener(null);
        }

        // Both buttons report the answer and then remove this card's row, one with true and one
        // with false.
        holder.commitButton.setOnClickListener(new AnswerClickListener(position, card, true));
        holder.noButton.setOnClickListener(new AnswerClickListener(position, card, false));
    }

    public void setCollocation(int position, Collocation collocation) {
        // Only collocation items (position 0) accept a new collocation. This neither rebinds nor
        // notifies, so the change shows only after the next bind.
        if (items.get(position).getPosition() == 0) {
            items.get(position).setCollocation(collocation);
        }
    }

    private void bindCollocation(CollocationHolder holder, int position) {
        Collocation c = items.get(position).getCollocation();
        RecommendItem item = items.get(position);

        // Labels are removed before the image loads, so a recycled row never shows the previous
        // collocation's labels while its new image is pending.
        clearLabels(holder);

        String pic_ = c.collocationSurface;
        String pic = AppUtils.toThumbnailUrl(pic_);
        Glide.with(context)
                .load(pic)
                .placeholder(R.mipmap.md_placeholder_3to4)
                .listener(new GlideLoadListener(holder, c))
                .into(holder.surface);

        // Counts are formatted as plain integers, so a view count of 1200 shows as "1200".
        holder.viewCount.setText(String.format(Locale.CHINESE, "%d", c.view));
        holder.likeCount.setText(String.format(Locale.CHINESE, "%d", c.collected));
        // An item in delete mode shows half-faded content and the delete layer. Both
        // branches reset the delete layer's alpha, since an earlier animation may have left it at
        // 0 or 0.1.
        if (item.isDeleteMode()) {
            holder.labelLayout.setAlpha(.5f);
            holder.surface.setAlpha(.5f);
            holder.deleteLayout.setVisibility(View.VISIBLE);
            holder.deleteLayout.setAlpha(1f);
        } else {
            holder.labelLayout.setAlpha(1f);
            holder.surface.setAlpha(1f);
            holder.deleteLayout.setVisibility(View.GONE);
            holder.deleteLayout.setAlpha(1f);
        }

        holder.surface.setOnClickListener(new CollocationClickListener(c, holder, holder.surface, position, item));
        holder.itemView.setOnClickListener(new CollocationClickListener(c, holder, holder.surface, position, item));
        holder.surface.setOnLongClickListener(new CollocationLongClickListener(holder, item));
        holder.itemView.setOnLongClickListener(new CollocationLongClickListener(holder, item));
        // The listener is captured now. A later setRecommendListener reaches this row only after it is
        // bound again.
        holder.deleteLayout.setOnClickListener(new DeleteClickListener(listener, c, holder.itemView));

    }

    private static class DeleteClickListener implements View.OnClickListener {
        private Collocation collocation;
        private RecommendListener listener;
        private View view;

        /**
         * The row's root view is passed on to onDelete, not the delete layer that was tapped.
         */
        DeleteClickListener(RecommendListener listener, Collocation collocation, View view) {
            this.listener = listener;
            this.collocation = collocation;
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onDelete(collocation, view);
            }
        }
    }

    private static class CollocationLongClickListener implements View.OnLongClickListener {
        private CollocationHolder holder;
        private RecommendItem item;

        CollocationLongClickListener(CollocationHolder holderIn, RecommendItem itemIn) {
            holder = holderIn;
            item = itemIn;
        }

        @Override
        public boolean onLongClick(View v) {
            // Long press enters delete mode only once. The layer fades in from 0.1 to full over
            // 400 ms while the labels and image fade to half.
            if (!item.isDeleteMode()) {
                item.setDeleteMode(true);
                holder.deleteLayout.setVisibility(View.VISIBLE);
                holder.deleteLayout.setAlpha(.1f);
                holder.deleteLayout.animate().alpha(1f)
                        .setDuration(400)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .start();
                holder.labelLayout.animate().alpha(.5f)
                        .setDuration(400)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .start();
                holder.surface.animate().alpha(.5f)
                        .setDuration(400)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .start();
                // Returning true consumes the long press, so no click follows it. When the item is
                // already in delete mode, false lets the press go unhandled.
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Lets the anonymous listeners below override only onAnimationEnd, with the other three
     * callbacks doing nothing.
     */
    private static abstract class AnimatorEndAdapter implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }
    }

    private class CollocationClickListener implements View.OnClickListener {
        private View view;
        private Collocation collocation;
        private CollocationHolder holder;
        private int position;
        private RecommendItem item;

        CollocationClickListener(Collocation collocationIn, CollocationHolder holderIn, View viewIn, int positionIn, RecommendItem itemIn) {
            collocation = collocationIn;
            holder = holderIn;
            view = viewIn;
            position = positionIn;
            item = itemIn;
        }

        @Override
        public void onClick(View v) {
            // A tap on a row in delete mode leaves that mode and does not open the collocation.
            // The layer fades out and is set GONE only when its fade ends.
            if (item.isDeleteMode()) {
                item.setDeleteMode(false);
                holder.deleteLayout.animate().alpha(0f)
                        .setDuration(400)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .setListener(new AnimatorEndAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                holder.deleteLayout.setVisibility(View.GONE);
                                // A ViewPropertyAnimator keeps its listener for later animations
                                // on the same view, so it is cleared here. Otherwise the next
                                // fade-in would hide the layer again when it ends.
                                holder.deleteLayout.animate().setListener(null);
                            }
                        })
                        .start();
                holder.labelLayout.animate().alpha(1f)
                        .setDuration(400)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .setListener(new AnimatorEndAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                holder.labelLayout.animate().setListener(null);
                            }
                        })
                        .start();
                holder.surface.animate().alpha(1f)
                        .setDuration(400)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .setListener(new AnimatorEndAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                holder.surface.animate().setListener(null);
                            }
                        })
                        .start();
            } else if (!collocationLoading) {
                // The flag is set before the load starts, so a second tap during the load falls
                // through both branches and does nothing.
                collocationLoading = true;
                Glide.with(context)
                        .load(AppUtils.toPreviewUrl(collocation.collocationSurface))
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                // The listener gets the bitmap first, and the flag is cleared only
                                // after the callback returns.
                                listener.onCollocationClick(collocation, resource, view, position);
                                collocationLoading = false;
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                // On failure the flag is cleared without notifying the listener,
                                // so the tap simply has no effect and a new tap can retry.
                                collocationLoading = false;
                            }
                        });
            }
        }
    }

    /**
     * Both callbacks return false, so Glide still handles the result itself and sets the drawable
     * or placeholder on the ImageView.
     */
    private class GlideLoadListener implements RequestListener<String, GlideDrawable> {
        private CollocationHolder holder;
        private Collocation collocation;

        GlideLoadListener(CollocationHolder holderIn, Collocation collocationIn) {
            holder = holderIn;
            collocation = collocationIn;
        }

        @Override
        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
            return onImageFailed(e, model, target, isFirstResource);
        }

        public boolean onImageFailed(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
            return false;
        }

        @Override
        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
            return onImageLoaded(resource, model, target, isFromMemoryCache, isFirstResource);
        }

        public boolean onImageLoaded(GlideDrawable loadedDrawable, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
            // Labels are cleared again before binding, because bindCollocation may have run more
            // than once for this holder before the image arrived, and each load would otherwise
            // add another set.
            clearLabels(holder);
            bindLabels(holder, collocation);
            return false;
        }
    }


    private void clearLabels(CollocationHolder holder) {
        // Children are removed from the last index down, so each removal leaves the indices still
        // to be visited unchanged.
        for (int i = holder.labelLayout.getChildCount() - 1; i >= 0; i--) {
            holder.labelLayout.removeViewAt(i);
        }
    }

    private void bindLabels(CollocationHolder holder, Collocation c) {
        if (c.labels != null) {
            for (int i = 0; i < c.labels.size(); i++) {
                // With a parent given, View.inflate attaches the new label to labelLayout and
                // returns labelLayout itself. Child i is then the label just added, because
                // clearLabels emptied the layout first.
                View labelView = View.inflate(context, R.layout.label_black, holder.labelLayout);
                LineLimitFlowLayout layout = (LineLimitFlowLayout) labelView;
                TextView textView = (TextView) layout.getChildAt(i);
                textView.setText(c.labels.get(i));
            }
        }
    }

    /**
     * Read at the moment of each callback by the inner listeners, except DeleteClickListener,
     * which keeps the value it was built with.
     */
    private RecommendListener listener;

    public void setRecommendListener(RecommendListener listener) {
        this.listener = listener;
    }

    public void addQuestion(QuestionCard card) {
        RecommendItem item = new RecommendItem();
        // Question items use position 1 (two spans). arrange(false) fixes their line alignment
        // without notifying, so the caller must refresh the view.
        item.setPosition(1);
        item.setQuestionCard(card);
        items.add(item);
        arrange(false);
    }

    public void initViews() {
        // Empties the backing list without notifying the RecyclerView.
        items.clear();
    }

    public void insertComponent(Component component) {
        // Only Promote11 and FullScreen components are placed. Any other type is ignored.
        if (component.getComponentType() == Component.ComponentType.Promote11
                || component.getComponentType() == Component.ComponentType.FullScreen) {
            RecommendItem item = new RecommendItem();
            item.setPosition(5);
            item.setComponent(component);
            int allMax = 0;
            for (int i = 0; i < items.size(); i++) {
                switch (items.get(i).getPosition()) {
                    case 0:
                        allMax++;
                        break;
                    default:
                        allMax += 2;
                        break;
                }
                // Items are walked while counting their spans, and the component goes right after
                // the first item where the running total reaches twice its index. Example: index 2
                // with spans 1,1,2 gives totals 1, 2 and 4, so it is inserted at position 3. If
                // the total never gets there, or the list is empty, the component is not added.
                if (allMax >= component.getIndex() * 2) {
                    items.add(i + 1, item);
                    return;
                }
            }
        }
    }

    public void addWeather(WeatherInfo info) {
        RecommendItem item = new RecommendItem();
        item.setPosition(4);
        item.setWeatherInfo(info);
        // The weather item always goes first, shifting every other item down by one. No notify is
        // sent.
        items.add(0, item);
    }

    public void addCollocations(List<Collocation> collocations) {
        for (int i = 0; i < collocations.size(); i++) {
            RecommendItem item = new RecommendItem();
            item.setPosition(0);
            item.setCollocation(collocations.get(i));
            String pic = item.getCollocation().collocationSurface;
            Collocation c = item.getCollocation();
            // A relative surface path is prefixed with the host and written back into the same
            // Collocation object, so later thumbnail and preview URLs start from a full address.
            pic = pic.startsWith("http") ? pic : AppConfig.host("https://img.cdn.example/") + pic;
            c.collocationSurface = pic;
            item.setCollocation(c);
            // Duplicates are judged by RecommendItem's equals, through List.contains.
            if (!items.contains(item)) {
                items.add(item);
            }
        }
    }

    /**
     * 调整顺序，使占两格的项从新的一行开始
     */
    public void arrange(boolean refresh) {
        // Example with spans 1,2,1: at i=1 the running total is 3 (odd), so the span-1 item at
        // index 2 moves to index 1, giving 1,1,2, and the total becomes 4.
        int total = 0;
        for (int i = 0; i < items.size(); i++) {
            total += spanOf(i);
            if (spanOf(i) == 2 && total % 2 == 1) {
                boolean find = false;
                for (int j = i + 1; j < items.size(); j++) {
                    if (spanOf(j) == 1) {
                        find = true;
                        total += spanOf(j);
                        RecommendItem item = items.remove(j);
                        items.add(i, item);
                        // The skip accounts for the moved item. Together with the loop's own step,
                        // this jumps past both the moved item and the span-2 item behind it, which
                        // are already counted in total.
                        i++;
                        break;
                    }
                }
                if (!find) {
                    // With no later span-1 item to pull forward, the span-2 item instead moves in
                    // front of the nearest earlier span-1 item, so that span-1 item is left at the
                    // end.
                    for (int k = i - 1; k >= 0; k--) {
                        if (spanOf(k) == 1) {
                            RecommendItem item = items.remove(i);
                            items.add(k, item);
                            break;
                        }
                    }
                }
            }
        }
        // Reordering alone changes nothing on screen. Only refresh=true redraws all rows.
        if (refresh) {
            notifyDataSetChanged();
        }
    }



    public Collocation getCollocationAt(int index) {
        // Returns null for any row that is not a collocation, so callers must check before use.
        return items.get(index).getPosition() == 0 ? items.get(index).getCollocation() : null;
    }

    public void removeItem(int position) {
        // The listener learns of the removal only after the row removal is announced to the
        // RecyclerView.
        items.remove(position);
        notifyItemRemoved(position);
        if (listener != null) {
            listener.onAfterDelete();
        }
    }

    private class AnswerClickListener implements View.OnClickListener {
        private QuestionCard card;
        private int position;
        private boolean answer;

        AnswerClickListener(int position, QuestionCard cardIn, boolean answerIn) {
            this.position = position;
            this.card = cardIn;
            answer = answerIn;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The answer is reported before the card is removed at its current position.
                listener.onQuestionCardAnswer(card, answer);
            }
            // The card is found by identity rather than by the stored position, because earlier
            // removals or insertions may have shifted its index since binding. If the card is
            // already gone, nothing is removed.
            int index = -1;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getQuestionCard() == card) {
                    index = i;
                    break;
                }
            }
            if (index < 0) {
                return;
            }
            items.remove(index);
            notifyItemRemoved(index);
        }
    }

    private static class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
        private QuestionCard card;
        private int index;

        CheckChangeListener(QuestionCard cardIn, int indexIn) {
            card = cardIn;
            index = indexIn;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Writes the state straight into the card's check array, so a rebind through
            // bindQuestion restores the user's choices.
            card.check[index] = isChecked;
        }
    }

    private static class LoginHolder extends FooterViewHolder {
        Button loginButton;

        LoginHolder(View itemView) {
            super(itemView);
            loginButton = itemView.findViewById(R.id.btn_login);
        }
    }

    private static class WeatherHolder extends FooterViewHolder {
        private TextView condition;
        private TextView temperature;
        private TextView advice;
        private ViewGroup layout;
        private ImageView weatherBg;

        WeatherHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.layout);
            weatherBg = itemView.findViewById(R.id.iv_weather_bg);
            temperature = itemView.findViewById(R.id.tv_temperature);
            condition = itemView.findViewById(R.id.tv_condition);
            advice = itemView.findViewById(R.id.tv_advise);
        }
    }

    private static class QuestionHolder extends FooterViewHolder {
        CheckBox question1Box;
        CheckBox question2Box;
        CheckBox question3Box;
        CheckBox question4Box;
        Button noButton;
        Button commitButton;

        QuestionHolder(View itemView) {
            super(itemView);
            question1Box = itemView.findViewById(R.id.cb_question_1);
            question2Box = itemView.findViewById(R.id.cb_question_2);
            question3Box = itemView.findViewById(R.id.cb_question_3);
            question4Box = itemView.findViewById(R.id.cb_question_4);

            noButton = itemView.findViewById(R.id.btn_question_no);
            commitButton = itemView.findViewById(R.id.btn_question_commit);
        }
    }

    private static class CollocationHolder extends FooterViewHolder {
        ImageView surface;
        LinearLayout deleteLayout;
        LineLimitFlowLayout labelLayout;
        TextView viewCount;
        TextView likeCount;

        boolean selectable;

        CollocationHolder(View itemView) {
            super(itemView);
            surface = itemView.findViewById(R.id.iv_surface);
            deleteLayout = itemView.findViewById(R.id.ll_delete);
            labelLayout = itemView.findViewById(R.id.nfl_label);
            labelLayout.setLineCount(1);
            viewCount = itemView.findViewById(R.id.tv_view);
            likeCount = itemView.findViewById(R.id.tv_like);
            selectable = true;
        }
    }

    private static class ImageHolder extends FooterViewHolder {
        private ImageView image;

        ImageHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv);
        }
    }

    /**
     * Receives every row action. Each call site checks the listener for null except
     * onCollocationClick, which is called unchecked.
     */
    public interface RecommendListener {
        void onCollocationClick(Collocation collocation, Bitmap cartoon, View view, int position);

        void onLogin();

        void onWeatherClick();

        void onQuestionCardAnswer(QuestionCard card, boolean b);

        void onAfterDelete();

        void onComponentClick(Component component);

        void onDelete(Collocation collocation, View view);

    }

    static class EmptyHolder extends FooterViewHolder {
        /**
         * Built with no item view, so its layout comes from whatever code creates it rather than
         * from this constructor.
         */
        protected EmptyHolder() {
            super(null);
        }
    }
}
