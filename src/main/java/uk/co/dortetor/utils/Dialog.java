package uk.co.dortetor.utils;

import com.stfalcon.chatkit.commons.models.IDialog;

import java.util.List;

import uk.co.dortetor.model.Message;
import uk.co.dortetor.model.User;

/**
 * One row of the thread list: the thread id (cguid), the other participant's name and picture,
 * both users (the other one first), the last message and the unread count.
 */
public class Dialog implements IDialog<Message> {

    private final String id;
    private final String dialogName;
    private final String dialogPhoto;
    private final List<User> users;
    private Message lastMessage;
    private final int unreadCount;

    public Dialog(String id, String dialogName, String dialogPhoto, List<User> users, Message lastMessage,
                  int unreadCount) {
        this.id = id;
        this.dialogName = dialogName;
        this.dialogPhoto = dialogPhoto;
        this.users = users;
        this.lastMessage = lastMessage;
        this.unreadCount = unreadCount;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getDialogName() {
        return dialogName;
    }

    @Override
    public String getDialogPhoto() {
        return dialogPhoto;
    }

    @Override
    public List<User> getUsers() {
        return users;
    }

    @Override
    public Message getLastMessage() {
        return lastMessage;
    }

    @Override
    public void setLastMessage(Message lastMessage) {
        this.lastMessage = lastMessage;
    }

    @Override
    public int getUnreadCount() {
        return unreadCount;
    }
}
