package com.telvetra.personalphotos;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import server.PhotoServer;

/**
 * A small photo library for runs and tests: JPEGs of different colours and capture days, the
 * labels file that the server stand-in reads for them, and the server started on loopback with
 * the app pointed at it.
 */
public final class SampleLibrary {

    /**
     * One day in milliseconds, 86,400,000.
     */
    public static final long DAY = TimeUnit.DAYS.toMillis(1);
    /** 2026-11-02 10:00 UTC: the first capture day. */
    public static final long FIRST_DAY = 1793613600000L;

    public static final class Photo {
        public final File file;
        public final long dateTaken;

        Photo(File file, long dateTaken) {
            this.file = file;
            this.dateTaken = dateTaken;
        }
    }

    public final Path dir;
    public final List<Photo> photos = new ArrayList<>();
    public PhotoServer server;

    private SampleLibrary(Path dir) {
        this.dir = dir;
    }

    /**
     * Two beach photos on one day (near-duplicates), a dog and a receipt on later days, in a
     * camera folder (the app counts photos under a DCIM folder as camera photos).
     */
    public static SampleLibrary create() throws IOException {
        // The temp directory's name starts with DCIM, so its photos count as camera photos.
        SampleLibrary library = new SampleLibrary(Files.createTempDirectory("DCIM"));
        StringBuilder labels = new StringBuilder();
        library.add("beach1.jpg", FIRST_DAY, Color.BLUE, labels, "Beach, Sea, dup=beach");
        // One minute after beach1, in an almost equal blue (230 against 255), so the pair are
        // near-duplicates.
        library.add("beach2.jpg", FIRST_DAY + 60_000, new Color(0, 0, 230), labels, "Beach, Sea, dup=beach");
        library.add("dog.jpg", FIRST_DAY + DAY, Color.ORANGE, labels, "Dog, Pets");
        library.add("receipt.jpg", FIRST_DAY + 2 * DAY, Color.WHITE, labels, "Document");
        Files.write(library.dir.resolve("labels.txt"), labels.toString().getBytes(StandardCharsets.UTF_8));
        return library;
    }

    private void add(String name, long dateTaken, Color color, StringBuilder labels, String photoLabels) throws IOException {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(color);
        graphics.fillRect(0, 0, 64, 48);
        graphics.setColor(Color.BLACK);
        graphics.drawString(name, 2, 24);
        graphics.dispose();
        File file = dir.resolve(name).toFile();
        ImageIO.write(image, "jpg", file);
        photos.add(new Photo(file, dateTaken));
        // One line per photo, e.g. "dog.jpg: Dog, Pets".
        labels.append(name).append(": ").append(photoLabels).append('\n');
    }

    /** Starts the server stand-in on a free loopback port and points the app at it. */
    public PhotoServer startServer() throws IOException {
        server = new PhotoServer(dir.resolve("labels.txt"));
        // Port 0 lets the system pick a free port, so the base URL is only known after start.
        server.start(0);
        // The app only reaches this server if the property is set before it starts.
        System.setProperty("personalphotos.server", server.getBaseUrl());
        return server;
    }

    /** Puts every photo into the device's media store. */
    public void putOnDevice(DeviceMedia media) {
        for (Photo photo : photos) {
            // 64 by 48 matches the size of the images drawn in add.
            media.addImage(photo.file, photo.dateTaken, 64, 48);
        }
    }
}
