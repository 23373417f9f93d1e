/*
 * Draws a tile map through a wrap-around off-screen buffer. initBuffer sizes that buffer from
 * Screen and must run before renderRegion, updateViewport or render, which all index it modulo
 * bufferWidth and bufferHeight. updateViewport paints the tiles around a position into the buffer,
 * and after one full pass it repaints only the columns or rows that newly came into view. render
 * then copies the visible window out of the buffer, in up to four pieces where it wraps. When
 * loadOverlay finds mode flag 2 or 4, scrolling mode scales positions down to a smaller target
 * area, draws an overlay image and draws the object layer straight to the screen each frame
 * instead of into the buffer; drawTileLabels and drawMarker paint debug views of tileAt values.
 */
package com.bribenix.game;

public class MapRenderer {
   /**
    * Always a multiple of 16 after initBuffer, so tile positions in the buffer can wrap by one
    * subtraction.
    */
   public static int bufferWidth;
   public static int bufferHeight;
   public static a.a.a.Image bufferImage;  // 内存中的缓冲图片 (_中间图像)
   public static a.a.a.Graphics bufferGraphics;   // 内存中的缓冲图形设备(_临时g) 。
   /**
    * Column and row range currently painted into the buffer, kept by updateViewport to find which
    * strips are new.
    */
   public static int viewStartX;
   public static int viewEndX;
   public static int viewStartY;
   public static int viewEndY;
   /**
    * Set by loadOverlay; while true, positions are scaled into targetX by targetY, ground tiles
    * come from the buffer and object tiles are drawn directly by drawTileLayers.
    */
   public static boolean scrolling;
   public static int targetX;
   public static int targetY;
   public static a.a.a.Image overlayImage;   // 地图背景图片
   public static short overlayY;
   public static short overlayX;
   public static int overlayOffset;
   /**
    * Compared with the layer counter in renderRegion, which runs layers 0 up to map.layerCount, so
    * a map with fewer layers skips the later kinds.
    */
   public static byte LAYER_GROUND = 0;
   public static byte LAYER_OBJECT = 1;
   public static byte LAYER_COLLISION = 2;
   public static boolean useBuffer = true;
   /**
    * Read as (width, height) pairs: index i uses entries 2i and 2i+1, so these 18 values serve the
    * same 9 indices as overlayHeights and overlayNames.
    */
   public static short[] tileSizes = new short[]{496, 352, 0, 0, 512, 576, 0, 0, 528, 416, 0, 0, 528, 416, 0, 0, 496, 352};   // 地图大小的归式，
   public static short[] overlayHeights = new short[]{320, 0, 320, 0, 320, 0, 320, 0, 320};
   public static String[] overlayNames = new String[]{"midlayer0", "", "midlayer2", "", "midlayer1", "", "midlayer1", "", "midlayer0"};
   public TileMap map;

   public MapRenderer(TileMap map) {
      this.map = map;
   }

   /**
    * Sizes the buffer to leave at least one spare tile past the screen. Width 240 gives 256; width
    * 176 gives (11 + 2) * 16 = 208. Height 320 gives 352, which is exactly the 22 rows
    * updateViewport paints (320 / 16 + 2).
    */
   public static void initBuffer() {
       if (Screen.width % 16 == 0) {
           bufferWidth = Screen.width + 16;
       } else {
           bufferWidth = (Screen.width / 16 + 2) * 16;
       }

       if (Screen.height % 16 == 0) {
           bufferHeight = Screen.height + 32;
       } else {
           bufferHeight = (Screen.height / 16 + 2) * 16;
       }

        bufferImage = a.a.a.Image.createImage(bufferWidth, bufferHeight);   // 分配一个内存，准备用来作为动画缓冲
       bufferGraphics = bufferImage.getGraphics();
   }

