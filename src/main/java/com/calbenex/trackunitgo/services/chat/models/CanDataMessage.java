/*
 * Gson target for a "candata" chat payload: a list of named readings, with each value and unit
 * kept as strings.
 */
package com.calbenex.trackunitgo.services.chat.models;

import java.util.List;

/**
 * A "candata" body: {"canParameters": [{"parameter": "Battery", "value": "12", "unit": "V"}, ...]}.
 */
public class CanDataMessage {
    /**
     * Null when the body has no canParameters key, because Gson leaves unset fields null.
     */
    private List<CanParameter> canParameters;

    public List<CanParameter> getCanParameters() {
        return canParameters;
    }

    public static class CanParameter {
        private String parameter;
        private String value;
        private String unit;

        public String getParameter() {
            return parameter;
        }

        public String getValue() {
            return value;
        }

        public String getUnit() {
            return unit;
        }
    }
}
