/*
 * Parses a whole precheck chat body in one step. BaseMessage supplies type and created, and the
 * payload is typed as Precheck, so Gson fills the nested items and inputs without a second parse.
 * Every class here only exposes getters over fields that Gson sets.
 */
package com.calbenex.trackunitgo.services.chat.models;

import java.util.List;

/**
 * A "precheck" body: {"type": "precheck", "created": "...", "payload": {"customerName": "...", "templateName": "...",
 * "precheckItems": [{"itemType": 0|1|2 (2 = not applicable), "itemPositive": true, "header": "...", "text": "...",
 * "itemText": "...", "precheckInputItems": [{"text": "...", "value": "..."}]}]}}.
 */
public class PrecheckMessage extends BaseMessage<PrecheckMessage.Precheck> {

    /**
     * The payload itself; getPayload returns null when the body has none.
     */
    public static class Precheck {
        private String customerName;
        private String templateName;
        private List<PrecheckItem> precheckItems;

        public String getCustomerName() {
            return customerName;
        }

        public String getTemplateName() {
            return templateName;
        }

        public List<PrecheckItem> getPrecheckItems() {
            return precheckItems;
        }
    }

    public static class PrecheckItem {
        /**
         * Stays 0 when absent, the same as an item typed 0.
         */
        private int itemType;
        /**
         * False when absent.
         */
        private boolean itemPositive;
        private String header;
        private String text;
        private String itemText;
        /**
         * Null when the item has no inputs; it is empty only when the body sends [].
         */
        private List<PrecheckInputItem> precheckInputItems;

        public int getItemType() {
            return itemType;
        }

        public boolean isItemPositive() {
            return itemPositive;
        }

        public String getHeader() {
            return header;
        }

        public String getText() {
            return text;
        }

        public String getItemText() {
            return itemText;
        }

        public List<PrecheckInputItem> getPrecheckInputItems() {
            return precheckInputItems;
        }
    }

    /**
     * Both strings are kept as sent; value is not parsed as a number.
     */
    public static class PrecheckInputItem {
        private String text;
        private String value;

        public String getText() {
            return text;
        }

        public String getValue() {
            return value;
        }
    }
}