   /**
    * index selects one entry in tileSizes, overlayHeights and overlayNames; with neither mode flag
    * set the overlay image is dropped and scrolling is off.
    */
   public static void loadOverlay(int index) {
      if(GameMain.hasModeFlag((byte)2) || GameMain.hasModeFlag((byte)4)) {
         scrolling = true;
         targetX = tileSizes[index * 2];
         targetY = tileSizes[index * 2 + 1];
         loadOverlayImage(index);
         overlayY = overlayHeights[index];
      } else {
         scrolling = false;
         overlayImage = null;
      }

   }

   /**
    * Relies on loadOverlay having run while the same mode flag was on, since overlayImage is only
    * loaded there.
    */
   public static void drawOverlay(a.a.a.Graphics g) {
      if(GameMain.hasModeFlag((byte)2) || GameMain.hasModeFlag((byte)4)) {
         g.setClip(0, 0, Screen.width, Screen.height);
         int dir;
         // With flag 4 the overlay stays fixed vertically; otherwise it moves up as Camera.cameraY
         // grows.
         int offsetY = GameMain.hasModeFlag((byte)4)?0:Camera.cameraY;
         // Map 2 shows no overlay even in scrolling mode.
         if(GameMain.currentMap != 2) {
            g.drawImage(overlayImage, overlayX + overlayOffset, overlayY - offsetY, 36);
            // second copy on the side the image scrolled away from
            dir = overlayOffset < 0 ? -1 : 1;
            // With overlayOffset -30 and an image 200 wide, dir is -1, so the second copy starts
            // 200 pixels right of the first and fills the gap it left.
            g.drawImage(overlayImage, overlayX + overlayOffset - dir * overlayImage.getWidth(), overlayY - offsetY, 36);
         }
      }

   }

   /**
    * Draws a fixed window of 16 columns by 21 rows straight to g, shifted left and up by the pixel
    * offsets. Each tile goes through two lookups: the tile value picks a (ref, transform) pair,
    * and ref picks a (tile set, frame) pair that is drawn. Ground is skipped while scrolling
    * because the buffer already holds it then.
    */
   private void drawTileLayers(a.a.a.Graphics g, int startCol, int startRow, int offsetX, int offsetY) {
      int lastRow = startRow + 20;
      int lastCol = startCol + 15;
      for(int row = startRow; row <= lastRow; row++) {
         if(row >= 0) {
            // Rows only grow, so the first row past the map ends the whole draw; a column past the
            // map only ends that row.
            if(row >= this.map.rows) {
               return;
            }
            for(int col = startCol; col <= lastCol; col++) {
               if(col >= 0) {
                  if(col >= this.map.cols) {
                     break;
                  }
                  int x = (col - startCol) * TileMap.tileWidth - offsetX;
                  int y = (row - startRow) * TileMap.tileHeight - offsetY;
                  int groundTile = this.map.groundTiles[this.map.cols * row + col];
                  // -1 marks an empty cell; other values are masked to 0..255, so a stored -2
                  // reads as 254.
                  if(groundTile != -1) {
                     groundTile &= 255;
                  }
                  if(!scrolling && groundTile > -1) {
                     int ref = this.map.groundTileRefs[groundTile << 1] & 255;
                     byte transform = this.map.groundTileRefs[(groundTile << 1) + 1];
                     int setIndex = ref << 1;
                     byte tileSet = this.map.groundTileSets[setIndex];
                     byte frame = this.map.groundTileSets[setIndex + 1];
                     TileMap.tileSets[tileSet].draw(g, frame, x, y, 20, transform);
                  }
                  int objectTile = this.map.objectTiles[this.map.cols * row + col];
                  if(objectTile != -1) {
                     objectTile &= 255;
                  }
                  if(objectTile > -1) {
                     int ref = this.map.objectTileRefs[objectTile << 1] & 255;
                     byte transform = this.map.objectTileRefs[(objectTile << 1) + 1];
                     int setIndex = ref << 1;
                     byte tileSet = this.map.objectTileSets[setIndex];
                     int frame = this.map.objectTileSets[setIndex + 1] & 255;
                     TileMap.tileSets[tileSet].draw(g, frame, x, y, 20, transform);
                  }
               }
            }
         }
      }
   }

