package com.telvetra.personalphotos.common.utils;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Encodes Bitmaps as the frames of an animated GIF89a that loops forever. The first frame sets the
 * size and later frames are scaled to it. Colours are mapped to a fixed 6x7x6 RGB palette and each
 * frame is LZW-compressed. Call start, then addFrame for each frame, then finish.
 */
public class GifEncoder {

    /**
     * Time each frame is shown, in hundredths of a second.
     */
    private static final int FRAME_DELAY = 50;
    /**
     * Each pixel is one palette index of 8 bits. The clear code is then 256, the end code 257 and
     * the first free code 258.
     */
    private static final int MIN_CODE_SIZE = 8;
    /**
     * GIF codes are at most 12 bits wide, so the table holds codes up to 4095.
     */
    private static final int MAX_CODES = 4096;
    /**
     * More slots than the table can ever fill (at most 4096 - 258 = 3838 entries), so a probe
     * always reaches an empty slot.
     */
    private static final int HASH_SIZE = 5003;

    private OutputStream out;
    private int width;
    private int height;
    private boolean firstFrame = true;

    // LZW state; bits are packed least significant first into blocks of at most 255 bytes.
    private final int[] hashKeys = new int[HASH_SIZE];
    private final int[] hashCodes = new int[HASH_SIZE];
    /**
     * A GIF data sub-block holds at most 255 bytes after its length byte.
     */
    private final byte[] block = new byte[255];
    private int blockLength;
    private int bitBuffer;
    private int bitCount;

    /**
     * Starts a GIF on the stream; nothing is written until the first frame arrives.
     */
    public boolean start(OutputStream os) {
        if (os == null) {
            return false;
        }
        out = os;
        // Resetting here lets one encoder write a new GIF to another stream after finish.
        firstFrame = true;
        return true;
    }

    /**
     * Adds one frame; a null bitmap or a write failure adds nothing and returns false.
     */
    public boolean addFrame(Bitmap bitmap) {
        if (out == null || bitmap == null) {
            return false;
        }
        try {
            if (firstFrame) {
                // The first frame fixes the size for the whole GIF; the header can only be written
                // once it is known.
                width = bitmap.getWidth();
                height = bitmap.getHeight();
                writeHeader();
                firstFrame = false;
            }
            Bitmap frame = bitmap;
            if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
                // Scaled to the fixed size without keeping the aspect ratio.
                frame = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
            // About 5 bytes of memory per pixel: 1000x1000 needs a 4 MB int array plus a 1 MB
            // index array.
            int[] argb = new int[width * height];
            frame.getPixels(argb, 0, width, 0, 0, width, height);
            byte[] indexed = new byte[argb.length];
            for (int i = 0; i < argb.length; i++) {
                // The index is at most 5*42 + 6*6 + 5 = 251. Values above 127 become negative
                // bytes, which compress masks back with 0xff.
                indexed[i] = (byte) colorIndex(argb[i]);
            }

            // graphic control extension: no disposal, no transparency, the frame delay
            out.write(0x21);
            out.write(0xf9);
            // Extension data is 4 bytes: flags, delay (2 bytes), transparent index.
            out.write(4);
            out.write(0);
            writeShort(FRAME_DELAY);
            // Transparent index, unused because the transparency flag is 0.
            out.write(0);
            // Block terminator.
            out.write(0);

            // image descriptor covering the whole screen, using the global palette
            out.write(0x2c);
            writeShort(0);
            writeShort(0);
            writeShort(width);
            writeShort(height);
            // No local colour table and not interlaced.
            out.write(0);

            // The LZW minimum code size precedes the image data.
            out.write(MIN_CODE_SIZE);
            compress(indexed);
            // A zero-length sub-block ends the image data.
            out.write(0);
            return true;
        } catch (IOException e) {
            // A failure part way leaves part of the frame in the stream.
            return false;
        }
    }

    /**
     * Ends the GIF with its trailer and flushes the stream, which is left open.
     */
    public boolean finish() {
        if (out == null) {
            return false;
        }
        try {
            // The trailer is written only after a header. With no frames, nothing is written and
            // finish returns false.
            if (!firstFrame) {
                out.write(0x3b);
            }
            out.flush();
            return !firstFrame;
        } catch (IOException e) {
            return false;
        } finally {
            // Cleared in every case, so addFrame returns false until start is called again.
            out = null;
        }
    }

    /**
     * Index of the colour in the 6x7x6 palette: 6 levels of red and blue, 7 of green.
     */
    static int colorIndex(int argb) {
        // Each channel is scaled by level count / 256. Red 255 gives 255*6 >> 8 = 5, red 128 gives
        // 3, and green 255 gives 1785 >> 8 = 6. White maps to 5*42 + 6*6 + 5 = 251.
        int r = ((argb >> 16) & 0xff) * 6 >> 8;
        int g = ((argb >> 8) & 0xff) * 7 >> 8;
        int b = (argb & 0xff) * 6 >> 8;
        return r * 42 + g * 6 + b;
    }

