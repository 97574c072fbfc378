package app.api.model;

import com.calbenex.trackunitgo.apollo.type.Criticality;

import java.util.Date;
import java.util.List;

/**
 * How urgently a machine needs attention: a severity, a score and the entries behind it.
 */
public class Assessment {
    private Integer score;
    private Criticality severity;
    private Object details;
    private List<Entry> entries;

    public Integer score() {
        return score;
    }

    public Criticality severity() {
        return severity;
    }

    public Object details() {
        return details;
    }

    public List<Entry> entries() {
        return entries;
    }

    public static class Entry {
        private Date time;

        public Date time() {
            return time;
        }
    }
}