   /**
    * Clips to the destination rectangle and draws the whole buffer shifted so buffer point (srcX,
    * srcY) lands on (destX, destY); with srcX 100 and destX 0 the buffer is drawn at x = -100.
    */
   public static void drawBufferRegion(a.a.a.Graphics g, int srcX, int srcY, int width, int height, int destX, int destY) {
      g.setClip(destX, destY, width, height);
       g.drawImage(bufferImage, destX - srcX, destY - srcY, 20);
   }

   private static void loadOverlayImage(int index) {
      overlayImage = MathUtil.loadImage(overlayNames[index]);
   }

   /**
    * Paints tiles into the buffer at wrapped positions. The range is clamped to the map, so
    * negative or oversized arguments from updateViewport are safe to pass. The variable tile is
    * reused across layers and is overwritten with the tile-set index during the lookup.
    */
   public void renderRegion(int startCol, int startRow, int endCol, int endRow) {
    int tile = 0;
      if(startCol < 0) {
         startCol = 0;
      }

      if(startRow < 0) {
         startRow = 0;
      }

      if(endCol >= this.map.cols) {
         endCol = this.map.cols - 1;
      }

      if(endRow >= this.map.rows) {
         endRow = this.map.rows - 1;
      }

      // the buffer wraps around, so tile positions are taken modulo its size
      int y = startRow * 16 % bufferHeight;

      for(int row = startRow; row <= endRow; row++) {
         // With bufferWidth 256 and startCol 20, x starts at 320 % 256 = 64.
         int x = startCol * 16 % bufferWidth;

         for(int col = startCol; col <= endCol; col++) {
            for(int layer = 0; layer < this.map.layerCount; layer++) {
               int index = this.map.cols * row + col;
               // Values other than -1 that read negative are masked to 0..255, as in
               // drawTileLayers.
               if(layer == LAYER_GROUND) {
                  tile = this.map.groundTiles[index];
                  if(tile < -1) {
                     tile &= 255;
                  }
               } else if(layer == LAYER_OBJECT) {
                  tile = this.map.objectTiles[index];
                  if(tile < -1) {
                     tile &= 255;
                  }
               } else if(layer == LAYER_COLLISION) {
                  tile = this.map.tileAt(col, row);
               }

               // An empty ground cell is filled with color 0, clipped to its own 16 by 16 square,
               // so old buffer content does not show through.
               if(tile < 0) {
                  if(layer == LAYER_GROUND) {
                     bufferGraphics.setColor(0);
                     bufferGraphics.setClip(x, y, 16, 16);
                     bufferGraphics.fillRect(x, y, 16, 16);
                  }
               } else if(layer == LAYER_GROUND) {
                  // A bad lookup here only prints a trace; that cell keeps whatever the buffer
                  // held and the loop carries on.
                  try {
                        int ref = this.map.groundTileRefs[tile << 1] & 255;
                        int transform = this.map.groundTileRefs[(tile << 1) + 1];
                        tile = ref << 1;
                        byte tileSet = this.map.groundTileSets[tile++];
                        int frame = (this.map.groundTileSets[tile]) & 255;
                        TileMap.tileSets[tileSet].draw(bufferGraphics, frame, x, y, 20, transform);
                  } catch (Exception ex) {
                     ex.printStackTrace();
                  }
               } else if(layer == LAYER_OBJECT) {
                  // While scrolling, objects are left out of the buffer because render draws them
                  // directly each frame.
                  if(!scrolling) {
                     int ref = this.map.objectTileRefs[tile << 1] & 255;
                     int transform = this.map.objectTileRefs[(tile << 1) + 1];
                     tile = ref << 1;
                     byte tileSet = this.map.objectTileSets[tile++];
                     int frame = (this.map.objectTileSets[tile]) & 255;
                     TileMap.tileSets[tileSet].draw(bufferGraphics, frame, x, y, 20, transform);
                  }
               } else if(layer == LAYER_COLLISION && Assert.drawMarkers) {
                  this.drawMarker(tile, x, y, row);
               }
            }

            // Steps of 16 within a buffer that is a multiple of 16 never overshoot by more than
            // one width, so one subtraction wraps.
            x += 16;
            if(x >= bufferWidth) {
               x -= bufferWidth;
            }
         }

         y += 16;
         if(y >= bufferHeight) {
            y -= bufferHeight;
         }
      }

   }

