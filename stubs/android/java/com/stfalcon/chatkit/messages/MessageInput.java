// Stand-in for chatkit's MessageInput (com.stfalcon.chatkit, not served by the registry): a text field (child 0)
// and a send button (child 1); send hands the text to the InputListener and clears the field when it returns
// true.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class MessageInput extends LinearLayout {
    private final EditText messageInput;
    private InputListener inputListener;

    public interface InputListener {
        boolean onSubmit(CharSequence input);
    }

    public MessageInput(Context context) {
        this(context, null);
    }

    public MessageInput(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attributes reach only LinearLayout here; chatkit's MessageInput also reads its own style
     * attributes, such as the input hint and the attachment button, and this stub applies none of
     * them.
     */
    public MessageInput(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        messageInput = new EditText(context);
        addView(messageInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        ImageButton sendButton = new ImageButton(context);
        sendButton.setImageResource(android.R.drawable.ic_menu_send);
        sendButton.setOnClickListener(v -> submit());
        addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    private void submit() {
        CharSequence text = messageInput.getText();
        if (TextUtils.isEmpty(text.toString().trim()) || inputListener == null) {
            return;
        }
        if (inputListener.onSubmit(text)) {
            messageInput.setText("");
        }
    }
}
