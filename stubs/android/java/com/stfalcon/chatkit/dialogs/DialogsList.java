// Stand-in for chatkit's DialogsList (com.stfalcon.chatkit, not served by the registry): a vertical RecyclerView
// for a DialogsListAdapter.
package com.stfalcon.chatkit.dialogs;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DialogsList extends RecyclerView {

    public DialogsList(Context context) {
        this(context, null);
    }

    public DialogsList(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialogsList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }
}
