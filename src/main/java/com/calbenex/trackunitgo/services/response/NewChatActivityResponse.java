/*
 * Parsed reply whose channelMetadata lists one Message per channel. Each Message carries the unit,
 * follow state, sender, text, creation time and channel id, all read-only except itemType.
 */
package com.calbenex.trackunitgo.services.response;

import java.util.List;

/**
 * The latest message of each chat channel of the account, newest first.
 */
public class NewChatActivityResponse {
    /**
     * Null, not an empty list, when the reply has no channelMetadata key.
     */
    private List<Message> channelMetadata;

    public List<Message> getChannelMetadata() {
        return channelMetadata;
    }

    public static class Message {
        /**
         * itemType is the only field with a setter, so it can be assigned after parsing to
         * classify the row; it starts at 0.
         */
        private int itemType;
        private String unitId;
        private int followState;
        private String senderFriendlyName;
        private String messageText;
        /**
         * Kept as the raw text of the reply; nothing here parses it into a date.
         */
        private String created;
        private String channelId;

        public int getItemType() {
            return itemType;
        }

        public void setItemType(int itemType) {
            this.itemType = itemType;
        }

        public String getUnitId() {
            return unitId;
        }

        public int getFollowState() {
            return followState;
        }

        public String getSenderFriendlyName() {
            return senderFriendlyName;
        }

        public String getMessageText() {
            return messageText;
        }

        public String getCreated() {
            return created;
        }

        public String getChannelId() {
            return channelId;
        }
    }
}
