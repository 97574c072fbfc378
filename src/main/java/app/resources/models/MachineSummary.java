package app.resources.models;

/**
 * Totals of a paged machine search.
 */
public class MachineSummary {
    private int total;

    public int getTotal() {
        return total;
    }
}
