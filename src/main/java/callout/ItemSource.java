/*
 * Keeps the overlap-list rows in the order TouchHelper adds them; only code in this package can
 * add or clear, while outside callers read by count and index.
 */
package callout;

import java.util.ArrayList;

/**
 * The rows of the overlap list panel.
 */
public class ItemSource {
    private final ArrayList<DefaultProvider> rows = new ArrayList<DefaultProvider>();

    public int getItemCount() {
        return rows.size();
    }

    /**
     * null for an index out of range.
     */
    public DefaultProvider getItem(int index) {
        return (index >= 0 && index < rows.size()) ? rows.get(index) : null;
    }

    void add(DefaultProvider row) {
        rows.add(row);
    }

    void clear() {
        rows.clear();
    }
}
