/*
 * Tests SImageUtils.main end to end: writeSources puts the same 2x2 image in a temporary folder as
 * BMP and PNG, each test runs main on that folder, and assertCleared reads each output back. In
 * the cleared output only pixels of the chosen colour may lose their alpha, and every other pixel
 * must come back unchanged.
 */
package com.lorririx.extension.imageutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import javax.imageio.ImageIO;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SImageUtilsTest {
    private static final int WHITE = 0xFFFFFFFF, RED = 0xFFFF0000, GREEN = 0xFF00FF00;
    /** ARGB pixels of the 2x2 source images, row by row. */
    private static final int[] PIXELS = {WHITE, RED, GREEN, WHITE};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File writeSources() throws IOException {
        File src = tmp.newFolder("src");
        BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < PIXELS.length; i++) {
            // Index i maps to x = i % 2, y = i / 2, so i = 2 puts GREEN at x 0, y 1. The image has
            // no alpha channel, so every stored pixel is opaque.
            image.setRGB(i % 2, i / 2, PIXELS[i]);
        }
        ImageIO.write(image, "bmp", new File(src, "a.bmp"));
        ImageIO.write(image, "png", new File(src, "b.png"));
        return src;
    }

    /**
     * Reads the image through ImageIO, so the file must decode as an image.
     */
    private static void assertCleared(File file, int clearedArgb) throws IOException {
        BufferedImage image = ImageIO.read(file);
        for (int i = 0; i < PIXELS.length; i++) {
            int argb = image.getRGB(i % 2, i / 2);
            if (PIXELS[i] == clearedArgb) {
                // Only alpha is checked for a cleared pixel, so its RGB bits may take any value.
                assertEquals(file + " pixel " + i, 0, argb >>> 24);
            } else {
                // Other pixels must match exactly, alpha included, so a lossless, unchanged copy
                // is required.
                assertEquals(file + " pixel " + i, PIXELS[i], argb);
            }
        }
    }

    @Test
    public void defaultRunClearsWhiteIntoNewFolder() throws IOException {
        File src = writeSources();
        // Entries that are not images are skipped and the images are still processed.
        Files.write(new File(src, "notes.txt").toPath(), "not an image".getBytes());
        new File(src, "sub").mkdir();
        // The folder is not created here, so main must create it.
        File des = new File(tmp.getRoot(), "out");
        SImageUtils.main(new String[] {"-s", src.getPath(), "-d", des.getPath()});
        // The expected names show each output gets ".png" appended after any existing ".png"
        // extension ("b.png" becomes "b.png.png"), while "a.bmp" becomes "a.png".
        assertEquals(new HashSet<>(Arrays.asList("a.png", "b.png.png")), new HashSet<>(Arrays.asList(des.list())));
        assertCleared(new File(des, "a.png"), WHITE);
        assertCleared(new File(des, "b.png.png"), WHITE);
    }

    @Test
    public void colourOptionClearsThatColourAndRemoveEmptiesDestination() throws IOException {
        File src = writeSources();
        File des = tmp.newFolder("out");
        File old = new File(des, "old.png");
        old.createNewFile();
        // Opaque red as RGBA8888.
        SImageUtils.main(new String[] {"-s", src.getPath(), "-d", des.getPath(), "-c", "-16776961", "-r"});
        // The -r option must delete files already in the destination.
        assertFalse(old.exists());
        assertCleared(new File(des, "a.png"), RED);
        assertCleared(new File(des, "b.png.png"), RED);
    }
}