   /**
    * Debug view drawn straight to g: every tile from left / 16 to (left + Screen.width) / 16, and
    * likewise for rows, is coloured by its tileAt value and labelled; values not listed draw
    * nothing.
    */
   public void drawTileLabels(int left, int top, a.a.a.Graphics g) {
      int firstCol = left / 16;
      int right = Screen.width + left;
      int lastCol = right / 16;
      int firstRow = top / 16;
      int bottom = Screen.height + top;
      int lastRow = bottom / 16;

      for(int row = firstRow; row <= lastRow; row++) {
         for(int col = firstCol; col <= lastCol; col++) {
            int tileX = col * 16;
            int tileY = row * 16;
            // The clip is reset for each tile, so nothing set by an earlier draw limits these
            // squares.
            g.setClip(0, 0, bufferWidth, bufferHeight);
            switch(this.map.tileAt(col, row)) {
            case 4:
               g.setColor(16777184);
               g.fillRect(tileX - left, tileY - top, 15, 15);
               g.setColor(0);
               g.drawString(String.valueOf(4), tileX - left, tileY - top, 20);
               break;
            case 5:
               g.setColor(16773120);
               g.fillRect(tileX - left, tileY - top, 15, 15);
               g.setColor(0);
               g.drawString(String.valueOf(5), tileX - left, tileY - top, 20);
               break;
            case 6:
               g.setColor(1044704);
               g.fillRect(tileX - left, tileY - top, 15, 15);
               g.setColor(0);
               g.drawString(String.valueOf(6), tileX - left, tileY - top, 20);
               break;
            case 7:
               g.setColor(61632);
               g.fillRect(tileX - left, tileY - top, 15, 15);
               g.setColor(0);
               g.drawString(String.valueOf(7), tileX - left, tileY - top, 20);
               break;
            case 8:
               g.setColor(65504);
               g.fillRect(tileX - left, tileY - top, 15, 15);
               g.setColor(0);
               g.drawString(String.valueOf(8), tileX - left, tileY - top, 20);
               break;
            case 9:
               g.setColor(65472);
               g.fillRect(tileX - left, tileY - top, 15, 15);
               g.setColor(0);
               g.drawString(String.valueOf(9), tileX - left, tileY - top, 20);
               break;
            case 10:
               // The bit test reads the map held by GameMain.mapView, not necessarily this
               // renderer's map; the label shows the column number.
               if((GameMain.mapView.map.tileAt(col, row) & 64) == 64) {
                  g.setColor(11141290);
                  g.fillRect(tileX - left, tileY - top, 15, 15);
               } else {
                  g.setColor(11141120);
                  g.fillRect(tileX - left, tileY - top, 15, 15);
               }

               g.setColor(0);
               g.drawString(String.valueOf(col), tileX - left, tileY - top, 20);
               break;
            case 17:
               g.setColor(65262);
               g.fillRect(tileX - left, tileY - top, 15, 15);
            }
         }
      }

   }

