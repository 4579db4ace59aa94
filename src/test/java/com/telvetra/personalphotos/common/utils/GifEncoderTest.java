/*
 * Encodes two frames of seeded random colours with GifEncoder and reads the bytes back through the
 * JVM's ImageIO GIF reader, checking frame count, size and every pixel. The encoder is driven in
 * the order start, addFrame for each frame, finish, all into one in-memory stream that the reader
 * then consumes. Each expected colour comes from paletteColour, which maps the source pixel
 * through the same GifEncoder.colorIndex, so the test checks the encoding and not the
 * quantisation.
 */
package com.telvetra.personalphotos.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public class GifEncoderTest {

    /**
     * Noise frames need thousands of LZW codes, so the code width grows to 12 bits and the table
     * is cleared several times; a standard decoder must read back every pixel in its palette colour.
     */
    @Test
    public void framesDecodeBackToTheirPaletteColours() throws Exception {
        // A fixed seed makes the noise, and so any failing pixel, the same on every run.
        Random random = new Random(7);
        Bitmap[] frames = new Bitmap[2];
        for (int f = 0; f < frames.length; f++) {
            frames[f] = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
            for (int y = 0; y < 90; y++) {
                for (int x = 0; x < 120; x++) {
                    // Alpha is forced opaque while all 24 colour bits are random.
                    frames[f].setPixel(x, y, 0xff000000 | random.nextInt(0x1000000));
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GifEncoder encoder = new GifEncoder();
        encoder.start(out);
        for (Bitmap frame : frames) {
            encoder.addFrame(frame);
        }
        // A null frame is refused with false, so the frame count checked below stays at two.
        assertFalse(encoder.addFrame(null));
        encoder.finish();

        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(out.toByteArray()));
        reader.setInput(in);
        // Passing true lets the reader search the whole stream for the count instead of answering
        // that it is unknown.
        assertEquals(frames.length, reader.getNumImages(true));
        for (int f = 0; f < frames.length; f++) {
            BufferedImage decoded = reader.read(f);
            assertEquals(120, decoded.getWidth());
            assertEquals(90, decoded.getHeight());
            for (int y = 0; y < 90; y++) {
                for (int x = 0; x < 120; x++) {
                    // Alpha is masked off because only the RGB of the palette entry is compared.
                    assertEquals("frame " + f + " at " + x + "," + y,
                            paletteColour(frames[f].getPixel(x, y)), decoded.getRGB(x, y) & 0xffffff);
                }
            }
        }
    }

    /**
     * Rebuilds the RGB of a palette index from six red, seven green and six blue levels, each
     * spread over 0 to 255; for index 50, red is 50/42 = 1 giving 51, green is (50/6)%7 = 1 giving
     * 42, and blue is 50%6 = 2 giving 102.
     */
    private static int paletteColour(int argb) {
        int index = GifEncoder.colorIndex(argb);
        int r = (index / 42) * 255 / 5;
        int g = ((index / 6) % 7) * 255 / 6;
        int b = (index % 6) * 255 / 5;
        return (r << 16) | (g << 8) | b;
    }
}
