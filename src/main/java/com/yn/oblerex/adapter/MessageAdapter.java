/*
 * Shows a header at position 0, holding the unread count and a clean button, followed by messages
 * read from messages[position - 1]. Clicking an unread message marks it read on the shared Message
 * object, decrements unreadCount, rewrites the header text and calls onMessageRead. Any message
 * whose type is not "text" is also forwarded through onClick. The unread total comes from outside
 * via setUnreadCount, and addMessages does not notify the adapter.
 */
package com.yn.oblerex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yn.oblerex.R;
import com.yn.oblerex.data.bean.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<Message> messages;
    private MessageListener listener;
    /**
     * The header is inflated once and reused as the view of every header holder.
     */
    private View header;
    private TextView unreadText,cleanText;
    private int unreadCount;

    public MessageAdapter(Context context,MessageListener listener) {
        this.context = context;
        this.listener = listener;
        messages = new ArrayList<>();
        initHeader();
    }

    private void initHeader() {
        header = LayoutInflater.from(context).inflate(R.layout.header_message,null);
        unreadText = (TextView) header.findViewById(R.id.tv_unread);
        cleanText = (TextView) header.findViewById(R.id.tv_clean);
        cleanText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null)   listener.onClean();
            }
        });
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public int getItemCount() {
        // Adds one for the header, so an empty list still shows it.
        return messages != null ? messages.size() + 1 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // 2 is the header and 0 a message row.
        return position==0? 2:0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        MessageViewHolder holder = null;
        switch (viewType) {
            case 0:
                View view = View.inflate(context, R.layout.item_message, null);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder = new MessageViewHolder(view, viewType);
                break;
            case 2:
                // The header holder finds no child views, since the header's own fields are kept
                // on the adapter.
                holder = new MessageViewHolder(header,viewType);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case 0:
                bindMessage((MessageViewHolder) holder, position);
                break;
        }
    }

    private void bindMessage(final MessageViewHolder holder, final int position) {
        if(holder.getItemViewType()== 0){
            // Skips the header, so position 1 shows messages.get(0).
            final Message message = messages.get(position-1);
            // Strips literal backslash-t character pairs, not tab characters.
            holder.contentView.setText(message.getContent().replace("\\t",""));
            // Each dash in the date string becomes a dot.
            holder.dateView.setText(message.getCreated_at().replace("-","."));
            if (message.getType().equals("text")) {
                holder.arrowView.setVisibility(View.GONE);
            } else if(message.getType().equals("link")){
                holder.arrowView.setVisibility(View.VISIBLE);
            }
            // The first message uses the line_item_22 backgrounds and the rest use line_item_02,
            // with a read value above 0 choosing the read variant.
            if(position==1){
                if (message.getRead() > 0) {
                    holder.itemView.setBackgroundResource(R.drawable.line_item_22);
                }else{
                    holder.itemView.setBackgroundResource(R.drawable.line_item_22_unread);
                }
            }else {
                if (message.getRead() > 0) {
                    holder.itemView.setBackgroundResource(R.drawable.line_item_02);
                } else {
                    holder.itemView.setBackgroundResource(R.drawable.line_item_02_unread);
                }
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only unread messages are changed here; the read flag is set on the Message
                    // itself, so a later rebind shows the read background.
                    if (message.getRead() == 0) {
                        message.setRead(1);
                        if(position==1){
                            holder.itemView.setBackgroundResource(R.drawable.line_item_22);
                        }else {
                            holder.itemView.setBackgroundResource(R.drawable.line_item_02);
                        }
                        unreadCount--;
                        // The header text here uses a fixed suffix, while setUnreadCount formats
                        // with the how_many_unread string; changing one does not change the other.
                        unreadText.setText(unreadCount+"条未读");
                        if(listener!=null)   listener.onMessageRead(message);
                    }
                    // Link messages and any other non-text type go to onClick; plain text messages
                    // do not.
                    if (!message.getType().equals("text")) {
                        if(listener!=null)   listener.onClick(message);
                    }
                }
            });
        }
    }
    public void addMessages(List<Message> messages) {
        // Does not notify the adapter; the caller must refresh it.
        this.messages.addAll(messages);
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
        // e.g. a count of 3 shows "3" followed by the how_many_unread string.
        unreadText.setText(String.format(Locale.CHINESE, "%d%s", unreadCount,context.getResources().getString(R.string.how_many_unread)));
    }


    public static interface MessageListener {
        void onClick(Message message);
        void onMessageRead(Message message);
        void onClean();
    }

    /**
     * The text and arrow fields are set only for type 0 and stay null in the header holder.
     */
    protected static class MessageViewHolder extends RecyclerView.ViewHolder {
        protected TextView contentView, dateView;
        protected ImageView arrowView;
        public MessageViewHolder(View view,int  viewType) {
            super(view);
            switch(viewType){
                case 0:
                    contentView = (TextView) view.findViewById(R.id.tv_content);
                    dateView = (TextView) view.findViewById(R.id.tv_date);
                    arrowView = (ImageView) view.findViewById(R.id.iv_goto);
                    break;
                case 2:
                    break;
            }
        }
    }

    public List<Message> getMessages() {
        return messages;
    }
}