   /**
    * Brings the buffer up to date for the view at (x, y). full = true repaints the whole range and
    * records it; otherwise only the strips between the recorded range and the new one are painted.
    * Skipped in the debug view, where render draws labels instead.
    */
   public void updateViewport(int x, int y, boolean full) {
      if(!Assert.debugView) {
         if(scrolling) {
            // Maps the range 0..map.width - Screen.width onto 0..targetX - Screen.width. With
            // targetX 496, screen 240 and map width 1000, x = 380 becomes 256 * 380 / 760 = 128.
            x = (targetX - Screen.width) * x / (this.map.width - Screen.width);
            y = (targetY - Screen.height) * y / (this.map.height - Screen.height);
         }

         int startCol = x / 16;
         int screenWidth = Screen.width;
         // Column count is the screen width in tiles rounded up, plus one for a partly visible
         // column: 240 gives startCol..startCol + 15.
         int endCol = (screenWidth + 16 - 1) / 16 + startCol;
         int startRow = y / 16;
         int screenHeight = Screen.height;
         // Two extra rows beyond the screen height in whole tiles; for height 320 that is 22 rows,
         // matching bufferHeight.
         int endRow = screenHeight / 16 + startRow + 1;
         // After a full pass the recorded range equals the new one, so the strip updates below
         // find nothing to do.
         if(full) {
            this.renderRegion(startCol, startRow, endCol, endRow);
            viewStartX = startCol;
            viewStartY = startRow;
            viewEndX = endCol;
            viewEndY = endRow;
         }

         // only redraw the columns and rows that came into view
         int from;
         int to;
         if(viewStartX != startCol || viewEndX != endCol) {
            // Moving right from columns 10..25 to 12..27 paints 26..27; moving left to 8..23
            // paints 8..9. The new row range is used so the strip covers every visible row.
            if(viewStartX < startCol) {
               from = viewEndX + 1;
               to = endCol;
            } else {
               to = viewStartX - 1;
               from = startCol;
            }

            // The buffer slots for these columns are the ones that held the columns that just left
            // view, so painting over them keeps the wrap-around buffer consistent.
            this.renderRegion(from, startRow, to, endRow);
            viewStartX = startCol;
            viewEndX = endCol;
         }

         if(viewStartY != startRow || viewEndY != endRow) {
            if(viewStartY < startRow) {
               from = viewEndY + 1;
               to = endRow;
            } else {
               to = viewStartY - 1;
               from = startRow;
            }

            // Rows are handled the same way, over the new column range.
            this.renderRegion(startCol, from, endCol, to);
            viewStartY = startRow;
            viewEndY = endRow;
         }

      }
   }

