package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The ranking list of MainScreen's scene 60003 (filled by GameScreen.initListView): the rows of
 * ListModel, the selected row and the first row shown. Columns are given in percent of the width:
 * the first shows the place and player id, the second the score. One list exists, so it is static.
 */
public final class ListView {
	public static int rowHeight = 20;
	public static int selection, top, visibleRows = 1, itemCount;
	private static int[] columnWidths = {100};

	public static void setSelection(int row) {
		selection = row;
	}

	public static void setSize(int rows, int columns) {
		itemCount = rows;
		columnWidths = new int[columns];
		for (int i = 0; i < columns; i++) {
			// Integer division, so 3 columns get 33 percent each and 1 percent is left over.
			columnWidths[i] = 100 / columns;
		}
	}

	public static void setVisibleRows(int rows) {
		visibleRows = rows;
	}

	public static void setItemCount(int count) {
		itemCount = count;
	}

	public static void setColumnWidth(int column, int percent) {
		columnWidths[column] = percent;
	}

	/** Puts row at the top, as far as the rows reach. */
	public static void scrollTo(int row) {
		// Clamped to 0..itemCount - visibleRows, so with fewer rows than fit, top stays 0. With 10
		// rows and 4 visible, row 8 gives top 6.
		top = Math.max(0, Math.min(row, itemCount - visibleRows));
	}

	/** Moves the selection by step rows and keeps it in view. */
	public static void move(int step) {
		// Clamped to 0..itemCount - 1. With no rows the outer max keeps it at 0.
		selection = Math.max(0, Math.min(selection + step, itemCount - 1));
		if (selection < top) {
			top = selection;
		} else if (selection >= top + visibleRows) {
			// Makes the selection the last visible row: row 7 with 4 visible gives top 4.
			top = selection - visibleRows + 1;
		}
	}

	public static void paint(Graphics g) {
		// The score column starts its percent of 220 pixels past the 10-pixel margin: 50 percent
		// gives x 120.
		int x1 = 10 + 220 * columnWidths[0] / 100;
		// itemCount must not exceed ListModel.items.length, since rows are read up to it.
		for (int i = top; i < itemCount && i < top + visibleRows; i++) {
			int y = 25 + (i - top) * rowHeight;
			g.setColor(i == selection ? 0xffcc00 : 0xffffff);
			g.drawString((i + 1) + ". " + ListModel.items[i].uid, 10, y, Graphics.LEFT | Graphics.TOP);
			g.drawString(String.valueOf(ListModel.items[i].score), x1, y, Graphics.LEFT | Graphics.TOP);
		}
	}
}
