package com.tormelin.zone.personal;

import model.UserInfo;

/**
 * Private messages: one entry is the user a conversation is with.
 */
public class MessageMetaData {
    public static class Entry extends UserInfo {
        /** Messages not read yet. */
        public int noRead;
        /** Where the conversation was opened from. */
        public int source;
    }
}
