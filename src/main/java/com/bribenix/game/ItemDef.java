/*
 * Reads item definitions from a binary stream into the static entries table, one record per loop
 * pass, placing each record at the slot named by its own id byte. A record is an id byte, a type
 * byte and four UTF strings, then four optional blocks, each led by a flag byte. Fields of a block
 * that is absent keep their initial values, which is -32768 for the low fields. Any failure leaves
 * the records read so far in place and is rethrown unchanged through sneakyThrow.
 */
package com.bribenix.game;

import java.io.DataInputStream;

public class ItemDef {
    public byte typeId = -1;
    public short firstLow = -32768;
    public byte firstKind;
    public short firstHigh;
    public short secondLow = -32768;
    public byte secondKind;
    public short secondHigh;
    public short thirdLow = -32768;
    public short thirdHigh;
    public short fourthLow = -32768;
    public short fourthHigh;
    public String nameText;
    public String descriptionText;
    public String commentText;
    public String codeText;

    /**
     * Slots are addressed by the raw id byte, so ids must be 0 to 126; a negative id or 127 raises
     * ArrayIndexOutOfBoundsException, which load rethrows. A repeated id replaces the earlier
     * record.
     */
    public static ItemDef[] entries = new ItemDef[127];  //存储所有物品参数

    public static void load(DataInputStream in) {
        try {
            short count = in.readShort();
            for (int i = 0; i < count; i++) {
                byte itemId = in.readByte();
                byte type = in.readByte();
                entries[itemId] = new ItemDef();
                entries[itemId].typeId = type;
                entries[itemId].nameText = in.readUTF();
                entries[itemId].descriptionText = in.readUTF();
                entries[itemId].commentText = in.readUTF();
                entries[itemId].codeText = in.readUTF();

                // Only a flag of exactly 1 means the block's bytes follow; any other value
                // consumes nothing more for that block.
                if (in.readByte() == 1) {
                    entries[itemId].firstLow = in.readShort();
                    entries[itemId].firstKind = in.readByte();
                    entries[itemId].firstHigh = in.readShort();
                }

                if (in.readByte() == 1) {
                    entries[itemId].secondLow = in.readShort();
                    entries[itemId].secondKind = in.readByte();
                    entries[itemId].secondHigh = in.readShort();
                }

                if (in.readByte() == 1) {
                    entries[itemId].thirdLow = in.readShort();
                    entries[itemId].thirdHigh = in.readShort();
                }

                if (in.readByte() == 1) {
                    entries[itemId].fourthLow = in.readShort();
                    entries[itemId].fourthHigh = in.readShort();
                }
            }

        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    // 不声明受检异常而原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
