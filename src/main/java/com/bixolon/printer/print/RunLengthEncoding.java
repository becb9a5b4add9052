/*
 * Turns a packed 1-bit bitmap into a printer byte stream of framed, run-length-compressed blocks
 * of rows. encode splits the height into blocks (100 rows first, then 300 each, the rest last),
 * writes a header with the row width in dots and the block's row count, and passes that block's
 * slice of the input to compress. compress copies bytes through but replaces runs of 0x00 or 0xFF
 * with the byte and a run count, which getCodeCount measures inside the block.
 */
package com.bixolon.printer.print;

import android.util.Log;

import com.bixolon.printer.BixolonPrinter;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class RunLengthEncoding {
    private final static String TAG = RunLengthEncoding.class.getSimpleName();

    private final static byte[] RLE_COMMAND1 = {0x08, 0x43, 0x52, 0, 0, 0, 0, 0};

    private final static byte[] RLE_COMMAND3 = {0x08, 0x43, 0x52, (byte) 0xFF, 0};

    private static int HEIGHT_OFFSET = 100;

    /**
     * The smallest output buffer. A larger input gets room for its worst case: every byte doubled
     * and a 17-byte frame per block.
     */
    private static int CAPACITY = 172032;


    /**
     * Row width is rounded up to whole bytes: width 385 gives rowLen 49 and a header width of 392
     * dots, written low byte first as 136, 1. For height 550 the blocks are 100, 300 and 150 rows;
     * a height equal to the current block size takes the else branch and closes with one block.
     */
    public static byte[] encode(byte[] plain, int width, int height) {
        ByteBuffer destBuf = ByteBuffer.allocate(Math.max(CAPACITY, 2 * plain.length + 17 * (height / HEIGHT_OFFSET + 1)));

        int rowLen;
        if (width % 8 == 0) {
            rowLen = width / 8;
        } else {
            rowLen = (width / 8) + 1;
        }

        int start = 0;
        int end = 0;

        int rowOffset = HEIGHT_OFFSET;

        boolean first = true;

        while (height > 0) {
            if (height > rowOffset) {
                destBuf.put(RLE_COMMAND1);
                destBuf.put((byte) ((rowLen * 8) % 256));
                destBuf.put((byte) ((rowLen * 8) / 256));
                destBuf.put((byte) (rowOffset % 256));
                destBuf.put((byte) (rowOffset / 256));

                end += rowLen * rowOffset;

                if (BixolonPrinter.D)
                    Log.d(TAG, "compress(" + plain + ", " + destBuf.position() + ", " + (rowLen * rowOffset) +
                            ", " + start + ", " + end + ")");

                // compress returns exactly the block length, so start moves to where the next
                // block's slice begins.
                start += compress(plain, destBuf, rowLen * rowOffset, start, end);
                destBuf.put(RLE_COMMAND3);

                height -= rowOffset;

                // The first block is shorter, later blocks cover 300 rows each
                if (first) {
                    first = false;
                    rowOffset = 300;
                }

            } else {
                destBuf.put(RLE_COMMAND1);
                destBuf.put((byte) ((rowLen * 8) % 256));
                destBuf.put((byte) ((rowLen * 8) / 256));
                destBuf.put((byte) (height % 256));
                destBuf.put((byte) (height / 256));
                end += rowLen * height;
                start += compress(plain, destBuf, rowLen * height, start, end);
                destBuf.put(RLE_COMMAND3);
                height = 0;
            }
        }

        byte[] temp = destBuf.array();
        byte[] dest = Arrays.copyOfRange(temp, 0, destBuf.position());

        if (BixolonPrinter.D) Log.i(TAG, "New array lenght: " + dest.length);

        return dest;
    }


    /**
     * Example: 00 00 00 7A FF becomes 00 03 7A FF 01. A lone 0x00 or 0xFF grows to two bytes,
     * which is the worst case the buffer size allows for.
     */
    private static int compress(byte[] src, ByteBuffer dest, final int length, final int start, final int end) {
        int i;
        for (i = 0; i < length; ++i) {
            if (src[i + start] == 0x00) {
                int count = getCodeCount(src, (byte) 0x00, i + start, end);
                dest.put((byte) 0x00);
                dest.put((byte) count);
                i += count - 1;
            } else if ((src[i + start] & 0xff) == 0xff) {
                int count = getCodeCount(src, (byte) 0xFF, i + start, end);
                dest.put((byte) 0xFF);
                dest.put((byte) count);
                i += count - 1;
            } else {
                dest.put(src[i + start]);
            }
        }

        return i;
    }


    /**
     * Counting stops at end or after 255 equal bytes, so the count fits one unsigned byte; 300
     * zeros are written as 00 FF 00 2D. The count is at least 1, since compress only calls this on
     * a byte equal to next.
     */
    private static int getCodeCount(final byte[] src, final byte next, final int srcIndex, final int end) {

        int count = 0;

        for (int i = srcIndex; i < end; ++i) {
            if (next == src[i]) {
                count++;
                if (count == 255) {
                    break;
                }
            } else {
                break;
            }
        }

        return count;
    }
}
