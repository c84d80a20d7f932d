/*
 * Holds a block of text as an array of display lines and draws it into a box of set width and
 * height, with four scroll styles and optional inline color tags. Text comes in through setText
 * (one line) or loadText (a stream of lines). Both reset the scroll position and set width and
 * height to zero. setBoundsAndText, wrapText or layoutText then join the current lines and
 * re-split them to a pixel width. drawPage is called every frame: it draws the lines that fit,
 * draws a scroll bar, and reads the current key to move topIndex or scrollOffset. Because the
 * number of visible rows comes from height, the size must be set again after loading and before
 * drawing.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

/**
 * All fields are shared between layout and drawing. drawPage both reads and changes the scroll
 * fields, so one instance keeps its scroll position between frames.
 */
public final class TextView
{
    /**
     * Number of entries in lines that are drawn and wrapped. layoutText sets it to lines.length
     * after every re-split.
     */
    public int lineCount;
    private String[] lines;
    public int width;
    public int height;
    public int topIndex;
    /**
     * Pixel scroll for style 1. The key handling in drawPage keeps it at zero or below, down to
     * the box height minus the content height.
     */
    public int scrollOffset;
    public int scrollBarWidth = 10;
    /**
     * Text that starts an inline color tag. When it is null, drawPage draws whole lines and
     * layoutText wraps without skipping tags.
     */
    public String markerPrefix;
    /**
     * Selects the tag format. When false, the tag is six hex digits read as RGB. When true, it is
     * two decimal digits indexing ColorTable.colors (see tagLength).
     */
    public boolean hexColorMode;
    /**
     * currentColor and previousColor form a two-step history, so a repeated tag can switch back.
     * textColor is the color each drawPage call starts from.
     */
    public int currentColor;
    public int previousColor;
    public int textColor;
    /**
     * Glyph source used whenever a useFont flag is true. Otherwise GameCanvas.font and
     * GameCanvas.graphics are used.
     */
    public static BitmapFont renderer;
    public static int[] savedClip;

    /**
     * Replaces the text with a single unwrapped line. To wrap it to a box, call layoutText or
     * setBoundsAndText afterwards.
     */
    public final void setText(String s) {
        this.lineCount = 1;
        this.lines = new String[this.lineCount];
        this.lines[0] = s;
        System.out.println(new StringBuffer().append("-----").append(this.lines[0]).toString());
        this.topIndex = 0;
        this.scrollOffset = 0;
        this.width = 0;
        this.height = 0;
    }

    /**
     * Stream layout: an unsigned short with the line count, one unsigned byte per line with its
     * length in characters, an int with the byte count, then that many bytes of UTF-8 text. Any
     * exception is caught and logged, and the scroll and size fields below are reset on both
     * paths.
     */
    public final void loadText(DataInputStream gameData) {
        int length;
        try {
            this.lineCount = gameData.readUnsignedShort();
            Logger.logLong("lines", this.lineCount);
            // Prefix sums of the line lengths give each line's start offset in the decoded string.
            // For example, lengths 3 and 5 give offsets 0, 3, 8, so the lines are substring(0,3)
            // and substring(3,8).
            final short[] subOffset = new short[this.lineCount + 1];
            for (int i = 1; i <= this.lineCount; ++i) {
                subOffset[i] = (short) (subOffset[i - 1] + gameData.readUnsignedByte());
            }
            final byte[] data = new byte[length = gameData.readInt()];
            gameData.readFully(data, 0, length);
            final String str = new String(data, 0, length, "UTF-8");
            this.lines = new String[this.lineCount];
            for (int j = 0; j < this.lineCount; ++j) {
                this.lines[j] = str.substring(subOffset[j], subOffset[j + 1]);
            }
            Logger.logTagged("Load", new StringBuffer().append("Text File End, Lines = ").append(this.lineCount).toString());
            System.gc();
        }
        catch (Exception e) {
            Logger.logTagged("setText", "setText error!");
            e.printStackTrace();
        }
        this.topIndex = 0;
        this.scrollOffset = 0;
        this.width = 0;
        this.height = 0;
    }

