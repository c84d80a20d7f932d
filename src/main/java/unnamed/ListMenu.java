/*
 * Keeps the state of a scrollable grid menu: a row-major int cell table sized by setSize,
 * per-column widths in percent, a screen rectangle from setRect, and a selected row. The rows
 * shown are a window of visibleRows starting at scrollTop, which setCursor and ensureVisible move
 * to keep the selection shown.
 */
package unnamed;

public final class ListMenu {
    public GameMenu owner;
    public int type = -1;
    public int columnCount = 0; 
    public int[] columnWidths = null; 
    public int[] cells = null;

    
    public int x;
    public int y;
    public int width;
    public int height;
    public int scrollTop = 0; 
    public int visibleRows = 1;
    public int selected = 0; 
    public int count = 0; 

    public ListMenu(int location, int anchor, int gridSize, GameMenu owner) {
        this.owner = null;
        this.columnWidths = null;
        this.cells = null;
        this.scrollTop = 0;
        this.visibleRows = 1;
        this.selected = 0;
        this.count = 0;
        this.owner = owner;
        setSize(1, 1);
        setType(0);
    }
    
    public final void setType(int type) {
        this.type = type;
        scrollTop = 0;
        selected = 0;
    }

    /**
     * Replaces the cell table and splits 100 percent evenly with integer division, e.g. 3 columns
     * get 33 each, 99 in total; selected is not reset here.
     */
    public final void setSize(int rows, int columns) {
        columnCount = columns;
        cells = new int[rows * columns];
        columnWidths = new int[columns];
        scrollTop = 0;
        for (int i = 0; i < columnCount; i++) {
            columnWidths[i] = 100 / columnCount;
        }
        count = rows;
    }

    public final void setRect(int[] rect) {
        if (rect == null || rect.length != 4) {
            return;
        }
        x = rect[0];
        y = rect[1];
        width = rect[2];
        height = rect[3];
    }

    public final void setColumnWidth(int column, int columnWidth) {
        if(columnWidth > 0 && columnWidth <= 100) {
            columnWidths[column] = columnWidth;
        } else {
            System.out.println("Width is invalid");
        }
    }

    public final void setCell(int row, int column, int value) {
        // Row-major index: with 2 columns, row 1, column 1 is cells[3].
        cells[row * columnCount + column] = value;
    }

    public final int getCell(int row, int column) {
        return cells[row * columnCount + column];
    }

    /**
     * Clamps to 0..count-1 (count 0 leaves selected at -1), then walks scrollTop back from the
     * selection until it sits at least half a window down and the window fits. Example: count 10,
     * visibleRows 4, position 7 gives scrollTop 5, showing rows 5 to 8.
     */
    public final void setCursor(int position) {
        selected = position;
        if (selected < 0) {
            selected = 0;
        }
        if (selected >= count) {
            selected = count - 1;
        }
        scrollTop = selected;
        while (scrollTop > 0) {
            if (selected - scrollTop < visibleRows / 2 || scrollTop + visibleRows > count) {
                scrollTop--;
            } else {
                break;
            }
        }
    }

    /**
     * Scrolls the least amount that shows the selection: scrollTop 0, visibleRows 4, selected 5
     * gives scrollTop 2.
     */
    public void ensureVisible() {
        if (selected >= scrollTop + visibleRows) {
            scrollTop = selected - visibleRows + 1;
        }
        if (selected < scrollTop) {
            scrollTop = selected;
        }
    }

}
