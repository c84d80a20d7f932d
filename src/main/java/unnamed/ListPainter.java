/*
 * Draws a TextView's lines as rows 23 px tall (18 plus 5 spacing) and scrolls them from the key
 * state held in GameCanvas. paintList picks the rows in view by a mode value, align: 0 shows rows
 * up to topIndex plus the visible count, 1 scrolls by pixels inside a clip, 2 scrolls by lines and
 * 3 by pages. It draws those rows, splitting each line at markerPrefix tags that can switch the
 * pen colour, then draws a scroll bar and moves topIndex or scrollOffset one step for the current
 * key. It reads and writes TextView's scroll and colour fields, so each call both paints and
 * advances scrolling.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;



public final class ListPainter {

  public final void paintList(TextView t, int x, int y, int i) {
    final int baseX = 5;
    final int baseY = 10;
    final boolean useFont = false;
    final boolean colored = false;
    final int align = 2;
    final int valign = 1;
    final int anchor = Graphics.TOP | Graphics.LEFT;
    final boolean clip = true;
    final int lineSpacing = 5;

    final int rowHeight = lineSpacing + 18;
    // Integer division drops a partial row: a height of 100 gives 100/23 = 4 rows.
    final int numVisibleRows = t.height / rowHeight;

    int offsetY = 0;

    // rows are centred vertically in the panel when valign is 0
    if (valign==0) {
      // The shift binds looser than the minus, so this is (100 - 4*23) >> 1 = 4, splitting the 8
      // leftover pixels between top and bottom.
      offsetY = t.height - numVisibleRows*rowHeight >> 1;
    }

    int clipY = offsetY;
    int clipHeight = t.height - (offsetY<<1);
    // The current clip goes into the shared TextView.savedClip before it is narrowed, and it is
    // restored after the loop. clipRect intersects with the existing clip, so the band is never
    // wider than what the caller allowed.
    if (clip && align==1) {
      Graphics g = GameCanvas.graphics;
      if (TextView.savedClip == null) {
        TextView.savedClip = new int[4];
      }
      TextView.savedClip[0] = g.getClipX();
      TextView.savedClip[1] = g.getClipY();
      TextView.savedClip[2] = g.getClipWidth();
      TextView.savedClip[3] = g.getClipHeight();
      g.clipRect(0, baseY + offsetY, 240, clipHeight);
    }

    // Each paint starts from textColor, so colour tags switched in a previous frame do not carry
    // over.
    t.currentColor = t.textColor;
    GameCanvas.graphics.setColor(t.currentColor);
    
    for(int index=0; index<t.lineCount(); index++){
    	boolean doAw = false;
    	if (align==0){
    		if (index < t.topIndex + numVisibleRows)
    			doAw = true;
    	}
    	else if (align==1) {
    	          // scrollOffset is kept at zero or below by the key handling, so rows move up as
    	          // it falls. A row is drawn if any part of it overlaps the band between
    	          // baseY+offsetY and the bottom margin.
    	          int rowY = baseY + offsetY + t.scrollOffset + rowHeight * index;
    	          if (rowY < baseY + t.height - offsetY && t.scrollOffset + rowHeight * index + rowHeight - lineSpacing > 0) {
    	            doAw = true;
    	            clipY = offsetY + t.scrollOffset;
    	          }
    	} else if (align==2) {
    	          if (index >= t.topIndex && index < t.topIndex + numVisibleRows) {
    	            doAw = true;
    	            // This shifts every row up by topIndex rows, so row topIndex lands at offsetY.
    	            clipY = offsetY - rowHeight * t.topIndex;
    	          }
    	} else if (align==3) {
    	          if (index >= t.topIndex && index < t.topIndex + numVisibleRows) {
    	            doAw = true;
    	            clipY = offsetY - rowHeight * t.topIndex;
    	          }
    	}
    	int xOffset = 0;
    	if (doAw) {
    		// Anchor 17 is Graphics.HCENTER|TOP and centres the line on baseX. Anchor 24 is
    		// RIGHT|TOP and ends the line at baseX.
    		int lineWidth = TextView.stringWidth(t.getLine(index), useFont);
    		if (anchor==17) {
    			xOffset = -(lineWidth >> 1);
    		} else if (anchor==24) {
    			xOffset = -lineWidth;
    		}
    	}
    	if(t.markerPrefix != null){
    		int length = t.getLine(index).length();
    		int splitLength = t.tagLength();
    		int end=0;
    		int start=0;
    		// Each pass finds the next prefix from start and draws the text before it. It then
    		// advances x by that text's width and skips tagLength characters of tag. With no
    		// further prefix, end becomes length, so the tail is drawn and the loop stops.
    		while (end<length) {
    			if ((end = t.getLine(index).indexOf(t.markerPrefix, start)) == -1) end = length;
    			if (doAw) {
    				TextView.drawString(t.getLine(index).substring(start, end), baseX + xOffset, baseY + clipY + rowHeight * index, 20, useFont);
    			}
    			if (end < length) {
    				if (doAw) {
    					xOffset += TextView.stringWidth((t.getLine(index).substring(start, end)), useFont);
    				}
    				int next = end + splitLength;
    				start = next;
    				if (colored) {
    					String string = (t.getLine(index)).substring(end, next);
          
    					String substring = string.substring((t.markerPrefix).length());
    					int newColor;
    					if (!t.hexColorMode) {
    						// The code after the prefix is parsed as hex when hexColorMode is
    						// false. Otherwise it is a decimal index into ColorTable.colors, where
    						// an out-of-range index gives -1. A code that is not a number makes
    						// parseInt throw.
    						newColor = Integer.parseInt(substring, 16);
    					}
    					else if ((newColor = Integer.parseInt(substring)) < 0 || newColor >= ColorTable.colors.length) {
    						newColor = -1;
    					}
    					else {
    						newColor = ColorTable.colors[newColor];
    					}
          
    					// A tag naming the current colour switches back to previousColor, so two
    					// identical tags enclose a coloured run.
    					if (t.currentColor==newColor) {
    						t.currentColor = t.previousColor;
    					}
    					else {
    						t.previousColor = t.currentColor;
    						t.currentColor = newColor;
    					}
    					GameCanvas.graphics.setColor(t.currentColor);
    				}
    			}
    		}
    	} else if (doAw) {
    		TextView.drawString(t.getLine(index), baseX + xOffset, baseY + clipY + rowHeight * index, 20, useFont);
    	}
    }
    if (clip&&align==1) {
    	GameCanvas.graphics.setClip(TextView.savedClip[0], TextView.savedClip[1], TextView.savedClip[2], TextView.savedClip[3]);
    }
    
    // The scroll bar and key scrolling run only when there are more lines than visible rows, and
    // never in mode 0.
    if (t.lineCount()>numVisibleRows && align!=0) {

	      if (align==1) {
	        int barX = baseX + (anchor == 17 ? -(t.width>>1)
	            : anchor == 24 ? -t.width : 0) + t.width;

	        int barWidth = t.scrollBarWidth;
	        int scrollBarHeight = t.height - (offsetY<<1);
	        int scrolledPart = Math.abs(t.scrollOffset);
	        int totalToBeScrolled = t.height - (offsetY<<1);
	        int totalEntities = t.lineCount()*rowHeight;
	        t.drawScrollBar(barX, baseY + offsetY, barWidth, scrollBarHeight, scrolledPart, totalToBeScrolled, totalEntities);
	      } else if (align==2) {
	        int barX = baseX + (anchor == 17 ? -(t.width>>1)
	            : anchor == 24 ? -t.width : 0) + t.width;

	        int barWidth = t.scrollBarWidth;
	        int scrollBarHeight = t.height - (offsetY<<1);
	        int scrolledPart = t.topIndex;
	        int totalToBeScrolled = numVisibleRows;
	        int totalEntities = t.lineCount();
	        t.drawScrollBar(barX, baseY + offsetY, barWidth, scrollBarHeight, scrolledPart, totalToBeScrolled, totalEntities);
	      } else if (align==3) {
	        int barX = baseX + (anchor == 17 ? -(t.width>>1)
	            : anchor == 24 ? -t.width : 0) + t.width;

	        int barWidth = t.scrollBarWidth;
	        int scrollBarHeight = t.height - (offsetY<<1);
	        int scrolledPart = t.topIndex;
	        int totalToBeScrolled = numVisibleRows;
	        // The total rounds up to whole pages: 10 lines with 4 rows gives (2 + 1) * 4 = 12.
	        int totalEntities = (t.lineCount()/totalToBeScrolled + (t.lineCount()%totalToBeScrolled > 0?1:0))*totalToBeScrolled;
	        t.drawScrollBar(barX, baseY + offsetY, barWidth, scrollBarHeight, scrolledPart, totalToBeScrolled, totalEntities);
	      }
	      
	      // For the first 5 frames lastKey is used; after that, pressedKey.
	      int keyDirection = GameCanvas.frameCount > 5 ? GameCanvas.pressedKey : GameCanvas.lastKey;
	      
	      switch (keyDirection) {
	      // Key codes -1 and 50 scroll toward the top, and -2 and 56 scroll toward the end. Each
	      // mode clamps the result so it never scrolls past either edge.
	      case -1:
	      case 50:

	        if (align==1) {
	            t.scrollPixels(5);
	            if (t.scrollOffset > 0) {
	        		t.scrollOffset = 0;
	        	}
	        } else if (align==2) {
	          t.scrollLines(-1);
	          if (t.topIndex < 0) t.topIndex = 0;
	        } else if (align==3) {
	        	t.scrollLines(-numVisibleRows);
	        	if (t.topIndex < 0) t.topIndex = 0;
	        }

	        break;
	      case -2:
	      case 56:
          if (align==1) {
        	t.scrollPixels(-5);
        	// This is the lowest offset: height 100, offsetY 4 and 10 lines give 92 - 230 = -138.
        	if (t.scrollOffset < t.height-(offsetY<<1)-t.lineCount()*rowHeight) {
        		t.scrollOffset = t.height-(offsetY<<1)-t.lineCount()*rowHeight;
        	}
      	  } else if (align==2) {
	            t.scrollLines(1);
	            // Keeps the last line at the bottom row: with 10 lines and 4 rows, topIndex stops
	            // at 6.
	            if (t.topIndex+numVisibleRows >= t.lineCount()) t.topIndex = t.lineCount() - numVisibleRows;
	          } else if (align==3) {
	        	t.scrollLines(numVisibleRows);
	        	// Steps a page forward, and steps back again if that moved past the last line.
	        	if (t.topIndex >= t.lineCount()) t.scrollLines(-numVisibleRows);
	          }
	          break;
	      default:
	        break;
	      }

	    }

  }
}