    public final void scrollToTop() {
        System.out.println("setTop");
        this.topIndex = 0;
        this.scrollOffset = 0;
    }

    /**
     * Draws with alignment 20 (left) and static style 0, using the system font, a gap of 5 and no
     * color tags.
     */
    public final void drawLines(final int x, final int y, final boolean nothing) {
        this.drawAligned(x, y, 20, false, 0);
    }

    /**
     * Leaves the scroll indicator null. The argument named height travels through drawLinesWith to
     * become drawPage's scrollStyle.
     */
    public final void drawAligned(final int x, final int y, final int align, final boolean nothing, final int height) {
        this.drawLinesWith(x, y, align, nothing, height, null);
    }

    public final void drawLinesWith(final int x, final int y, final int align, final boolean nothing, final int height, final ScrollIndicator scrollIndicator) {
        // The parameters do not line up by name. The caller's boolean becomes clamp, its height
        // becomes scrollStyle, the font flag is fixed at false, lineGap is 5, wide is false, and
        // the indicator passed on is always null.
        this.drawPage(x, y, align, false, 5, nothing, false, height, null);
    }

    // scrollStyle: 0 = static, 1 = pixel scrolling with clip, 2 = line scrolling, 3 = page scrolling
    public final void drawPage(final int x, final int y, final int align, final boolean nothing, final int lineGap, final boolean clamp, final boolean wide, final int scrollStyle, final ScrollIndicator scrollIndicator) {
        // Row pitch is glyph height plus lineGap. For example, a pitch of 20 and a height of 110
        // give 5 visible rows and 10 spare pixels.
        final int lineHeight = originOffset(nothing, lineGap);
        final int visibleLines = this.height / lineHeight;
        int marginTop = 0;
        if (!clamp) {
            // Without clamp, the spare pixels are split above and below. In the example above, the
            // margin is 10 >> 1 = 5, so the first row starts 5 pixels down.
            marginTop = this.height - lineHeight * visibleLines >> 1;
        }
        int lineOffset = marginTop;
        if (scrollStyle == 1) {
            // Pixel scrolling can leave rows half inside the box. The clip cuts them at the box's
            // inner edges, and it is restored to the full 240 by 240 area after the loop.
            GameCanvas.graphics.setClip(0, y + marginTop, 240, this.height - (marginTop << 1));
        }
        // Starting from textColor on every call means color tags from the last frame never carry
        // over. previousColor does carry over.
        this.currentColor = this.textColor;
        GameCanvas.graphics.setColor(this.currentColor);
        for (int i = 0; i < this.lineCount; ++i) {
            // With a marker, a line is drawn as segments between tags. Each segment starts at x
            // plus the widths of the segments before it, and the tags themselves take no width.
            if (this.markerPrefix != null) {
                final int lineLength = this.lines[i].length();
                final int tagSize = this.tagLength();
                int segmentStart = 0;
                int segmentX = 0;
                int j = 0;
                while (j < lineLength) {
                    final int markerIndex;
                    // No further marker sets j to the line end, which draws the rest of the line
                    // and ends the segment loop.
                    if ((markerIndex = this.lines[i].indexOf(this.markerPrefix, segmentStart)) == -1) {
                        j = lineLength;
                    }
                    else {
                        j = markerIndex;
                    }
                    if (scrollStyle == 0) {
                        if (i < this.topIndex + visibleLines) {
                            // The alignment offset comes from the whole line width, not the
                            // segment width. Each segment starts where the one before it ended.
                            final int textWidth = stringWidth(this.lines[i], nothing);
                            int alignOffset = 0;
                            if (align == 17) {
                                alignOffset = -(textWidth >> 1);
                            }
                            else if (align == 24) {
                                alignOffset = -textWidth;
                            }
                            drawString(this.lines[i].substring(segmentStart, j), x + alignOffset + segmentX, y + lineOffset + lineHeight * i, 20, nothing);
                        }
                    }
                    else if (scrollStyle == 1) {
                        // A row is drawn only if its top is above the box's bottom margin and its
                        // glyph bottom (pitch minus gap) is below the box top. Rows that are
                        // partly visible are trimmed by the clip.
                        if (y + marginTop + this.scrollOffset + lineHeight * i < y + this.height - marginTop && this.scrollOffset + lineHeight * i + lineHeight - lineGap > 0) {
                            final int textWidth = stringWidth(this.lines[i], nothing);
                            int alignOffset = 0;
                            if (align == 17) {
                                alignOffset = -(textWidth >> 1);
                            }
                            else if (align == 24) {
                                alignOffset = -textWidth;
                            }
                            lineOffset = marginTop + this.scrollOffset;
                            drawString(this.lines[i].substring(segmentStart, j), x + alignOffset + segmentX, y + lineOffset + lineHeight * i, 20, nothing);
                        }
                    }
                    else if (scrollStyle == 2) {
                        if (i >= this.topIndex) {
                            if (i < this.topIndex + visibleLines) {
                                final int textWidth = stringWidth(this.lines[i], nothing);
                                int alignOffset = 0;
                                if (align == 17) {
                                    alignOffset = -(textWidth >> 1);
                                }
                                else if (align == 24) {
                                    alignOffset = -textWidth;
                                }
                                lineOffset = marginTop - lineHeight * this.topIndex;
                                drawString(this.lines[i].substring(segmentStart, j), x + alignOffset + segmentX, y + lineOffset + lineHeight * i, 20, nothing);
                            }
                        }
                    }
                    else if (scrollStyle == 3 && i >= this.topIndex) {
                        if (i < this.topIndex + visibleLines) {
                            final int textWidth = stringWidth(this.lines[i], nothing);
                            int alignOffset = 0;
                            if (align == 17) {
                                alignOffset = -(textWidth >> 1);
                            }
                            else if (align == 24) {
                                alignOffset = -textWidth;
                            }
                            lineOffset = marginTop - lineHeight * this.topIndex;
                            drawString(this.lines[i].substring(segmentStart, j), x + alignOffset + segmentX, y + lineOffset + lineHeight * i, 20, nothing);
                        }
                    }
                    // After a marker, segmentX moves past the text already drawn, and segmentStart
                    // jumps over the whole tag. This happens even when wide is false, so the tag
                    // text is hidden but the color does not change.
                    if (j < lineLength) {
                        segmentX += stringWidth(this.lines[i].substring(segmentStart, j), nothing);
                        final int tagEnd = j + tagSize;
                        if (wide) {
                            // the tag after the marker is either a hex RGB value or an index into the color table
                            final String tag = this.lines[i].substring(j + this.markerPrefix.length(), tagEnd);
                            int color;
                            if (!this.hexColorMode) {
                                color = Integer.parseInt(tag, 16);
                            }
                            else {
                                final int index = Integer.parseInt(tag);
                                // With decimal indices, an index outside the table yields the
                                // current color. The toggle below then treats it as a repeat and
                                // restores previousColor.
                                if (index < 0 || index >= ColorTable.colors.length) {
                                    color = this.currentColor;
                                }
                                else {
                                    color = ColorTable.colors[index];
                                }
                            }
                            // a repeated tag with the active color restores the previous one
                            if (this.currentColor == color) {
                                this.currentColor = this.previousColor;
                            }
                            else {
                                this.previousColor = this.currentColor;
                                this.currentColor = color;
                            }
                            GameCanvas.graphics.setColor(this.currentColor);
                        }
                        segmentStart = tagEnd;
                    }
                }
            }
            else {
                // Without a marker, each style first skips lines outside its visible range. Styles
                // 1 to 3 also set the vertical shift before the single drawString call.
                if (scrollStyle == 0) {
                    if (i >= this.topIndex + visibleLines) {
                        continue;
                    }
                }
                else if (scrollStyle == 1) {
                    if (y + marginTop + this.scrollOffset + lineHeight * i >= y + this.height - marginTop || this.scrollOffset + lineHeight * i + lineHeight - lineGap <= 0) {
                        continue;
                    }
                    lineOffset = marginTop + this.scrollOffset;
                }
                else if (scrollStyle == 2) {
                    if (i < this.topIndex || i >= this.topIndex + visibleLines) {
                        continue;
                    }
                    lineOffset = marginTop - lineHeight * this.topIndex;
                }
                else if (scrollStyle == 3) {
                    if (i < this.topIndex || i >= this.topIndex + visibleLines) {
                        continue;
                    }
                    lineOffset = marginTop - lineHeight * this.topIndex;
                }
                final int textWidth = stringWidth(this.lines[i], nothing);
                int alignOffset = 0;
                if (align == 17) {
                    alignOffset = -(textWidth >> 1);
                }
                else if (align == 24) {
                    alignOffset = -textWidth;
                }
                drawString(this.lines[i], x + alignOffset, y + lineOffset + lineHeight * i, 20, nothing);
            }
        }
        if (scrollStyle == 1) {
            GameCanvas.graphics.setClip(0, 0, 240, 240);
        }
        // The scroll bar and key handling run only when the text is longer than the box and the
        // style scrolls. A non-null scrollIndicator suppresses only the bar, not the key handling.
        if (this.lineCount > visibleLines && scrollStyle != 0) {
            if (scrollIndicator == null) {
                if (scrollStyle == 1) {
                    int alignOffset = 0;
                    if (align == 17) {
                        alignOffset = -(this.width >> 1);
                    }
                    else if (align == 24) {
                        alignOffset = -this.width;
                    }
                    // Pixel mode measures in pixels. The position is how far the text has
                    // scrolled, the visible part is the box's inner height, and the total is the
                    // content height without the last gap.
                    drawScrollBar(x + alignOffset + this.width, y + marginTop, this.scrollBarWidth, this.height - (marginTop << 1), Math.abs(this.scrollOffset), this.height - (marginTop << 1), this.lineCount * lineHeight - lineGap);
                }
                else if (scrollStyle == 2) {
                    int alignOffset = 0;
                    if (align == 17) {
                        alignOffset = -(this.width >> 1);
                    }
                    else if (align == 24) {
                        alignOffset = -this.width;
                    }
                    drawScrollBar(x + alignOffset + this.width, y + marginTop, this.scrollBarWidth, this.height - (marginTop << 1), this.topIndex, visibleLines, this.lineCount);
                }
                else if (scrollStyle == 3) {
                    int alignOffset = 0;
                    if (align == 17) {
                        alignOffset = -(this.width >> 1);
                    }
                    else if (align == 24) {
                        alignOffset = -this.width;
                    }
                    // The total is rounded up to whole pages so the thumb matches page steps. For
                    // example, 12 lines with 5 visible gives (2 + 1) * 5 = 15.
                    drawScrollBar(x + alignOffset + this.width, y + marginTop, this.scrollBarWidth, this.height - (marginTop << 1), this.topIndex, visibleLines, (this.lineCount / visibleLines + ((this.lineCount % visibleLines > 0) ? 1 : 0)) * visibleLines);
                }
            }
            int key;
            // Within the first five frames lastKey is read instead of pressedKey. Each drawPage
            // call applies at most one scroll step for the key it reads.
            if (GameCanvas.frameCount > 5) {
                key = GameCanvas.pressedKey;
            }
            else {
                key = GameCanvas.lastKey;
            }
            switch (key) {
                case -2:
                case 56: {
                    if (scrollStyle == 1) {
                        this.scrollOffset -= 5;
                        // Lower bound is the inner height minus the content height. For example,
                        // an inner height of 100 and content of 195 stop scrollOffset at -95.
                        if (this.scrollOffset < this.height - (marginTop << 1) - (this.lineCount * lineHeight - lineGap)) {
                            this.scrollOffset = this.height - (marginTop << 1) - (this.lineCount * lineHeight - lineGap);
                        }
                        break;
                    }
                    if (scrollStyle == 2) {
                        ++this.topIndex;
                        // Stops when the last line reaches the bottom row, so topIndex never goes
                        // beyond lineCount minus visibleLines.
                        if (this.topIndex + visibleLines >= this.lineCount) {
                            this.topIndex = this.lineCount - visibleLines;
                            break;
                        }
                        break;
                    }
                    else if (scrollStyle == 3) {
                        this.topIndex += visibleLines;
                        // A step that would start past the last line is undone. With 12 lines and
                        // 5 visible, topIndex goes 0, 5, 10, then stays at 10.
                        if (this.topIndex >= this.lineCount) {
                            this.topIndex -= visibleLines;
                        }
                        break;
                    }
                    break;
                }
                case -1:
                case 50: {
                    if (scrollStyle == 1) {
                        this.scrollOffset += 5;
                        if (this.scrollOffset > 0) {
                            this.scrollOffset = 0;
                            break;
                        }
                        break;
                    }
                    else if (scrollStyle == 2) {
                        --this.topIndex;
                        if (this.topIndex < 0) {
                            this.topIndex = 0;
                            break;
                        }
                        break;
                    }
                    else if (scrollStyle == 3) {
                        this.topIndex -= visibleLines;
                        if (this.topIndex < 0) {
                            this.topIndex = 0;
                        }
                        break;
                    }
                    break;
                }
            }
        }
    }

