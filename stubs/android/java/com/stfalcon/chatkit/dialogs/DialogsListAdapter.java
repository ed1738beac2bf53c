// Stand-in for chatkit's DialogsListAdapter (com.stfalcon.chatkit, not served by the registry): one row per
// conversation, inflated from the app's row layout and bound through chatkit's row ids (dialogAvatar,
// dialogName, dialogDate, dialogLastMessage, dialogUnreadBubble; any of them may be absent); add, update,
// delete by id, sort by last message date, click and long-click listeners, a dates formatter.
package com.stfalcon.chatkit.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IDialog;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.utils.DateFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Keeps the conversations in one list in display order, binds each row's views that are present
 * from its dialog, and attaches the click listeners again on every bind. Rows change here only
 * through add, update by id, move on a new message, delete and sort, unlike chatkit, which also
 * offers setItems and clear.
 */
public class DialogsListAdapter<DIALOG extends IDialog>
        extends RecyclerView.Adapter<DialogsListAdapter.DialogViewHolder> {

    private final List<DIALOG> items = new ArrayList<>();
    private final int itemLayoutId;
    private final ImageLoader imageLoader;
    private OnDialogClickListener<DIALOG> onDialogClickListener;
    private OnDialogLongClickListener<DIALOG> onDialogLongClickListener;
    private DateFormatter.Formatter datesFormatter;

    public DialogsListAdapter(int itemLayoutId, ImageLoader imageLoader) {
        this.itemLayoutId = itemLayoutId;
        this.imageLoader = imageLoader;
    }

    public interface OnDialogClickListener<DIALOG extends IDialog> {
        void onDialogClick(DIALOG dialog);
    }

    public interface OnDialogLongClickListener<DIALOG extends IDialog> {
        void onDialogLongClick(DIALOG dialog);
    }

    public void setOnDialogClickListener(OnDialogClickListener<DIALOG> listener) {
        this.onDialogClickListener = listener;
    }

    public void setOnDialogLongClickListener(OnDialogLongClickListener<DIALOG> listener) {
        this.onDialogLongClickListener = listener;
    }

    public void setDatesFormatter(DateFormatter.Formatter datesFormatter) {
        this.datesFormatter = datesFormatter;
        notifyDataSetChanged();
    }

    public void addItem(DIALOG dialog) {
        items.add(dialog);
        notifyItemInserted(items.size() - 1);
    }

    public void updateItemById(DIALOG dialog) {
        int position = indexOf(dialog.getId());
        if (position >= 0) {
            items.set(position, dialog);
            notifyItemChanged(position);
        }
    }

    /** Sets the last message of the row with this id and moves the row to the top; false when there is none. */
    @SuppressWarnings("unchecked")
    public boolean updateDialogWithMessage(String dialogId, IMessage message) {
        int position = indexOf(dialogId);
        if (position < 0) {
            return false;
        }
        DIALOG dialog = items.get(position);
        dialog.setLastMessage(message);
        notifyItemChanged(position);
        if (position != 0) {
            items.remove(position);
            items.add(0, dialog);
            notifyItemMoved(position, 0);
        }
        return true;
    }

    public void deleteById(String id) {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (id.equals(items.get(i).getId())) {
                items.remove(i);
                notifyItemRemoved(i);
            }
        }
    }

    /** Newest last message first; rows without a last message go to the end. */
    public void sortByLastMessageDate() {
        Collections.sort(items, (a, b) -> Long.compare(lastMessageTime(b), lastMessageTime(a)));
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public DialogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
        return new DialogViewHolder(row);
    }

    @Override
    public void onBindViewHolder(DialogViewHolder holder, int position) {
        DIALOG dialog = items.get(position);
        IMessage last = dialog.getLastMessage();
        if (holder.name != null) {
            holder.name.setText(dialog.getDialogName());
        }
        if (holder.lastMessage != null) {
            holder.lastMessage.setText(last == null ? "" : last.getText());
        }
        if (holder.date != null) {
            Date date = last == null ? null : last.getCreatedAt();
            holder.date.setText(date == null ? "" : formatDate(date));
        }
        if (holder.unreadBubble != null) {
            int unread = dialog.getUnreadCount();
            holder.unreadBubble.setText(String.valueOf(unread));
            holder.unreadBubble.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        }
        if (holder.avatar != null && imageLoader != null) {
            imageLoader.loadImage(holder.avatar, dialog.getDialogPhoto(), null);
        }
        holder.itemView.setOnClickListener(v -> {
            if (onDialogClickListener != null) {
                onDialogClickListener.onDialogClick(dialog);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (onDialogLongClickListener != null) {
                onDialogLongClickListener.onDialogLongClick(dialog);
            }
            return onDialogLongClickListener != null;
        });
    }

    private String formatDate(Date date) {
        if (datesFormatter != null) {
            return datesFormatter.format(date);
        }
        return DateFormatter.format(date, DateFormatter.isToday(date)
                ? DateFormatter.Template.TIME : DateFormatter.Template.STRING_DAY_MONTH_YEAR);
    }

    private int indexOf(String id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    private static long lastMessageTime(IDialog dialog) {
        IMessage last = dialog.getLastMessage();
        return last == null || last.getCreatedAt() == null ? Long.MIN_VALUE : last.getCreatedAt().getTime();
    }

    public static class DialogViewHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView date;
        final TextView lastMessage;
        final TextView unreadBubble;

        DialogViewHolder(View row) {
            super(row);
            avatar = find(row, "dialogAvatar");
            name = find(row, "dialogName");
            date = find(row, "dialogDate");
            lastMessage = find(row, "dialogLastMessage");
            unreadBubble = find(row, "dialogUnreadBubble");
        }

        /** The row's view with chatkit's id of this name in the app's resources, or null. */
        @SuppressWarnings("unchecked")
        private static <V extends View> V find(View row, String idName) {
            Context context = row.getContext();
            // Unlike chatkit, whose holder uses the library's own compiled ids, ids are looked up
            // by name in the app's package, so an id the app does not define leaves that field
            // null, and onBindViewHolder then skips that view.
            int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
            return id == 0 ? null : (V) row.findViewById(id);
        }
    }
}
