/*
 * Loads a level map from entries of LevelScene.tileSet and answers drawing and cell queries on it.
 * The map has per-layer objects (sprites, renderer-drawn tiles, doors, NPCs, spawns, animated
 * areas), a grid of background cells, and per-cell attribute and value tables. loadMap is the
 * entry point. It picks the entry with getMapGroupIndex and calls loadMapData, loadAttributes,
 * loadValues and then buildAnimations; for maps with cells it also sets up a wrap-around
 * TileBuffer. After loading, the scene keeps that buffer over the camera with scrollX, scrollY and
 * resetScroll, draws with paintSprites and paintLayer, and queries cells with indexAt,
 * getAttribute and getValue. The spawn lists are static, so every instance shares them and each
 * load replaces them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

    public final class TileMap
    {

        /**
         * Keeps the scene that supplies the map-object hooks (allocateMapObjects, createMapObject,
         * drawMapObject, isActorType, isLadderAt); nothing is loaded until loadMap runs.
         */
        public TileMap(LevelScene levelscene)
        {
            game = levelscene;
        }

        /**
         * Replaces whatever map was loaded before. index, s and mapMain choose the map entry
         * through getMapGroupIndex. The attribute table is read from that entry minus
         * LevelScene.scrollStep, and the value table from the attribute entry plus
         * LevelScene.scrollLimit. Example: index 1, mapMain 0 and s 2 give entry 35, so attributes
         * come from 35 - scrollStep.
         */
        public final void loadMap(int index, int s, int mapMain)
        {
            xPositions = null;
            yPositions = null;
            // Renderers of the previous map are released before the per-layer arrays are rebuilt;
            // a null slot belongs to a sprite layer.
            if(cellRenderers != null)
            {
                for(int j = 0; j < cellRenderers.length; j++)
                    if(cellRenderers[j] != null)
                    {
                        cellRenderers[j].release();
                        cellRenderers[j] = null;
                    }

                cellRenderers = null;
            }
            // The old buffer image and graphics are dropped here; a new TileBuffer replaces this
            // one further down only when the new map has cells.
            if(scrollBuffer != null)
            {
                scrollBuffer.buffer = null;
                scrollBuffer.bufferGraphics = null;
                scrollBuffer.renderer = null;
            }
            // Read errors are only printed, and the steps after the catch still run on whatever
            // fields had been set.
            try
            {
                    int k=0;
                    System.out.println("getMapGroupIndex(index, s, mapMain):" + getMapGroupIndex(index, s, mapMain));
                    loadMapData(getMapGroupIndex(index, s, mapMain));
                    System.out.println("index=" + index+"Map.attrIndex="+k+"Map.groupIndex="+ LevelScene.scrollStep+"getMapGroupIndex(index,s)="+getMapGroupIndex(index, s, mapMain));
                    // k becomes the map entry minus LevelScene.scrollStep; the value table sits
                    // scrollLimit entries past it.
                    k+= getMapGroupIndex(index, s, mapMain);
                    k -= LevelScene.scrollStep;

                    loadAttributes(k);
                    loadValues(k + LevelScene.scrollLimit);                    
            }
            catch(java.lang.Exception exception)
            {
                exception.printStackTrace();
            }
            // This must follow loadMapData, because it sizes its arrays from animCount and reads
            // types and positions.
            buildAnimations();
            // hasScroll is set only when the map has cells.
            if(hasScroll)
            {
                scrollBuffer = new TileBuffer(this);
                TileBuffer buf = scrollBuffer;
                // The buffer is two cells larger than the view in each direction, so a new column
                // or row can be drawn off-screen. With a 240-pixel view and 16-pixel cells that is
                // 240 / 16 + 2 = 17 cells, or 272 pixels, and the centring below gives an offset
                // of -16.
                int visibleRows = LevelScene.getViewHeight() / cellHeight + 2;
                int visibleCols = LevelScene.getViewWidth() / cellWidth + 2;
                buf.viewX = LevelScene.getViewX();
                buf.viewY = LevelScene.getViewY();
                buf.viewWidth = LevelScene.getViewWidth();
                buf.viewHeight = LevelScene.getViewHeight();
                buf.fillColor = backgroundColor;
                buf.cellWidth = cellWidth;
                buf.cellHeight = cellHeight;
                buf.mapRows = rows;
                buf.mapCols = cols;
                buf.bufferRows = visibleRows;
                buf.bufferCols = visibleCols;
                buf.bufferWidth = buf.bufferCols * buf.cellWidth;
                buf.bufferHeight = buf.bufferRows * buf.cellHeight;
                // center the buffer over the view
                buf.offsetX = -1 * ((buf.bufferWidth - buf.viewWidth) / 2);
                buf.offsetY = -1 * ((buf.bufferHeight - buf.viewHeight) / 2);
                // Starting wrap at zero with firstRow and firstCol at zero matches the rule the
                // scroll methods keep: wrapX equals firstCol * cellWidth modulo bufferWidth, and
                // likewise for Y. The image holds only the background colour until cells are drawn
                // into it.
                buf.wrapX = 0;
                buf.wrapY = 0;
                buf.firstRow = 0;
                buf.firstCol = 0;
                buf.buffer = Image.createImage(buf.bufferWidth, buf.bufferHeight);
                buf.bufferGraphics = buf.buffer.getGraphics();
                buf.bufferGraphics.setColor(buf.fillColor);
                buf.bufferGraphics.fillRect(0, 0, buf.bufferWidth, buf.bufferHeight);
            }
        }

        /**
         * Walks every layer tile and every non-empty background cell, loads its tile set and asks
         * for the image through getCachedImage; nothing is drawn or freed here. Layer tiles use
         * the low 10 bits of tileIds and the bank in tileBanks, cells use cellIndexes and
         * cellBinIds. Afterwards tileArchive points at the last set loaded.
         */
        public final void releaseCells()
        {
            for(int layer = layerCount - 1; layer >= 0; layer--)
            {
                int tile = tileIds[layer] & 0x3ff;
                tileArchive = LevelScene.loadTileSet(tileBanks[layer]);
                if(tileArchive != null)
                    tileArchive.getCachedImage(tile);
            }

            for(int row = 0; row < rows; row++)
            {
                for(int col = 0; col < cols; col++)
                {
                    int cell = row * cols + col;
                    if(cellIndexes[cell] != -1)
                    {
                        tileArchive = LevelScene.loadTileSet(cellBinIds[cell]);
                        if(tileArchive != null)
                            tileArchive.getCachedImage(cellIndexes[cell]);
                    }
                }
            }

        }

        /**
         * Returns -1 when the index is outside the table or when no value table was read, since
         * valueCount stays 0. It also returns -1 for cells without an entry, because loadValues
         * presets every cell to -1 and marks every cell valid.
         */
        public final int getValue(int index)
        {
            if(index < 0 || index >= valueCount)
                return -1;
            if(valueValid[index])
                return valueData[index];
            else
                return -1;
        }

        /**
         * Draws only the layers whose type equals type. It goes from the last layer to the first,
         * so lower-numbered layers end up painted over higher ones. x and y are the map origin,
         * added to each layer position before LevelScene.toViewX and toViewY convert it to screen
         * space.
         */
        public final void paintLayer(int x, int y, int type)
        {
            for(int layer = layerCount - 1; layer >= 0; layer--)
            {
                if(types[layer] != type)
                    continue;
                // The low 10 bits select the image, and bits 12-14 are the transform passed to
                // ImageDrawer.drawTransformed.
                int tile = tileIds[layer] & 0x3ff;
                // Sprite layers are skipped when the image lies outside the view. Renderer layers
                // draw through the renderer of their layer.
                if(usesSprite[layer])
                {
                    tileArchive = LevelScene.loadTileSet(tileBanks[layer]);
                    if(tileArchive != null)
                    {
                        // getImage leaves its result in currentImage, which is checked for null
                        // before its size is used.
                        tileArchive.getImage(tile, (byte)-1, 100);
                        if(tileArchive.currentImage != null && LevelScene.isInView(x + xPositions[layer], y + yPositions[layer], tileArchive.currentImage.getWidth(), tileArchive.currentImage.getHeight()))
                            ImageDrawer.drawTransformed(tileArchive.currentImage, LevelScene.toViewX(x + xPositions[layer]), LevelScene.toViewY(y + yPositions[layer]), tileIds[layer] >> 12 & 7);
                    }
                } else
                {
                    // cellRenderers[layer] is non-null exactly when usesSprite is false, because
                    // loadMapData sets both together from bit 15 of the tile id.
                    cellRenderers[layer].render(LevelScene.toViewX(x + xPositions[layer]), LevelScene.toViewY(y + yPositions[layer]), x, y, width, height);
                }
            }

        }

        /**
         * Draws the scrolled background when type is -1, then draws the map objects whose
         * typeParams equal type. Layers of type 25 and 26 are drawn on every call, whatever type
         * is. Actor layers are drawn only through game.drawMapObject; other layers get that call
         * and then their tile image or renderer, as in paintLayer.
         */
        public final void paintSprites(int x, int y, int type)
        {
            if(Config.scrollBackground && type == -1 && hasScroll)
                try
                {
                    TileBuffer buf = scrollBuffer;
                    Graphics graphics = GameCanvas.graphics;
                    graphics.setColor(buf.fillColor);
                    // Clears a fixed 240 by 240 area with the map colour and clips to it before
                    // the copies are drawn; anchor 20 is Graphics.TOP | Graphics.LEFT.
                    graphics.fillRect(0, 0, 240, 240);
                    graphics.setClip(0, 0, 240, 240);
                    // the buffer wraps around, so it is drawn as four tiles
                    graphics.drawImage(buf.buffer, x + buf.offsetX - buf.wrapX, y + buf.offsetY - buf.wrapY, 20);
                    graphics.drawImage(buf.buffer, x + buf.offsetX + buf.bufferWidth - buf.wrapX, y + buf.offsetY - buf.wrapY, 20);
                    graphics.drawImage(buf.buffer, x + buf.offsetX - buf.wrapX, y + buf.offsetY + buf.bufferHeight - buf.wrapY, 20);
                    graphics.drawImage(buf.buffer, x + buf.offsetX + buf.bufferWidth - buf.wrapX, y + buf.offsetY + buf.bufferHeight - buf.wrapY, 20);
                }
                catch(java.lang.Exception exception)
                {
                    exception.printStackTrace();
                }
            for(int layer = layerCount - 1; layer >= 0; layer--)
            {
                // Here layers are picked by typeParams, whereas paintLayer picks them by types.
                if(typeParams[layer] != type && types[layer] != 25 && types[layer]!= 26)
                    continue;
                if(game.isActorType(types[layer]))
                    game.drawMapObject(types[layer], LevelScene.toViewX(x + xPositions[layer]), LevelScene.toViewY(y + yPositions[layer]), layer);
                else
                {
                    game.drawMapObject(types[layer], LevelScene.toViewX(x + xPositions[layer]), LevelScene.toViewY(y + yPositions[layer]), layer);
                    int tile = tileIds[layer] & 0x3ff;
                    if(usesSprite[layer])
                    {
                        tileArchive = LevelScene.loadTileSet(tileBanks[layer]);
                        if(tileArchive != null)
                        {
                            tileArchive.getImage(tile, (byte)-1, 100);
                            if(tileArchive.currentImage != null && LevelScene.isInView(x + xPositions[layer], y + yPositions[layer], tileArchive.currentImage.getWidth(), tileArchive.currentImage.getHeight()))
                                ImageDrawer.drawTransformed(tileArchive.currentImage, LevelScene.toViewX(x + xPositions[layer]), LevelScene.toViewY(y + yPositions[layer]), tileIds[layer] >> 12 & 7);
                        }
                    } else
                    {
                        cellRenderers[layer].render(LevelScene.toViewX(x + xPositions[layer]), LevelScene.toViewY(y + yPositions[layer]), x, y, width, height);
                    }
                }
            }

        }

        /**
         * Maps a map number, a sub-number s and a variant mapMain to an entry of
         * LevelScene.tileSet. mapMain 1 or 2 picks a fixed entry, or an s-offset from another
         * base, for indexes 0, 1, 3, 4, 6 and 7; any other mapMain uses the case's own s-offset,
         * and indexes 2, 5 and 8 ignore mapMain. Example: index 3, s 1 gives 61 with mapMain 2 and
         * 36 with mapMain 0. Any index outside 0-8 gives 49.
         */
        public static int getMapGroupIndex(int index, int s, int mapMain)
        {
            switch(index)
            {
            case 0:
                if(mapMain == 1)
                    return 50;
                if(mapMain == 2)
                    return 58;
                return s + 32;

            case 1:
                if(mapMain == 1)
                    return 51;
                if(mapMain == 2)
                    return 59;
                return s + 33;

            case 2:
                return s + 34;

            case 3:
                if(mapMain == 1)
                    return s + 52;
                if(mapMain == 2)
                    return s + 60;
                return s + 35;

            case 4:
                if(mapMain == 1)
                    return 54;
                if(mapMain == 2)
                    return 61;
                return s + 38;

            case 5:
                return s + 39;

            case 6:
                System.out.println(" mapMain=" + mapMain + "   s=" + s);
                if(mapMain == 1)
                    return s + 55;
                if(mapMain == 2)
                    return 62;
                return s + 40;

            case 7:
                if(mapMain == 1)
                    return s + 57;
                if(mapMain == 2)
                    return 63;
                return s + 45;

            case 8:
                return s + 46;

            default:
                return 49;
            }
        }

        /**
         * Reads a sparse value table: a header byte and, only if it is positive, the table width
         * and height, an entry count, and five-byte entries (cell position, value, unused byte). A
         * position at or beyond width * height throws, and the exception reaches loadMap's catch.
         * With a header byte of zero or less the table fields are not touched.
         */
        private void loadValues(int index) throws java.io.IOException
        {
            BinArchive binarchive = LevelScene.tileSet;
            java.io.DataInputStream datainputstream = binarchive.openStream(index, false);
            int j;
            if((j = datainputstream.readByte()) > 0)
            {
                valueWidth = datainputstream.readUnsignedShort();
                valueHeight = datainputstream.readUnsignedShort();
                valueCount = valueWidth * valueHeight;
                valueData = new int[valueCount];
                valueValid = new boolean[valueCount];
                for(int k = 0; k < valueData.length; k++)
                {
                    valueData[k] = -1;
                    valueValid[k] = true;
                }

                j = datainputstream.readUnsignedShort();
                int l = 0;
                for(int n = 0; n < j; n++)
                {
                    int pos = datainputstream.readUnsignedShort();
                    valueData[pos] = datainputstream.readUnsignedShort();
                    // trailing byte of each entry is not used
                    datainputstream.readUnsignedByte();
                }

            }
            datainputstream.close();
            binarchive.closeStream();
        }

        /**
         * Same layout as loadValues, but each entry is three bytes: an unsigned short position and
         * a signed byte attribute, so values range from -128 to 127. Unlisted cells stay -1, and
         * with a header byte of zero or less attrValues is not rebuilt.
         */
        private void loadAttributes(int index) throws java.io.IOException
        {
            BinArchive binarchive = LevelScene.tileSet;
            System.out.println("attr index=" + index);
            java.io.DataInputStream datainputstream = binarchive.openStream(index, false);
            int j;
            if((j = datainputstream.readByte()) > 0)
            {
                attrWidth = datainputstream.readUnsignedShort();
                attrHeight = datainputstream.readUnsignedShort();
                attrCount = attrWidth * attrHeight;
                System.out.println(attrWidth + " " + attrHeight + " " + attrCount);
                attrValues = new int[attrCount];
                for(int k = 0; k < attrValues.length; k++)
                    attrValues[k] = -1;

                j = datainputstream.readUnsignedShort();
                int l = 0;
                for(int n = 0; n < j; n++)
                {
                    int pos = datainputstream.readUnsignedShort();
                    attrValues[pos] = datainputstream.readByte();
                }

            }
            datainputstream.close();
            binarchive.closeStream();
        }

        // pixel x in the low 16 bits, pixel y in the high 16 bits
        public final int packCell(int cell)
        {
            // Example with cols 20 and 16-pixel cells: cell 45 is row 2, column 5, so x is 80 and
            // y is 32, packed as 80 + (32 << 16) = 2097232. cols must be above zero, which holds
            // only for maps with cells.
            int j = cell / cols;
            int k = cell % cols;
            return k * cellWidth + (j * cellHeight << 16);
        }

        /**
         * Checks in priority order. A ladder at the cell gives -1 even over solid ground, and a
         * solid or hazard pixel at the cell's top-left corner gives 12. Only then is the attribute
         * table read, with -1 for indexes outside it. The corner comes from packCell: x from the
         * low half, y from the high half.
         */
        public final int getAttribute(int i)
        {
            if(game.isLadderAt(i))
                return -1;
            if(Collision.isSolidAt(packCell(i) & 0xffff, packCell(i) >> 16))
                return 12;
            if(Collision.isHazardAt(packCell(i) & 0xffff, packCell(i) >> 16))
                return 12;
            if(i <= attrValues.length - 1 && i >= 0)
                return attrValues[i];
            else
                return -1;
        }

        /**
         * Moves the buffer by dx pixels, so a positive dx shifts it left. Each time an edge passes
         * the view, one buffer column is redrawn, so a jump of several cells loops several times.
         * Example with a view from 0 to 240 and a 272-pixel buffer at offsetX -16: dx 20 gives -36
         * and a right edge of 236 < 240. Column firstCol + 17 is drawn, offsetX becomes -20 and
         * wrapX grows by 16.
         */
        public final void scrollX(int dx)
        {
            if(hasScroll)
            {
                TileBuffer buf = scrollBuffer;
                buf.offsetX -= dx;
                while(buf.offsetX + buf.bufferWidth < buf.viewX + buf.viewWidth)
                {
                    // Draws the map column just past the buffer's right end, across all buffered
                    // rows, before firstCol advances.
                    buf.drawCells(buf.firstRow, buf.firstCol + buf.bufferCols, buf.bufferRows, 1);
                    buf.offsetX += buf.cellWidth;
                    buf.firstCol++;
                    buf.wrapX += buf.cellWidth;
                    // Keeps wrapX equal to firstCol * cellWidth modulo bufferWidth.
                    buf.wrapX %= buf.bufferWidth;
                }
                while(buf.offsetX > buf.viewX)
                {
                    buf.drawCells(buf.firstRow, buf.firstCol - 1, buf.bufferRows, 1);
                    buf.offsetX -= buf.cellWidth;
                    buf.firstCol--;
                    buf.wrapX -= buf.cellWidth;
                    // Adding bufferWidth before the modulo keeps wrapX non-negative, because
                    // Java's % keeps the sign of the dividend: 0 - 16 + 272 = 256.
                    buf.wrapX += buf.bufferWidth;
                    buf.wrapX %= buf.bufferWidth;
                }
            }
        }

        /**
         * Vertical twin of scrollX: moves the buffer by dy, draws one buffer row per cell crossed,
         * and keeps wrapY equal to firstRow * cellHeight modulo bufferHeight.
         */
        public final void scrollY(int dy)
        {
            if(hasScroll)
            {
                TileBuffer buf = scrollBuffer;
                buf.offsetY -= dy;
                while(buf.offsetY + buf.bufferHeight < buf.viewY + buf.viewHeight)
                {
                    buf.drawCells(buf.firstRow + buf.bufferRows, buf.firstCol, 1, buf.bufferCols);
                    buf.offsetY += buf.cellHeight;
                    buf.firstRow++;
                    buf.wrapY += buf.cellHeight;
                    buf.wrapY %= buf.bufferHeight;
                }
                while(buf.offsetY > buf.viewY)
                {
                    buf.drawCells(buf.firstRow - 1, buf.firstCol, 1, buf.bufferCols);
                    buf.offsetY -= buf.cellHeight;
                    buf.firstRow--;
                    buf.wrapY -= buf.cellHeight;
                    // Adding bufferHeight before the modulo keeps wrapY non-negative when firstRow
                    // steps back.
                    buf.wrapY += buf.bufferHeight;
                    buf.wrapY %= buf.bufferHeight;
                }
            }
        }

        /**
         * Places the buffer on the current camera and redraws every buffered cell, for moves too
         * large to scroll through. Example: camera x 100, viewX 0, 16-pixel cells and a 272-pixel
         * buffer give firstCol 6, offsetX 96 - 100 = -4 and wrapX 96. The fill first lets areas
         * left undrawn show the background colour instead of pixels from the previous position.
         */
        public final void resetScroll()
        {
            if(hasScroll)
            {
                TileBuffer buf = scrollBuffer;
                buf.firstCol = (LevelScene.getCameraX() + buf.viewX) / buf.cellWidth;
                buf.firstRow = (LevelScene.getCameraY() + buf.viewY) / buf.cellHeight;
                buf.offsetX = buf.firstCol * buf.cellWidth - LevelScene.getCameraX();
                buf.offsetY = buf.firstRow * buf.cellHeight - LevelScene.getCameraY();
                buf.wrapX = buf.firstCol * buf.cellWidth;
                buf.wrapY = buf.firstRow * buf.cellHeight;
                buf.wrapX %= buf.bufferWidth;
                buf.wrapY %= buf.bufferHeight;
                buf.bufferGraphics.setColor(buf.fillColor);
                buf.bufferGraphics.fillRect(0, 0, buf.bufferWidth, buf.bufferHeight);
                buf.drawCells(buf.firstRow, buf.firstCol, buf.bufferRows, buf.bufferCols);
            }
        }

        /**
         * Converts map pixel x (i) and y (j) to a row-major cell index, or -1 outside the grid.
         * Example with cols 20 and 16-pixel cells: (85, 40) is column 5, row 2, index 45.
         * cellWidth and cellHeight must be nonzero, and loadMapData sets them to 0 for maps
         * without cells.
         */
        public final int indexAt(int i, int j)
        {
            int k = j / cellHeight;
            int l = i / cellWidth;
            if(k < 0 || k >= rows || l < 0 || l >= cols)
                return -1;
            else
                return (k * cols) + l;
        }

        /**
         * Draws cell k at i,j into g by swapping it into GameCanvas.graphics.
         */
        public final void drawCell(Graphics g, int i, int j, int k)
        {
            // k is a row-major cell index as returned by indexAt; out-of-range or empty (-1) cells
            // draw nothing.
            if(k < 0 || k >= cellCount)
                return;
            if(cellIndexes[k] < 0)
                return;
            tileArchive = LevelScene.loadTileSet(cellBinIds[k]);
            if(tileArchive == null)
            {
                System.out.println("  cellbin" + cellBinIds[k] + " cell" + k + " bin is null");
                return;
            }
            tileArchive.getCachedImage(cellIndexes[k]);
            if(tileArchive.currentImage == null)
                return;
            // ImageDrawer.drawTransformed takes no Graphics argument, so the target has to be
            // installed in GameCanvas.graphics for the call and the old value put back afterwards.
            savedGraphics = GameCanvas.graphics;
            GameCanvas.graphics = g;
            // Group 0 means no transform; values 1-15 come from the top four bits of the cell's
            // stored short and go to drawTransformed.
            if(cellGroups[k] == 0)
            {
                if(GameCanvas.graphics == null)
                    System.out.println("g is null  groups");
                GameCanvas.graphics.drawImage(tileArchive.currentImage, i, j, 20);
            } else
            {
                ImageDrawer.drawTransformed(tileArchive.currentImage, i, j, cellGroups[k]);
            }
            GameCanvas.graphics = savedGraphics;
        }

        /**
         * Parses one map entry: a header (layer count, pixel width and height, background colour),
         * one record per layer, then the cell grid. Each layer record holds a tile id, a bank
         * byte, a signed type byte, a parameter byte only when the type is not -1, and signed x
         * and y shorts, so records are 8 or 9 bytes. The per-layer arrays and the door, NPC,
         * trigger and spawn lists are recreated first, so nothing from the previous map carries
         * over.
         */
        private void loadMapData(int index) throws java.io.IOException
        {
            doorXs = new IntArray();
            doorYs = new IntArray();
            doorParams = new IntArray();
            npcXs = new IntArray();
            npcYs = new IntArray();
            npcParams = new IntArray();
            npcKinds = new IntArray();
            triggers = new IntArray();
            smallSpawnCount = 0;
            largeSpawnCount = 0;
            // The spawn lists are static, so every TileMap shares them, and each load replaces
            // them.
            spawnListSmall = null;
            spawnListLarge = null;
            spawnListSmall = new IntArray();
            spawnListLarge = new IntArray();
            typedSpawns = new IntArray();
            typedSpawnCount = 0;
            animCount = 0;
            hasScroll = false;
            BinArchive binarchive = LevelScene.tileSet;
            java.io.DataInputStream datainputstream = binarchive.openEntry(index);
            layerCount = datainputstream.readUnsignedShort();
            width = datainputstream.readUnsignedShort();
            height = datainputstream.readUnsignedShort();
            // Only the low 24 bits are kept, as the RGB value later passed to Graphics.setColor.
            backgroundColor = datainputstream.readInt() & 0xffffff;
            tileIds = new int[layerCount];
            tileBanks = new int[layerCount];
            types = new int[layerCount];
            usesSprite = new boolean[layerCount];
            cellRenderers = new CellRenderer[layerCount];
            visible = new boolean[layerCount];
            flags = new int[layerCount];
            typeParams = new int[layerCount];
            animFrames = new int[layerCount];
            animTimers = new int[layerCount];
            xPositions = new int[layerCount];
            yPositions = new int[layerCount];
            // The scene learns the layer count before any createMapObject call in the loop.
            game.allocateMapObjects(layerCount);
            for(int j = 0; j < layerCount; j++)
            {
                tileIds[j] = datainputstream.readUnsignedShort();
                tileBanks[j] = datainputstream.readUnsignedByte();
                types[j] = datainputstream.readByte();
                typeParams[j] = -1;
                flags[j] = 0;
                switch(types[j])
                {
                case -1: 
                    break;

                default:
                    typeParams[j] = datainputstream.readByte();
                    break;
                }
                xPositions[j] = datainputstream.readShort();
                yPositions[j] = datainputstream.readShort();
                visible[j] = true;
                // Doors and NPCs copy their position, type 2 sets the start point (the last such
                // layer wins) and triggers keep only their parameter. Each type that raises
                // animCount here must also have a case in buildAnimations, or the anim arrays are
                // overrun or left partly unfilled.
                switch(types[j])
                {
               
                case 1:
                    doorXs.add(xPositions[j]);
                    doorYs.add(yPositions[j]);
                    doorParams.add(typeParams[j]);
                    break;

                case 2:
                    startX = xPositions[j];
                    startY = yPositions[j];
                    break;

                case 3:
                case 4:
                case 5:
                case 10:
                case 11:
                case 15:
                case 16:
                case 34:
                case 35:
                case 36:
                case 38:
                case 39:
                case 41:
                case 43:
                case 51:
                case 52:
                case 54:
                case 56:
                case 60:
                case 70:
                case 71:
                    npcXs.add(xPositions[j]);
                    npcYs.add(yPositions[j]);
                    npcParams.add(typeParams[j]);
                    npcKinds.add(types[j]);
                    break;

                case 6:
                case 9:
                case 12:
                case 13:
                case 14:
                case 17:
                case 19:
                case 20:
                case 21:
                case 22:
                case 27:
                case 29:
                case 30:
                case 32:
                case 33:
                case 44:
                case 46:
                case 58:
                case 61:
                case 62:
                case 63:
                case 75:
                    animCount++;
                    break;

                case 25:
                case 26:
                    // Spawn lists store layer indexes, not positions; a parameter above 10 selects
                    // the large list.
                    if(typeParams[j] > 10)
                        spawnListLarge.add(j);
                    else
                        spawnListSmall.add(j);
                    animCount++;
                    break;

                case 31:
                    typedSpawns.add(j);
                    animCount++;
                    break;

                case 50:
                    triggers.add(typeParams[j]);
                    break;

                default:
                    break;
                }
                usesSprite[j] = false;
                // Bit 15 set means the tile is drawn through a cell renderer instead of as a
                // sprite; such a layer gets its own renderer.
                if((tileIds[j] >> 15 & 1) > 0)
                {
                    usesSprite[j] = false;
                    cellRenderers[j] = new CellRenderer();
                } else
                    usesSprite[j] = true;
                animFrames[j] = 0;
                animTimers[j] = -1;
                // Each layer's map object is created only after its type, parameter and position
                // are set.
                game.createMapObject(j);
            }

            // k is the number of cell records; zero leaves cellWidth, cellHeight, cols and rows at
            // 0 and hasScroll false.
            int k = datainputstream.readUnsignedShort();
            int l = 0;
            cellWidth = 0;
            cellHeight = 0;
            cols = 0;
            rows = 0;
            byte cellFormat = 0;
            if(k > 0)
            {
                hasScroll = true;
                cellFormat = datainputstream.readByte();
                cellWidth = datainputstream.readUnsignedByte();
                cellHeight = datainputstream.readUnsignedByte();
                // Partial cells round up: a width of 250 with 16-pixel cells is 15 remainder 10,
                // so 16 columns.
                cols = width / cellWidth;
                if(width % cellWidth != 0)
                    cols++;
                rows = height / cellHeight;
                if(height % cellHeight != 0)
                    rows++;
            }
            cellCount = cols * rows;
            cellIndexes = new int[cellCount];
            cellBinIds = new int[cellCount];
            cellGroups = new int[cellCount];
            for(int n = 0; n < cellCount; n++)
                cellIndexes[n] = -1;

            // format 0 lists only the used cells, otherwise every cell is stored
            if(cellFormat == 0)
            {
                for(int n = 0; n < k; n++)
                {
                    // Each record is a cell position, a packed short and a bin byte; the packed
                    // short holds the tile index in its low 12 bits and the transform group in its
                    // top 4.
                    l = datainputstream.readUnsignedShort();
                    cellIndexes[l] = datainputstream.readUnsignedShort();
                    cellGroups[l] = cellIndexes[l] >> 12 & 0xf;
                    cellIndexes[l] &= 0xfff;
                    cellBinIds[l] = datainputstream.readUnsignedByte();
                }

            } else
            {
                for(int n = 0; n < cellCount; n++)
                {
                    cellIndexes[n] = datainputstream.readUnsignedShort();
                    // 65535 marks an empty cell and has no bin byte after it, so the loop goes on
                    // to the next cell without reading one.
                    if(cellIndexes[n] == 65535)
                    {
                        cellIndexes[n] = -1;
                        continue;
                    }
                    cellGroups[n] = cellIndexes[n] >> 12 & 0xf;
                    cellIndexes[n] &= 0xfff;
                    cellBinIds[n] = datainputstream.readUnsignedByte();
                }

            }
            datainputstream.close();
            binarchive.closeStream();
        }

        /**
         * Fills the anim arrays with one rectangle per animated layer, in layer order, using a
         * fixed size for each type; animIndexes points back to the layer. i starts at -1 and each
         * matching case increments it before writing, so it ends at animCount - 1 when both
         * switches list the same types.
         */
        private void buildAnimations()
        {
            if(animCount <= 0)
                return;
            animTypes = new int[animCount];
            animXs = new int[animCount];
            animYs = new int[animCount];
            animWidths = new int[animCount];
            animHeights = new int[animCount];
            animIndexes = new int[animCount];
            int i = -1;
            for(int k = 0; k < layerCount; k++)
            {
                switch(types[k])
                {

                case 6:
                    i++;
                    animTypes[i] = types[k];
                    animXs[i] = xPositions[k];
                    animYs[i] = yPositions[k];
                    animWidths[i] = 40;
                    animHeights[i] = 70;
                    animIndexes[i] = k;
                    break;

                case 9:
                    i++;
                    animTypes[i] = types[k];
                    animXs[i] = xPositions[k];
                    animYs[i] = yPositions[k];
                    animWidths[i] = 28;
                    animHeights[i] = 66;
                    animIndexes[i] = k;
                    break;

                case 12:
                    i++;
                    animTypes[i] = types[k];
                    // Types 12 and 13 use fixed map positions rather than the layer's own
                    // position.
                    animXs[i] = 276;
                    animYs[i] = 0;
                    animWidths[i] = 214;
                    animHeights[i] = 100;
                    animIndexes[i] = k;
                    break;

                case 13:
                    i++;
                    animTypes[i] = types[k];
                    animXs[i] = 770;
                    animYs[i] = 0;
                    animWidths[i] = 126;
                    animHeights[i] = 126;
                    animIndexes[i] = k;
                    break;

                case 14:
                    i++;
                    animTypes[i] = types[k];
                    animXs[i] = xPositions[k];
                    animYs[i] = yPositions[k];
                    animWidths[i] = 16;
                    animHeights[i] = 16;
                    animIndexes[i] = k;
                    break;

                case 17:
                case 19:
                case 20:
                case 32:
                    i++;
                    animTypes[i] = types[k];
                    animXs[i] = xPositions[k];
                    animYs[i] = yPositions[k];
                    animWidths[i] = 32;
                    animHeights[i] = 90;
                    animIndexes[i] = k;
                    break;

                case 21:
                case 22:
                    i++;
                    animTypes[i] = types[k];
                    animXs[i] = xPositions[k];
                    animYs[i] = yPositions[k];
                    animWidths[i] = 80;
                    animHeights[i] = 18;
                    animIndexes[i] = k;
                    break;

                case 25:
                    i++;
                    animTypes[i] = types[k];
                    animXs[i] = xPositions[k];
                    animYs[i] = yPositions[k];
                    animWidths[i] = 32;
                    animHeights[i] = 16;
                    animIndexes[i] = k;
                    break;

                case 26:
                    i++;
                    animTypes[i] = types[k];
                    animXs[i] = xPositions[k];
                    animYs[i] = yPositions[k];
                    animWidths[i] = 16;
                    animHeights[i] = 16;
                    animIndexes[i] = k;
                    break;

                case 27:
                    i++;
                    animTypes[i] = types[k];
                    animXs[i] = xPositions[k];
                    animYs[i] = yPositions[k];
                    animWidths[i] = 53;
                    animHeights[i] = 8;
                    animIndexes[i] = k;
                    break;

                case 29:
                    i++;
                    animTypes[i] = types[k];
                    animXs[i] = xPositions[k];
                    animYs[i] = yPositions[k];
                    animWidths[i] = 34;
                    animHeights[i] = 8;
                    animIndexes[i] = k;
                    break;

                case 30:
                    i++;
                    animTypes[i] = types[k];
                    animXs[i] = xPositions[k];
                    animYs[i] = yPositions[k];
                    animWidths[i] = 18;
                    animHeights[i] = 8;
                    animIndexes[i] = k;
                    break;

                case 31:
                    i++;
                    animTypes[i] = types[k];
                    animXs[i] = xPositions[k];
                    animYs[i] = yPositions[k];
                    animWidths[i] = 32;
                    animHeights[i] = 20;
                    animIndexes[i] = k;
                    break;

                case 33:
                    i++;
                    animTypes[i] = types[k];
                    animXs[i] = xPositions[k];
                    animYs[i] = yPositions[k];
                    animWidths[i] = 36;
                    animHeights[i] = 54;
                    animIndexes[i] = k;
                    break;

                case 44:
                    i++;
                    animTypes[i] = types[k];
                    animXs[i] = xPositions[k];
                    animYs[i] = yPositions[k];
                    animWidths[i] = 236;
                    animHeights[i] = 176;
                    animIndexes[i] = k;
                    break;

                case 46:
                    i++;
                    animTypes[i] = types[k];
                    // This rectangle sits 8 pixels left of the layer position.
                    animXs[i] = xPositions[k] - 8;
                    animYs[i] = yPositions[k];
                    animWidths[i] = 32;
                    animHeights[i] = 90;
                    animIndexes[i] = k;
                    break;

                case 58:
                    i++;
                    animTypes[i] = types[k];
                    animXs[i] = xPositions[k];
                    animYs[i] = yPositions[k];
                    animWidths[i] = 32;
                    animHeights[i] = 80;
                    animIndexes[i] = k;
                    break;

                case 61:
                    i++;
                    animTypes[i] = types[k];
                    // The 472-pixel rectangle is centred on the layer's x, since 472 / 2 = 236.
                    animXs[i] = xPositions[k] - 236;
                    animYs[i] = yPositions[k];
                    animWidths[i] = 472;
                    animHeights[i] = 176;
                    animIndexes[i] = k;
                    break;

                case 62:
                    i++;
                    animTypes[i] = types[k];
                    animXs[i] = xPositions[k];
                    animYs[i] = yPositions[k];
                    animWidths[i] = 472;
                    animHeights[i] = 176;
                    animIndexes[i] = k;
                    break;

                case 63:
                    i++;
                    animTypes[i] = types[k];
                    animXs[i] = xPositions[k];
                    animYs[i] = yPositions[k];
                    animWidths[i] = 32;
                    animHeights[i] = 90;
                    animIndexes[i] = k;
                    break;

                case 75:
                    i++;
                    System.out.println("\u95E8");
                    animTypes[i] = types[k];
                    animXs[i] = xPositions[k];
                    animYs[i] = yPositions[k];
                    animWidths[i] = 32;
                    animHeights[i] = 90;
                    animIndexes[i] = k;
                    break;

                default:
                    break;
                }
            }

        }

        /**
         * Size of the value table from loadValues; valueCount is width * height and stays 0 until
         * a table is read.
         */
        private int valueWidth;
        private int valueHeight;
        private int valueCount;
        private int valueData[];
        /**
         * Set true for every cell whenever a value table is read.
         */
        private boolean valueValid[];
        private int attrCount;
        /**
         * Attribute per cell from loadAttributes, -1 where no entry was given; null until a table
         * is read.
         */
        private int attrValues[];
        private int attrWidth;
        private int attrHeight;
        /**
         * Map size in pixels, from the map header.
         */
        public int width;
        public int height;
        /**
         * Cell size in pixels; every loadMapData overwrites the default of 16, setting 0 for maps
         * without cells.
         */
        public int cellWidth = 16;
        public int cellHeight = 16;
        /**
         * Grid size in cells, rounded up to cover width and height.
         */
        public int cols;
        public int rows;
        private int layerCount;
        private int backgroundColor;
        private int cellCount;
        /**
         * Per cell: tile index (-1 when empty), the bank passed to LevelScene.loadTileSet, and the
         * transform group.
         */
        private int cellIndexes[];
        private int cellBinIds[];
        private int cellGroups[];
        /**
         * Holds a renderer only for layers whose tile id has bit 15 set.
         */
        private CellRenderer cellRenderers[];
        public int types[];
        /**
         * Per-layer parameter byte, -1 for layers of type -1.
         */
        public int typeParams[];
        private int flags[];
        private boolean visible[];
        public int xPositions[];
        public int yPositions[];
        /**
         * Per-layer packed tile id: bits 0-9 select the image, bits 12-14 the transform, and bit
         * 15 marks a renderer layer.
         */
        public int tileIds[];
        public int tileBanks[];
        private boolean usesSprite[];
        private int animFrames[];
        private int animTimers[];
        /**
         * Scratch reference, overwritten by every loadTileSet call in this class.
         */
        private BinArchive tileArchive;
        /**
         * Holds the previous GameCanvas.graphics only while drawCell is drawing.
         */
        private Graphics savedGraphics;
        /**
         * Null until a map with cells is loaded; used only while hasScroll is true.
         */
        private TileBuffer scrollBuffer;
        private LevelScene game;
        /**
         * True only when the last loaded map has at least one cell record.
         */
        private boolean hasScroll;
        /**
         * Position of the last type-2 layer read.
         */
        public int startX;
        public int startY;
        public IntArray doorXs;
        public IntArray doorYs;
        private IntArray doorParams;
        public IntArray npcXs;
        public IntArray npcYs;
        public IntArray npcParams;
        public IntArray npcKinds;
        public IntArray triggers;
        public int animCount = 0;
        /**
         * Arrays of animCount entries each, filled by buildAnimations and indexed together.
         */
        public int animTypes[];
        public int animXs[];
        public int animYs[];
        public int animWidths[];
        public int animHeights[];
        public int animIndexes[];
        /**
         * Static fields, shared by every TileMap and reset by each loadMapData.
         */
        public static IntArray spawnListSmall;
        public static IntArray spawnListLarge;
        public static int smallSpawnCount = 0;
        public static int largeSpawnCount = 0;
        public static IntArray typedSpawns;
        public static int typedSpawnCount = 0;

    }
