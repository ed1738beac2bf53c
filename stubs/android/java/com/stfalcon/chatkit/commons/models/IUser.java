// Stand-in for chatkit's IUser (com.stfalcon.chatkit, not served by the registry): what the lists read from a
// chat participant.
package com.stfalcon.chatkit.commons.models;

public interface IUser {
    String getId();

    String getName();

    String getAvatar();
}
