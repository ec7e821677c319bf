/*
 * Loads a sprite sheet from the /res/<name>.spk resource and draws the parts of its frames with
 * eight flip-and-rotate transforms. The constructor checks a three-byte header, and readTables
 * fills the rectangle, frame-part and slot tables. For kind 107 the images follow, each decoded at
 * once or kept as raw data until drawPartLazy first needs it. drawPart cuts parts out of images[0]
 * using sourceRects, while drawPartLazy draws whole images chosen per part. Both combine a part's
 * own rotation with the requested transform through the transforms table.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class SpriteSheet
{
  /**
   * One x, y, width, height row per rectangle within images[0]; filled only when the sheet is not
   * compressed.
   */
  public short[][] sourceRects;
  /**
   * Per frame, a row that starts with three counts (rectangle, map and offset parts), then 4
   * shorts per rectangle part, 4 per map part and 2 per offset part.
   */
  public short[][] frameParts;
  /**
   * Per slot, its entry count, one byte-sized value, then that many shorts.
   */
  public short[][] slotTable;
  public int rectCount;
  public int frameCount;
  public int slotCount;
  public boolean compressed = false;
  public Sprite[] images = null;
  /**
   * Undecoded image data for slots left for drawPartLazy; null where a sprite was decoded at load.
   */
  public byte[][] rawImages = null;
  /**
   * Slots kept as raw data, grown by one entry per append.
   */
  public short[] lazyIndices = null;

  public SpriteSheet(String resourceName)
  {
    InputStream raw = getClass().getResourceAsStream(new StringBuffer().append("/res/").append(resourceName).append(".spk").toString());

    // The constructor always passes true, so its sheets are decoded eagerly; a failed read is only
    // logged, and the object keeps whatever tables were read.
    if (!readSprite(new DataInputStream(raw), true))
      GameUtil.log(new StringBuffer().append("spritex (").append(resourceName).append(") load failed.").toString());
  }

  private boolean readSprite(DataInputStream stream, boolean eager)
  {
    try {
      if ((stream.readByte() != 115) || (stream.readByte() != 112))
        return false;
      int deferred = 0;

      // Kind 114 stops after the tables, 107 goes on to read images, and any other kind fails the
      // load.
      switch (stream.readByte()) {
      case 114:
        deferred = 0; break;
      case 107:
        deferred = 1; break;
      default:
        return false;
      }

      readTables(stream);

      // only 'k' sheets carry their images after the tables
      if (deferred != 0)
      {
        if (stream.readBoolean()) {
          byte[][] colorTable = null;
          int palSize;
          // A palette holds palSize three-byte entries; with a size of 0 or less colorTable stays
          // null.
          if ((palSize = stream.readShort()) > 0) {
            colorTable = new byte[palSize][];
            for (int i = 0; i < colorTable.length; i++) {
              colorTable[i] = new byte[] { stream.readByte(), stream.readByte(), stream.readByte() };
            }
          }

          short imageCount = stream.readShort();
          short firstImage = stream.readShort();

          // The array is sized imageCount + firstImage, so slots below firstImage stay null.
          images = new Sprite[imageCount + firstImage];

          if (eager) {
            for (int i = firstImage; i < images.length; i++) {
              // In eager mode each image's flag is read and discarded only to keep the stream
              // aligned.
              stream.readBoolean();
              images[i] = GameUtil.readSpriteFrame(stream, colorTable);
            }
          } else {
            rawImages = new byte[images.length][];
            for (int i = firstImage; i < rawImages.length; i++) {
              // A true flag decodes the image now; false keeps its raw data and records the slot
              // for drawPartLazy.
              if (stream.readBoolean()) {
                images[i] = GameUtil.readSpriteFrame(stream, colorTable);
                rawImages[i] = null;
              } else {
                lazyIndices = appendIndex(lazyIndices, (short)i);
                rawImages[i] = GameUtil.readPngData(stream, colorTable);
              }
            }
          }
        }
        else {
          short imageCount = stream.readShort();

          // A single image carries no firstImage value and goes to slot 0.
          if (imageCount == 1)
          {
            images = new Sprite[] { GameUtil.readSpriteFrame(stream, null) };
          } else {
            short firstImage = stream.readShort();
            images = new Sprite[imageCount + firstImage];
            if (eager) {
              for (int i = firstImage; i < images.length; i++) {
                stream.readBoolean();
                images[i] = GameUtil.readSpriteFrame(stream, null);
              }
            } else {
              rawImages = new byte[images.length][];
              for (int i = firstImage; i < rawImages.length; i++) {
                if (stream.readBoolean()) {
                  images[i] = GameUtil.readSpriteFrame(stream, null);
                  rawImages[i] = null;
                } else {
                  lazyIndices = appendIndex(lazyIndices, (short)i);
                  rawImages[i] = GameUtil.readPngData(stream, null);
                }
              }
            }
          }
        }
      }
      stream.close();

      return true;
    }
    catch (Exception ex) {
    }
    return false;
  }

  private void readTables(DataInputStream stream)
  {
    try {
      // A flag byte of 84 marks a compressed sheet, for which no rectangle data follows the count.
      compressed = stream.readByte() == 84;

      rectCount = stream.readShort();

      if (!compressed) {
        sourceRects = new short[rectCount][4];
        for (int i = 0; i < rectCount; i++) {
          sourceRects[i][0] = stream.readShort();
          sourceRects[i][1] = stream.readShort();
          sourceRects[i][2] = stream.readShort();
          sourceRects[i][3] = stream.readShort();
        }
      }

      frameCount = stream.readShort();
      frameParts = new short[frameCount][];
      for (int i = 0; i < frameCount; i++) {
        byte rectParts = stream.readByte();
        byte mapParts = stream.readByte();
        byte offsetParts = stream.readByte();

        // Row size is 3 + 4 per rectangle part + 4 per map part + 2 per offset part, e.g. 2, 0 and
        // 1 parts give 3+8+0+2 = 13.
        frameParts[i] = new short[3 + rectParts * 4 + mapParts * 4 + 2 * offsetParts];
        frameParts[i][0] = rectParts;
        frameParts[i][1] = mapParts;
        frameParts[i][2] = offsetParts;
        int index = 3;
        for (int j = 0; j < rectParts; j++) {
          frameParts[i][(0 + index)] = stream.readShort();
          frameParts[i][(1 + index)] = stream.readShort();
          frameParts[i][(2 + index)] = stream.readShort();
          // The fourth value is stored from a byte; drawPart reads it as the part's rotation.
          frameParts[i][(3 + index)] = stream.readByte();
          index += 4;
        }
        for (int j = 0; j < mapParts; j++) {
          frameParts[i][(0 + index)] = stream.readShort();
          frameParts[i][(1 + index)] = stream.readShort();
          frameParts[i][(2 + index)] = stream.readShort();
          frameParts[i][(3 + index)] = stream.readShort();
          index += 4;
        }
        for (int j = 0; j < offsetParts; j++) {
          frameParts[i][(0 + index)] = stream.readShort();
          frameParts[i][(1 + index)] = stream.readShort();
          index += 2;
        }
      }

      slotCount = stream.readShort();
      slotTable = new short[slotCount][];
      for (int i = 0; i < slotCount; i++) {
        int entryCount = stream.readByte();
        slotTable[i] = new short[2 + entryCount];
        slotTable[i][0] = ((short)entryCount);
        slotTable[i][1] = stream.readByte();
        int index = 2;
        for (int j = 0; j < entryCount; j++) {
          slotTable[i][index] = stream.readShort();
          index++;
        }
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Row is the part's own rotation, column the requested transform, value the combined transform;
   * row 0 returns the request unchanged, and e.g. rotation 1 with transform 2 gives 3.
   */
  public static final byte[][] transforms = { { 0, 1, 2, 3, 4, 5, 6, 7 }, { 1, 0, 3, 2, 5, 4, 7, 6 }, { 2, 3, 0, 1, 6, 7, 4, 5 }, { 3, 2, 1, 0, 7, 6, 5, 4 }, { 4, 6, 5, 7, 0, 2, 1, 3 }, { 5, 7, 4, 6, 1, 3, 0, 2 }, { 6, 4, 7, 5, 2, 0, 3, 1 }, { 7, 5, 6, 4, 3, 1, 2, 0 } };

  /**
   * offset is the index of the part's first value within the frame row, e.g. 3 for the first
   * rectangle part, whose values are slot, x, y and rotation.
   */
  public final void drawPart(Graphics graphics, int x, int y, int frameIndex, int transformId, int offset)
  {
    int destX = 0; int destY = 0;
    short imageSlot = frameParts[frameIndex][(0 + offset)];
    short rotation = frameParts[frameIndex][(3 + offset)];
    short partX = frameParts[frameIndex][(1 + offset)];
    short partY = frameParts[frameIndex][(2 + offset)];
    short clipX = sourceRects[imageSlot][0];
    short clipY = sourceRects[imageSlot][1];
    short clipW = sourceRects[imageSlot][2];
    short clipH = sourceRects[imageSlot][3];
    short partW;
    short partH;
    // Rotations above 3 turn the part by 90 degrees, so its on-screen width and height are the
    // rectangle's height and width.
    if (rotation > 3) {
      partW = sourceRects[imageSlot][3];
      partH = sourceRects[imageSlot][2];
    } else {
      partW = sourceRects[imageSlot][2];
      partH = sourceRects[imageSlot][3];
    }

    switch (transformId) {
    // Transform 0 draws at the part's own offset with its own rotation only.
    case 0:
      images[0].drawRegion(graphics, partX + x, partY + y, clipX, clipY, clipW, clipH, rotation);
      return;
    case 1:
      // The other transforms mirror the part's span around (x, y); e.g. in case 2 with partX 4 and
      // width 10 the left edge is x-13, covering x-13..x-4, the mirror of x+4..x+13. Cases 4 to 7
      // also swap partX and partY.
      destX = x + partX;
      destY = y - (partH + partY - 1);
      break;
    case 2:
      destX = x - (partW + partX - 1);
      destY = y + partY;
      break;
    case 3:
      destX = x - (partW + partX - 1);
      destY = y - (partH + partY - 1);
      break;
    case 4:
      destX = x + partY;
      destY = y + partX;
      break;
    case 5:
      destX = x - (partH + partY - 1);
      destY = y + partX;
      break;
    case 6:
      destX = x + partY;
      destY = y - (partW + partX - 1);
      break;
    case 7:
      destX = x - (partH + partY - 1);
      destY = y - (partW + partX - 1);
    }

    images[0].drawRegion(graphics, destX, destY, clipX, clipY, clipW, clipH, transforms[rotation][transformId]);
  }

  public final void drawPartLazy(Graphics graphics, int x, int y, int frameIndex, int transformId, int offset)
  {
    int destX = 0; int destY = 0;
    short imageSlot = frameParts[frameIndex][(0 + offset)];
    // The raw data is decoded on first use and cached in images, so later draws reuse the sprite.
    if (images[imageSlot] == null) {
      images[imageSlot] = new Sprite(rawImages[imageSlot]);
    }

    short rotation = frameParts[frameIndex][(3 + offset)];
    short partX = frameParts[frameIndex][(1 + offset)];
    short partY = frameParts[frameIndex][(2 + offset)];

    int partW;
    int partH;
    // The extent comes from the decoded sprite's own size, since each lazy slot is a whole image
    // rather than a rectangle.
    if (rotation > 3) {
      partW = images[imageSlot].height;
      partH = images[imageSlot].width;
    } else {
      partW = images[imageSlot].width;
      partH = images[imageSlot].height;
    }

    switch (transformId) {
    case 0:
      images[imageSlot].drawTransformed(graphics, partX + x, partY + y, rotation);
      return;
    case 1:
      destX = x + partX;
      destY = y - (partH + partY - 1);
      break;
    case 2:
      destX = x - (partW + partX - 1);
      destY = y + partY;
      break;
    case 3:
      destX = x - (partW + partX - 1);
      destY = y - (partH + partY - 1);
      break;
    case 4:
      destX = x + partY;
      destY = y + partX;
      break;
    case 5:
      destX = x - (partH + partY - 1);
      destY = y + partX;
      break;
    case 6:
      destX = x + partY;
      destY = y - (partW + partX - 1);
      break;
    case 7:
      destX = x - (partH + partY - 1);
      destY = y - (partW + partX - 1);
    }

    images[imageSlot].drawTransformed(graphics, destX, destY, transforms[rotation][transformId]);
  }

  private static short[] appendIndex(short[] indices, short value) {
    // Returns a copy one element longer with value at the end; a null input starts a one-element
    // array.
    if (indices == null) {
      return new short[] { value };
    }

    short[] src = indices;
    short[] result = new short[indices.length + 1];

    for (int i = 0; i < src.length; i++) {
      result[i] = src[i];
    }
    result[src.length] = value;

    return result;
  }
}
