/*
 * Holds grid layout settings: column and row counts, spacing, padding, a label and minimum and
 * maximum width and height. Each value is stored and returned exactly as given.
 */
package app.model;

public class DisplayOptions {
    private int columnCount;
    private int rowCount;
    private int spacing;
    private int padding;
    /**
     * label is null until setLabel is called, and every int starts at 0.
     */
    private String label;
    /**
     * Minimum and maximum bounds are stored independently, and nothing keeps the minimum at or
     * below the maximum. For example, minWidth 300 and maxWidth 200 are both returned unchanged.
     */
    private int minWidth;
    private int maxWidth;
    private int minHeight;
    private int maxHeight;

    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public String getLabel() {
        return label;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public int getMinWidth() {
        return minWidth;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }
}
