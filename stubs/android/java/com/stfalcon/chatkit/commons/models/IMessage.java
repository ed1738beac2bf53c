// Stand-in for chatkit's IMessage (com.stfalcon.chatkit, not served by the registry): what the lists read from a
// message.
package com.stfalcon.chatkit.commons.models;

import java.util.Date;

public interface IMessage {
    String getId();

    String getText();

    IUser getUser();

    Date getCreatedAt();
}
