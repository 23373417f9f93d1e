package com.bribenix.game;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One map of /bin/map.bin.
 * <pre>
 * file: u8 mapCount; mapCount x int offset from the file start; then the maps.
 * map:  u16 cols, u16 rows, u8 layerCount; u8 n + n x SpriteFrame (tile sheets);
 *       ground: u16 n + n x (ref, transform) bytes; u16 n + n x (tile sheet, frame) bytes;
 *               cols*rows bytes (-1 empty, else tile index &amp; 255);
 *       object: the same three blocks; then cols*rows bytes of collision codes.
 * </pre>
 * Collision codes are the low 6 bits: 0 empty, 2 rope, 3 step-up marker, 4..9 ground and slopes,
 * 7 one-way ledge, 10 solid, 11 grab ledge, 14 solid ahead, 16 alternate ledge, 17 platform that
 * can be dropped through. Bit 0x80 turns a slope the other way; bit 0x40 is an extra flag.
 */
public class TileMap {
  public static TileMap instance;
  public static SpriteFrame[] tileSets;
  public static int tileWidth = 16;
  public static int tileHeight = 16;
  /** The top two bits (0xC0) of the cell last read by tileAt. */
  public static int flipFlags;
  public int cols;
  public int rows;
  public int width;
  public int height;
  public int layerCount;
  public byte[] groundTiles;
  public byte[] objectTiles;
  public byte[] groundTileRefs;
  public byte[] objectTileRefs;
  public byte[] groundTileSets;
  public byte[] objectTileSets;
  public byte[] tiles;

  public static TileMap getInstance() {
    if (instance == null) {
      instance = new TileMap();
    }
    return instance;
  }

  /**
   * Opens a per-map file (u8 map count, s32 offset of each map's record from the file start, then
   * the records) positioned at the given map's record; actor.bin has the same head.
   */
  static DataInputStream openMapRecord(String path, int map) throws IOException {
    DataInputStream in = new DataInputStream(a.a.c.ResourceLoader.getResourceAsStream(TileMap.class, path));
    int mapCount = in.readUnsignedByte();
    int offset = 0;
    for (int i = 0; i < mapCount; i++) {
      int value = in.readInt();
      if (i == map) {
        offset = value;
      }
    }
    in.skipBytes(offset - 1 - 4 * mapCount);
    return in;
  }

  public void load(int map, String path) {
    try {
      DataInputStream in = openMapRecord(path, map);
      cols = in.readUnsignedShort();
      rows = in.readUnsignedShort();
      width = cols * tileWidth;
      height = rows * tileHeight;
      layerCount = in.readUnsignedByte();
      tileSets = new SpriteFrame[in.readUnsignedByte()];
      for (int i = 0; i < tileSets.length; i++) {
        tileSets[i] = new SpriteFrame(in);
      }
      groundTileRefs = new byte[in.readUnsignedShort() << 1];
      in.readFully(groundTileRefs);
      groundTileSets = new byte[in.readUnsignedShort() << 1];
      in.readFully(groundTileSets);
      groundTiles = new byte[cols * rows];
      in.readFully(groundTiles);
      objectTileRefs = new byte[in.readUnsignedShort() << 1];
      in.readFully(objectTileRefs);
      objectTileSets = new byte[in.readUnsignedShort() << 1];
      in.readFully(objectTileSets);
      objectTiles = new byte[cols * rows];
      in.readFully(objectTiles);
      tiles = new byte[cols * rows];
      in.readFully(tiles);
      in.close();
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * The collision code of a cell, 0 outside the map; flipFlags keeps the cell's top bits.
   */
  public int tileAt(int col, int row) {
    if (col < 0 || row < 0 || col >= cols || row >= rows) {
      flipFlags = 0;
      return 0;
    }
    int cell = tiles[row * cols + col];
    flipFlags = cell & 0xC0;
    return cell & 0x3F;
  }

  /**
   * With set, every cell the pixel box covers gets code tile; without, those cells are emptied.
   */
  public void applyTileAt(short[] box, int tile, boolean set) {
    for (int row = box[1] / tileHeight; row <= box[3] / tileHeight; row++) {
      for (int col = box[0] / tileWidth; col <= box[2] / tileWidth; col++) {
        tiles[row * cols + col] = (byte) (set ? tile : 0);
      }
    }
  }

  /**
   * Layer 0 is the ground, 1 the objects, any other the collision codes.
   */
  public void setTile(short layer, int col, int row, short value) {
    byte[] cells = layer == 0 ? groundTiles : layer == 1 ? objectTiles : tiles;
    cells[row * cols + col] = (byte) value;
  }

  /**
   * Drops the map's drawing arrays and tile sheets; calling it again does nothing more.
   */
  public void release(boolean all) {
    if (tileSets != null) {
      for (int i = 0; i < tileSets.length; i++) {
        tileSets[i].dispose();
      }
      tileSets = null;
    }
    groundTiles = null;
    objectTiles = null;
    groundTileRefs = null;
    objectTileRefs = null;
    groundTileSets = null;
    objectTileSets = null;
    // tiles (collision) stays until the next load: the player's death releases the map from inside
    // its own update, and its move in that same tick still reads the cells.
  }
}
