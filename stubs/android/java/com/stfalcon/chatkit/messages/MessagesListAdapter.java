// Stand-in for chatkit's MessagesListAdapter (com.stfalcon.chatkit, not served by the registry): message rows
// built in code (text and time in a bubble; the sender's avatar beside others' messages), own messages (user id
// equal to senderId) on the right, the newest first (position 0); long-click starts selection, then clicks toggle
// it; delete by id; clear empties the list.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.utils.DateFormatter;

import java.util.ArrayList;
import java.util.List;

public class MessagesListAdapter<MESSAGE extends IMessage>
        extends RecyclerView.Adapter<MessagesListAdapter.MessageViewHolder> {

    private static final int OWN_BUBBLE = 0xFFBBDEFB;
    private static final int OTHER_BUBBLE = 0xFFEEEEEE;
    private static final int SELECTED_ROW = 0x552196F3;

    private final String senderId;
    private final ImageLoader imageLoader;
    private final List<MESSAGE> items = new ArrayList<>();
    private final List<MESSAGE> selected = new ArrayList<>();
    private SelectionListener selectionListener;
    private RecyclerView recyclerView;

    public MessagesListAdapter(String senderId, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.imageLoader = imageLoader;
    }

    public interface SelectionListener {
        void onSelectionChanged(int count);
    }

    /**
     * No method here registers this listener, so no older page is ever requested; chatkit's
     * adapter takes one through setLoadMoreListener and calls it as the list scrolls toward its
     * end.
     */
    public interface OnLoadMoreListener {
        void onLoadMore(int page, int totalItemsCount);
    }

    public void enableSelectionMode(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Only the message goes in; chatkit's adapter also inserts a date header row when a message
     * starts another day, so no date headers ever appear here.
     */
    public void addToStart(MESSAGE message, boolean scroll) {
        items.add(0, message);
        notifyItemInserted(0);
        if (scroll && recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /** A copy, so the caller may delete while going through it. */
    public ArrayList<MESSAGE> getSelectedMessages() {
        return new ArrayList<>(selected);
    }

    public void deleteById(String id) {
        for (int i = items.size() - 1; i >= 0; i--) {
            MESSAGE message = items.get(i);
            if (id.equals(message.getId())) {
                items.remove(i);
                notifyItemRemoved(i);
                if (selected.remove(message)) {
                    notifySelectionChanged();
                }
            }
        }
    }

    public void clear() {
        items.clear();
        selected.clear();
        notifyDataSetChanged();
    }

    public void unselectAllItems() {
        selected.clear();
        notifyDataSetChanged();
        notifySelectionChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageViewHolder(parent.getContext());
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        MESSAGE message = items.get(position);
        boolean own = message.getUser() != null && senderId.equals(message.getUser().getId());
        LinearLayout row = (LinearLayout) holder.itemView;
        row.setGravity(own ? Gravity.END : Gravity.START);
        row.setBackgroundColor(selected.contains(message) ? SELECTED_ROW : Color.TRANSPARENT);
        ((GradientDrawable) holder.bubble.getBackground()).setColor(own ? OWN_BUBBLE : OTHER_BUBBLE);
        holder.text.setText(message.getText());
        holder.time.setText(DateFormatter.format(message.getCreatedAt(), DateFormatter.Template.TIME));

        String avatar = own || message.getUser() == null ? null : message.getUser().getAvatar();
        boolean showAvatar = !TextUtils.isEmpty(avatar) && imageLoader != null;
        holder.avatar.setVisibility(showAvatar ? View.VISIBLE : View.GONE);
        if (showAvatar) {
            imageLoader.loadImage(holder.avatar, avatar, null);
        }

        row.setOnLongClickListener(v -> {
            if (selectionListener == null) {
                return false;
            }
            toggleSelection(message);
            return true;
        });
        row.setOnClickListener(v -> {
            if (selectionListener != null && !selected.isEmpty()) {
                toggleSelection(message);
            }
        });
    }

    private void toggleSelection(MESSAGE message) {
        if (!selected.remove(message)) {
            selected.add(message);
        }
        notifyItemChanged(items.indexOf(message));
        notifySelectionChanged();
    }

    private void notifySelectionChanged() {
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selected.size());
        }
    }

    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final LinearLayout bubble;
        final TextView text;
        final TextView time;

        MessageViewHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout row = (LinearLayout) itemView;
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            int pad = dp(context, 8);
            row.setPadding(pad, pad / 2, pad, pad / 2);

            avatar = new ImageView(context);
            LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(dp(context, 40), dp(context, 40));
            avatarParams.setMarginEnd(pad);
            row.addView(avatar, avatarParams);

            bubble = new LinearLayout(context);
            bubble.setOrientation(LinearLayout.VERTICAL);
            bubble.setPadding(pad, pad, pad, pad);
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(dp(context, 12));
            bubble.setBackground(shape);
            text = new TextView(context);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            text.setTextColor(Color.BLACK);
            bubble.addView(text);
            time = new TextView(context);
            time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            time.setTextColor(Color.DKGRAY);
            time.setGravity(Gravity.END);
            bubble.addView(time);
            row.addView(bubble, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        private static int dp(Context context, int value) {
            return Math.round(value * context.getResources().getDisplayMetrics().density);
        }
    }
}