    public final int lineCount() {
        return this.lineCount;
    }

    /**
     * Adds to the pixel scroll without the clamping drawPage applies, so the caller must keep the
     * value in range.
     */
    public final void scrollPixels(final int delta) {
        this.scrollOffset += delta;
    }

    /**
     * Moves the first visible line without clamping. Values outside 0 to lineCount shift or hide
     * all rows in styles 2 and 3.
     */
    public final void scrollLines(final int delta) {
        this.topIndex += delta;
    }

    /**
     * Whether the last line is in view under line or page scrolling; a prompt can be confirmed
     * only once it has been read to the end.
     */
    public final boolean isLineVisible(final boolean nothing, final int lineGap, final boolean clamp, final int scrollStyle) {
        // Only topIndex, height and the row pitch decide the result; clamp and scrollStyle are
        // unused. For example, 12 lines, 5 visible rows and topIndex 7 give 12 >= 12, which is
        // true.
        return this.topIndex + this.height / originOffset(nothing, lineGap) >= this.lineCount;
    }

    /** The text shown in place of masked input: one '*' per char. */
    public static String placeholder(final int length) {
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; ++i) {
            sb.append('*');
        }
        return sb.toString();
    }

    public final void setSize(final int width, final int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Total tag length is the marker plus the payload. With a one-character marker that is 3 in
     * decimal-index mode and 7 in hex mode. markerPrefix must be non-null here.
     */
    final int tagLength() {
        return this.markerPrefix.length() + (this.hexColorMode ? 2 : 6);
    }

    public final void wrapText(final int width, final int height) {
        // Sets the box and re-wraps the current lines joined by newlines, with no marker, so tags
        // are measured like plain text.
        this.setBoundsAndText(width, height, "\n", null, true, true);
    }

    public final void setBoundsAndText(final int width, final int height, final String separator, final String marker, final boolean hexColorMode, final boolean joinLines) {
        this.width = width;
        this.height = height;
        this.layoutText(width, separator, marker, hexColorMode, joinLines);
    }

    /**
     * Rebuilds lines from the current ones. It joins them with separator when joinLines is true,
     * or with nothing between them otherwise, then wraps the result to wrapWidth using the system
     * font.
     */
    public final void layoutText(final int wrapWidth, final String separator, final String marker, final boolean hexColorMode, final boolean joinLines) {
        String text = "";
        for (int j = 0; j < this.lineCount; ++j) {
            text = new StringBuffer().append(text).append(this.lines[j]).toString();
            if (joinLines && j != this.lineCount - 1) {
                text = new StringBuffer().append(text).append(separator).toString();
            }
        }
        for (int k = 0; k < this.lines.length; ++k) {
            this.lines[k] = null;
        }
        this.lines = null;
        this.markerPrefix = marker;
        this.hexColorMode = hexColorMode;
        if (marker == null) {
            // When there is no marker, wrapText is used, and it measures every character,
            // including any tag text.
            this.lines = wrapText(text, separator, wrapWidth, false);
        }
        else {
            this.lines = this.wrapLines(text, separator, wrapWidth, false);
        }
        // Resets the count to the new array. topIndex and scrollOffset are left unchanged, so a
        // caller may need to call scrollToTop after a re-wrap that shortens the text.
        this.lineCount = this.lines.length;
    }

    // like wrapText, but color tags take no width
    private String[] wrapLines(final String text, final String separator, final int maxWidth, final boolean useFont) {
        // Greedy wrap per separator-delimited paragraph. Characters are added until the width
        // reaches maxWidth; any overshoot is cut back by one character; a marker jumps tagSize
        // characters at no width.
        final Vector<String> vector = new Vector<String>();
        final int length = text.length();
        final int separatorLength = separator.length();
        final int tagSize = this.tagLength();
        int lineEnd = 0;
        int start = 0;
        // Empty text still yields one empty line, because the outer loop below never runs.
        if (length == 0) {
            vector.addElement(text);
        }
        while (lineEnd < length) {
            if ((lineEnd = text.indexOf(separator, start)) == -1) {
                lineEnd = length;
            }
            int markerIndex;
            if ((markerIndex = text.indexOf(this.markerPrefix, start)) == -1) {
                markerIndex = length;
            }
            boolean done = false;
            while (!done) {
                int end = start;
                int lineWidth = 0;
                // Example: maxWidth 20 with 6-pixel characters sums 6, 12, 18, 24 and stops four
                // characters in. The check below then drops the fourth character, leaving an
                // 18-pixel line. A sum of exactly 20 stops the loop and keeps the line.
                while (lineWidth < maxWidth && end < lineEnd) {
                    if (end < markerIndex) {
                        lineWidth += charWidth(text.charAt(end), useFont);
                        ++end;
                        continue;
                    }
                    // A tag can carry end past lineEnd. The substring then spans the separator,
                    // which the tag has taken.
                    end += tagSize;
                    if ((markerIndex = text.indexOf(this.markerPrefix, end)) == -1) {
                        markerIndex = length;
                    }
                }
                if (end >= lineEnd && lineWidth <= maxWidth) {
                    done = true;
                }
                else if (lineWidth > maxWidth) {
                    --end;
                }
                vector.addElement(text.substring(start, end));
                // The separator is skipped only when the piece ended exactly at it. A trailing
                // separator, as in "ab" plus newline, therefore gives a last, empty line.
                if (done && end == lineEnd && end < length) {
                    end += separatorLength;
                }
                start = end;
            }
        }
        final String[] array = new String[vector.size()];
        for (int l = 0; l < array.length; ++l) {
            array[l] = vector.elementAt(l);
        }
        return array;
    }

    /**
     * Splits on every occurrence of separator and keeps empty pieces. "a,,b" gives a, empty, b,
     * and "a," gives a and an empty last piece.
     */
    public static String[] split(final String text, final String separator) {
        final Vector<String> vector = new Vector<String>();
        final int length = text.length();
        final int separatorLength = separator.length();
        int end = 0;
        int start = 0;
        if (length == 0) {
            vector.addElement(text);
        }
        while (end < length) {
            if ((end = text.indexOf(separator, start)) == -1) {
                end = length;
            }
            vector.addElement(text.substring(start, end));
            start = end + separatorLength;
        }
        final String[] array = new String[vector.size()];
        for (int i = 0; i < array.length; ++i) {
            array[i] = vector.elementAt(i);
        }
        return array;
    }

    /**
     * Same greedy wrap as wrapLines, but with no tag skipping, so every character counts toward
     * the width. A null separator falls back to a newline.
     */
    public static String[] wrapText(final String str, String separator, final int maxWidth, final boolean useFont) {
        final Vector<String> vector = new Vector<String>();
        if (separator == null) {
            separator = "\n";
        }
        final int length = str.length();
        final int separatorLength = separator.length();
        int lineEnd = 0;
        int start = 0;
        if (length == 0) {
            vector.addElement(str);
        }
        while (lineEnd < length) {
            if ((lineEnd = str.indexOf(separator, start)) == -1) {
                lineEnd = length;
            }
            boolean done = false;
            while (!done) {
                int end = start;
                int lineWidth;
                for (lineWidth = 0; lineWidth < maxWidth && end < lineEnd; lineWidth += charWidth(str.charAt(end), useFont), ++end) {
                }
                // Done only when the paragraph end is reached within the width. Otherwise the
                // piece is emitted and wrapping continues from where it stopped.
                if (end == lineEnd && lineWidth <= maxWidth) {
                    done = true;
                }
                else if (lineWidth > maxWidth) {
                    --end;
                }
                vector.addElement(str.substring(start, end));
                if (done && end < length) {
                    end += separatorLength;
                }
                start = end;
            }
        }
        final String[] array = new String[vector.size()];
        for (int j = 0; j < array.length; ++j) {
            array[j] = vector.elementAt(j);
        }
        return array;
    }

    /**
     * The anchor goes straight to the chosen renderer. drawPage always passes 20 and handles
     * centering and right alignment through its own offsets.
     */
    public static void drawString(final String text, final int x, final int y, final int anchor, final boolean useFont) {
        if (useFont) {
            TextView.renderer.drawString(GameCanvas.graphics, text, x, y, anchor);
        }
        else {
            GameCanvas.graphics.drawString(text, x, y, anchor);
        }
    }

    /**
     * Draws an arrow at each end with a track between them and a thumb sized and placed by
     * position out of total. drawPage calls it only when the text is longer than the box, which
     * keeps total above visible for the line-based styles.
     */
    final void drawScrollBar(final int x, final int y, final int barWidth, final int barHeight, final int position, final int visible, final int total) {
        final int textColor = this.textColor;
        // Example: barWidth 10 and barHeight 100 give arrows of 5 rows, a track of 88 and an inner
        // height of 84. With 12 lines, 5 visible and position 7, the thumb is 35 high at offset
        // 49, flush with the bottom.
        final int arrowSize = barWidth / 2 + barWidth % 2;
        final int trackHeight = barHeight - (arrowSize << 1) - 2;
        final int innerHeight = trackHeight - 4;
        final int thumbHeight = visible * innerHeight / total;
        final int thumbOffset = position * (innerHeight - thumbHeight) / (total - visible);
        GameCanvas.graphics.setColor(textColor);
        // arrows above and below the track
        for (int i = 0; i < arrowSize; ++i) {
            // Each row narrows by one pixel per side, away from the track. The top arrow points up
            // and the bottom arrow points down.
            GameCanvas.graphics.drawLine(x + i, y + arrowSize - 1 - i, x + barWidth - 1 - i, y + arrowSize - 1 - i);
            GameCanvas.graphics.drawLine(x + i, y + barHeight - arrowSize + i, x + barWidth - 1 - i, y + barHeight - arrowSize + i);
        }
        GameCanvas.graphics.drawRect(x, y + arrowSize + 1, barWidth - 1, trackHeight - 1);
        GameCanvas.graphics.fillRect(x + 2, y + arrowSize + 1 + 2 + thumbOffset, barWidth - 4, thumbHeight);
    }

    /**
     * Out-of-range indices return an empty string instead of throwing.
     */
    public final String getLine(final int index) {
        if (index < 0 || index >= this.lineCount) {
            return "";
        }
        return this.lines[index];
    }

    private static int charWidth(final char c, final boolean useFont) {
        if (useFont) {
            return TextView.renderer.charWidth(c);
        }
        return GameCanvas.font.charWidth(c);
    }

    /**
     * The system font measures the whole string in one call. The bitmap font is summed character
     * by character, which gives the same totals that charWidth gives the wrapping code.
     */
    static int stringWidth(final String text, final boolean useFont) {
        if (!useFont) {
            return GameCanvas.font.stringWidth(text);
        }
        int width = 0;
        for (int i = 0; i < text.length(); ++i) {
            width += charWidth(text.charAt(i), useFont);
        }
        return width;
    }

    /**
     * This pitch sets visibleLines in drawPage and isLineVisible, so changing the gap changes how
     * many rows fit.
     */
    public static int originOffset(final boolean useFont, final int gap) {
        int charHeight;
        if (useFont) {
            charHeight = TextView.renderer.charHeight();
        }
        else {
            // The non-font glyph height is taken from Config.linePitch minus 5.
            charHeight = Config.linePitch - 5;
        }
        return charHeight + gap;
    }
}
