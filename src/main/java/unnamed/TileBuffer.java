package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The ring scroll buffer of a TileMap: an image a little larger than the view that holds the
 * cells around the camera. Map cell (row, col) lives at ((col * cellWidth) mod bufferWidth,
 * (row * cellHeight) mod bufferHeight); TileMap sets the fields and moves the ring.
 */
public final class TileBuffer {
    public int viewX;
    public int viewY;
    public int viewWidth;
    public int viewHeight;
    public int fillColor;
    public int cellWidth;
    public int cellHeight;
    public int mapRows;
    public int mapCols;
    public int bufferRows;
    public int bufferCols;
    public int bufferWidth;
    public int bufferHeight;
    public int offsetX;
    public int offsetY;
    public int wrapX;
    public int wrapY;
    public int firstRow;
    public int firstCol;
    public Image buffer;
    public Graphics bufferGraphics;
    public TileMap renderer;

    public TileBuffer(TileMap renderer) {
        this.renderer = renderer;
    }

    /** Repaints nRows x nCols cells from (row, col) into their ring slots; cells off the map stay background. */
    public final void drawCells(int row, int col, int nRows, int nCols) {
        for (int r = row; r < row + nRows; r++) {
            for (int c = col; c < col + nCols; c++) {
                // The second mod keeps slots non-negative for cells left of the map. With
                // cellWidth 16 and bufferWidth 256, col -1 gives -16, then (-16 + 256) % 256 =
                // 240.
                int px = ((c * this.cellWidth) % this.bufferWidth + this.bufferWidth) % this.bufferWidth;
                int py = ((r * this.cellHeight) % this.bufferHeight + this.bufferHeight) % this.bufferHeight;
                // Every slot is cleared first, so a cell off the map shows only fillColor, and no
                // stale cell from the ring's last lap remains.
                this.bufferGraphics.setColor(this.fillColor);
                this.bufferGraphics.fillRect(px, py, this.cellWidth, this.cellHeight);
                // Only cells on the map are drawn. Their index is row-major: r * mapCols + c.
                if (r >= 0 && r < this.mapRows && c >= 0 && c < this.mapCols)
                    this.renderer.drawCell(this.bufferGraphics, px, py, r * this.mapCols + c);
            }
        }
    }
}
