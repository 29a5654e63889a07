/*
 * Lists articles on top of LoadMoreAdapter by plugging into its footer hooks. The base reports
 * view types, creates holders and binds rows first, and this class handles only the rows it marks
 * as articles. getItemViewType turns the base's type 101 into viewTypeArticle, and
 * createFooterHolder inflates an article row when the base returns no holder. bindFooter then
 * fills that row from the articles list. Adding or clearing articles does not notify the
 * RecyclerView.
 */
package com.yn.oblerex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yn.oblerex.R;
import com.yn.oblerex.app.ImageUrls;
import com.yn.oblerex.data.bean.Article;

import java.util.ArrayList;
import java.util.List;

/**
 * Article rows (surface picture, title, author) followed by the load-more footer.
 */
public class ArticleAdapter extends LoadMoreAdapter {

    /**
     * The type given to rows the base reports as 101; every other base type passes through
     * unchanged.
     */
    private final int viewTypeArticle = 1;

    private List<Article> articles;
    private OnItemClickListener listener;

    public ArticleAdapter(Context context) {
        super(context);
        articles = new ArrayList<>();
    }

    /**
     * Extends FooterViewHolder so it fits the base's createFooterHolder and bindFooter signatures.
     */
    private class ArticleViewHolder extends LoadMoreAdapter.FooterViewHolder {

        private ImageView surface;
        private TextView titleText;
        private TextView authorText;

        ArticleViewHolder(View view) {
            super(view);
            surface = (ImageView) view.findViewById(R.id.iv_surface);
            titleText = (TextView) view.findViewById(R.id.tv_title);
            authorText = (TextView) view.findViewById(R.id.tv_author);
        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getContentCount() {
        return articles.size();
    }

    @Override
    public int getItemViewType(int position) {
        int type = super.getItemViewType(position);
        return type == 101 ? viewTypeArticle : type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Creation goes through createFooterHolder, so the base keeps its own row types and this
        // class adds only the article one.
        return createFooterHolder(parent, viewType);
    }

    @Override
    public FooterViewHolder createFooterHolder(ViewGroup parent, int viewType) {
        FooterViewHolder holder = super.createFooterHolder(parent, viewType);
        if (holder == null && viewType == viewTypeArticle) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_article, parent, false);
            holder = new ArticleViewHolder(view);
        }
        return holder;
    }

    @Override
    public void bindFooter(FooterViewHolder holder, int position) {
        super.bindFooter(holder, position);
        // The base binds first; article rows then index articles by their adapter position.
        if (holder.getItemViewType() == viewTypeArticle) {
            bindArticle((ArticleViewHolder) holder, position);
        }
    }

    private void bindArticle(ArticleViewHolder holder, int position) {
        final Article article = articles.get(position);
        // A null surface URL skips Glide, so no image request is made for that row.
        if (article.getSurfaceUrl() != null) {
            Glide.with(context)
                    .load(ImageUrls.resolve(article.getSurfaceUrl()))
                    .placeholder(R.mipmap.md_placeholder)
                    .centerCrop()
                    .into(holder.surface);
        }
        holder.titleText.setText(article.getTitle());
        holder.authorText.setText(article.getAuthor());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still receives
                // clicks.
                if (listener != null) {
                    listener.onItemClick(article);
                }
            }
        });
    }

    /**
     * Skips articles already listed. Nothing is notified; the caller refreshes the rows.
     */
    public void addItems(List<Article> items) {
        // Duplicates are found with Article's equals, including within the same batch: adding [a,
        // b, a] to an empty list keeps [a, b]. Each check scans the whole list.
        for (Article article : items) {
            if (!articles.contains(article)) {
                articles.add(article);
            }
        }
    }

    public void clear() {
        articles.clear();
    }

    public interface OnItemClickListener {
        void onItemClick(Article article);
    }
}
