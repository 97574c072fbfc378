/*
 * HashMap of analytics values preloaded with the attention and acknowledge states under their two
 * AnalyticsKey entries; the same strings stay in final fields, which later puts into the map do
 * not change.
 */
package app.chat;

import com.calbenex.trackunitgo.helpers.AnalyticsKey;

import java.util.HashMap;

class StateMap extends HashMap<AnalyticsKey, String> {
    final String attentionState;
    final String acknowledgeState;

    StateMap(String attentionState, String acknowledgeState) {
        super();
        this.attentionState = attentionState;
        this.acknowledgeState = acknowledgeState;

        put(AnalyticsKey.TU_ATTENTION_STATE, attentionState);
        put(AnalyticsKey.TU_ACKNOWLEDGE_STATE, acknowledgeState);
    }
}