    private void writeHeader() throws IOException {
        out.write(new byte[]{'G', 'I', 'F', '8', '9', 'a'});
        // logical screen: global colour table of 256 entries, 8 bits a channel
        writeShort(width);
        writeShort(height);
        // 0xf7 = global table present, colour resolution 8 bits, unsorted, table size 2^(7+1) =
        // 256.
        out.write(0xf7);
        // Background colour index 0.
        out.write(0);
        // No pixel aspect ratio.
        out.write(0);

        byte[] palette = new byte[256 * 3];
        // Only 6*7*6 = 252 entries are used; 252 to 255 stay black. Levels spread evenly, so red
        // level 3 is 3*255/5 = 153.
        for (int i = 0; i < 252; i++) {
            // These divisions undo colorIndex: r = i / 42, g = (i / 6) % 7, b = i % 6.
            palette[i * 3] = (byte) ((i / 42) * 255 / 5);
            palette[i * 3 + 1] = (byte) (((i / 6) % 7) * 255 / 6);
            palette[i * 3 + 2] = (byte) ((i % 6) * 255 / 5);
        }
        out.write(palette);

        // NETSCAPE2.0 extension: repeat forever
        out.write(0x21);
        out.write(0xff);
        // Length of the application identifier and its code.
        out.write(11);
        out.write(new byte[]{'N', 'E', 'T', 'S', 'C', 'A', 'P', 'E', '2', '.', '0'});
        // Sub-block of 3 bytes: id 1, then a loop count where 0 means forever, then the
        // terminator.
        out.write(3);
        out.write(1);
        writeShort(0);
        out.write(0);
    }

    /**
     * GIF stores 16-bit values low byte first.
     */
    private void writeShort(int value) throws IOException {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    /**
     * Variable-width LZW as GIF wants it: a clear code first, codes widening from 9 to 12 bits as
     * the table grows, a clear code and a fresh table when it is full, and the end code last.
     */
    private void compress(byte[] pixels) throws IOException {
        final int clearCode = 1 << MIN_CODE_SIZE;
        final int endCode = clearCode + 1;
        int codeSize = MIN_CODE_SIZE + 1;
        int nextCode = clearCode + 2;
        blockLength = 0;
        bitBuffer = 0;
        bitCount = 0;
        // -1 marks an empty slot. Keys are never negative: with prefix < 4096 and c < 256 a key
        // stays below 2^20.
        Arrays.fill(hashKeys, -1);

        writeCode(clearCode, codeSize);
        // A bitmap has at least one pixel, so pixels[0] exists.
        int prefix = pixels[0] & 0xff;
        for (int i = 1; i < pixels.length; i++) {
            int c = pixels[i] & 0xff;
            int key = (prefix << 8) | c;
            int slot = find(key);
            // The string extended by this pixel is already in the table, so it becomes the new
            // prefix and nothing is written yet.
            if (hashKeys[slot] == key) {
                prefix = hashCodes[slot];
                continue;
            }
            writeCode(prefix, codeSize);
            // the decoder adds its entries one code later, so the width grows after this code
            if (nextCode > (1 << codeSize) - 1 && codeSize < 12) {
                // With 9 bits, once nextCode reaches 512 the codes after this one are written with
                // 10 bits. The width never passes 12.
                codeSize++;
            }
            // At 4096 the table is full. Instead of adding an entry, a clear code is sent at the
            // current width and both sides start over with 9 bits.
            if (nextCode < MAX_CODES) {
                hashKeys[slot] = key;
                hashCodes[slot] = nextCode++;
            } else {
                writeCode(clearCode, codeSize);
                Arrays.fill(hashKeys, -1);
                nextCode = clearCode + 2;
                codeSize = MIN_CODE_SIZE + 1;
            }
            // The new string starts at the pixel that did not match.
            prefix = c;
        }
        // The string still pending when the pixels run out.
        writeCode(prefix, codeSize);
        writeCode(endCode, codeSize);
        // The last few bits are padded with zeros to a full byte.
        if (bitCount > 0) {
            writeByte(bitBuffer & 0xff);
        }
        flushBlock();
    }

    /**
     * Open addressing: the slot that holds the key, or the empty slot where it belongs.
     */
    private int find(int key) {
        // key * 31 stays below 2^25, so it cannot overflow.
        int slot = (key * 31 + (key >>> 12)) % HASH_SIZE;
        if (slot < 0) {
            slot += HASH_SIZE;
        }
        while (hashKeys[slot] != -1 && hashKeys[slot] != key) {
            // Linear probing that wraps to slot 0 at the end.
            slot = slot + 1 == HASH_SIZE ? 0 : slot + 1;
        }
        return slot;
    }

    private void writeCode(int code, int codeSize) throws IOException {
        // Fewer than 8 bits remain buffered before this, so adding a code of up to 12 bits fits
        // easily in an int.
        bitBuffer |= code << bitCount;
        bitCount += codeSize;
        while (bitCount >= 8) {
            writeByte(bitBuffer & 0xff);
            // Unsigned shift, so no sign bits enter the buffer.
            bitBuffer >>>= 8;
            bitCount -= 8;
        }
    }

    private void writeByte(int b) throws IOException {
        block[blockLength++] = (byte) b;
        if (blockLength == 255) {
            flushBlock();
        }
    }

    private void flushBlock() throws IOException {
        if (blockLength > 0) {
            out.write(blockLength);
            out.write(block, 0, blockLength);
            blockLength = 0;
        }
    }
}
