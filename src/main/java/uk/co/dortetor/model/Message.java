package uk.co.dortetor.model;

import com.stfalcon.chatkit.commons.models.IMessage;

import java.util.Date;

/**
 * One chat message: its id (the push key under messages/<cguid>), the sending user, the text and
 * when it was sent. Without a date it counts as sent now.
 */
public class Message implements IMessage {

    private String id;
    private User user;
    private String text;
    private Date createdAt;

    public Message() {
    }

    public Message(String id, User user, String text) {
        this(id, user, text, new Date());
    }

    public Message(String id, User user, String text, Date createdAt) {
        this.id = id;
        this.user = user;
        this.text = text;
        this.createdAt = createdAt;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }
}