   /**
    * Draws the frame for view position (x, y). In the debug view the screen is filled and
    * drawTileLabels runs instead.
    */
   public void render(a.a.a.Graphics g, int x, int y) {
       int startX;
       int viewY;
       int endX;
       int endY;
       // The debug view bypasses the buffer, so updateViewport also skips under Assert.debugView.
       if(Assert.debugView) {
           g.setClip(0, 0, Screen.width, Screen.height);
           g.setColor(10461087);
           g.fillRect(0, 0, Screen.width, Screen.height);
           this.drawTileLabels(x, y, g);
       } else {
           int startY;
           int scaledX;
           // Uses the same scaling as updateViewport, so these buffer positions match the tiles
           // that were painted there.
           if(scrolling) {
           // 计算真实坐标。
            scaledX = (targetX - Screen.width) * x / (this.map.width - Screen.width);
            viewY = (targetY - Screen.height) * y / (this.map.height - Screen.height);
            // startX and endX are the buffer columns under the left and right screen edges; endX
            // below startX means the window wraps past the buffer's right side.
            startX = scaledX % bufferWidth;
            endX = (scaledX + Screen.width) % bufferWidth;
        } else {
            startX = x % bufferWidth;
            endX = (x + Screen.width) % bufferWidth;
            viewY = y;
        }

        if(scrolling) {
            // 到达底部
            if(viewY >= targetY - Screen.height) {
                // Once the scaled position reaches the last screen of the target area, the window
                // is pinned to the bottom: with targetY 352, height 320 and buffer 352, startY is
                // 32 and endY is 0.
                startY = (targetY - Screen.height) % bufferHeight;  // bufferHeight 固定大小
                endY = targetY % bufferHeight;
            } else {
                startY = viewY % bufferHeight;
                    endY = (viewY + Screen.height) % bufferHeight;
                }
        } else {
                startY = viewY % bufferHeight;
                endY = (viewY + Screen.height) % bufferHeight;
        }

        // Without the buffer, every tile of both layers is drawn directly each frame.
        if(!useBuffer) {
                this.drawTileLayers(g, (short)(x / 16), (short)(y / 16), (byte)(x % 16), (byte)(y % 16));
        } else {
            // 完整情况，左上角到右下角。
            if(endX > startX) {
                    // No horizontal wrap; the window is either one piece or split top and bottom
                    // where it wraps vertically.
                    if(endY > startY) {
                    drawBufferRegion(g, startX, startY, Screen.width, Screen.height, 0, 0);
                } else {
                    drawBufferRegion(g, startX, startY, Screen.width, Screen.height - endY, 0, 0);
                    drawBufferRegion(g, startX, 0, Screen.width, endY, 0, 0 + Screen.height - endY);
                }
            } else if(endY > startY) {
                    drawBufferRegion(g, startX, startY, Screen.width - endX, Screen.height, 0, 0);
                    drawBufferRegion(g, 0, startY, endX, Screen.height, 0 + Screen.width - endX, 0);
            } else {
                    // Both directions wrap, so the four corners of the buffer become four screen
                    // pieces.
                    drawBufferRegion(g, startX, startY, Screen.width - endX, Screen.height - endY, 0, 0);
                    drawBufferRegion(g, startX, 0, Screen.width - endX, endY, 0, 0 + Screen.height - endY);
                    drawBufferRegion(g, 0, startY, endX, Screen.height - endY, 0 + Screen.width - endX, 0);
                    drawBufferRegion(g, 0, 0, endX, endY, 0 + Screen.width - endX, 0 + Screen.height - endY);
            }
        }

        // Drawn over the buffered ground so the object layer below lands on top of it.
        drawOverlay(g);
        // The object layer uses the unscaled position while the buffered ground uses the scaled
        // one, so in scrolling mode the two layers move at different rates.
        if(scrolling) {
                this.drawTileLayers(g, (short)(x / 16), (short)(y / 16), (byte)(x % 16), (byte)(y % 16));
        }

     }

   }

   /**
    * Paints one debug square into the buffer for a collision value; types 3 and 10 also print the
    * row number, and values not listed draw nothing.
    */
   public void drawMarker(int type, int x, int y, int row) {
      // Reset to the whole buffer because renderRegion may leave the clip set to a single earlier
      // cell.
      bufferGraphics.setClip(0, 0, bufferWidth, bufferHeight);
      switch(type) {
      case 1:
         bufferGraphics.setColor(1193046);
         bufferGraphics.fillRect(x, y, 15, 15);
         break;
         
      case 3:
         bufferGraphics.setColor(255);
         bufferGraphics.fillRect(x, y, 15, 15);
         bufferGraphics.setColor(0);
         bufferGraphics.drawString(String.valueOf(row), x, y, 20);
         break;
      case 4:
         bufferGraphics.setColor(291);
         bufferGraphics.fillRect(x, y, 15, 15);
         break;
      case 5:
         bufferGraphics.setColor(291);
         bufferGraphics.fillRect(x, y, 15, 15);
         break;
      case 6:
         bufferGraphics.setColor(291);
         bufferGraphics.fillRect(x, y, 15, 15);
         break;
      case 8:
         bufferGraphics.setColor(16715270);
         bufferGraphics.fillRect(x, y, 15, 15);
         break;
      case 9:
         bufferGraphics.setColor(16715270);
         bufferGraphics.fillRect(x, y, 15, 15);
         break;
         
      case 10:
         bufferGraphics.setColor(65280);
         bufferGraphics.fillRect(x, y, 15, 15);
         bufferGraphics.setColor(0);
         bufferGraphics.drawString(String.valueOf(row), x, y, 20);
         break;
         
      case 12:
         bufferGraphics.setColor(16776966);
         bufferGraphics.fillRect(x, y, 15, 15);
         break;
         
      case 17:
         bufferGraphics.setColor(255);
         bufferGraphics.fillRect(x, y, 15, 15);
      }

   }
}
