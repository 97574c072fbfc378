package com.calbenex.trackunitgo.helpers;

/**
 * What a DataLoaded action counted; getValue() is sent under TU_DATA_LOADED_TYPE.
 */
public enum DataLoadedType {
    AttentionListItems("Attention List Items"),
    UnreadChatItems("Unread Chat Items");

    private final String value;

    DataLoadedType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
