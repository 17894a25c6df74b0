// Stand-in de la classe du jeu NativeImage : pixels ARGB en mémoire, PNG lus par javax.imageio.
package com.mojang.blaze3d.platform;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    /** Images pas encore fermées : la mémoire native que le jeu leur réserve. */
    public static final AtomicInteger OUVERTES = new AtomicInteger();
    private boolean fermee;
    private final int largeur;
    private final int hauteur;
    private final int[] pixels;

    public NativeImage(int largeur, int hauteur, boolean vide) {
        this.largeur = largeur;
        this.hauteur = hauteur;
        this.pixels = new int[largeur * hauteur];
        OUVERTES.incrementAndGet();
    }

    public static NativeImage read(byte[] octets) throws IOException {
        var lue = ImageIO.read(new ByteArrayInputStream(octets));
        if (lue == null) {
            throw new IOException("image illisible");
        }
        var image = new NativeImage(lue.getWidth(), lue.getHeight(), false);
        lue.getRGB(0, 0, image.largeur, image.hauteur, image.pixels, 0, image.largeur);
        return image;
    }

    public int getWidth() {
        return largeur;
    }

    public int getHeight() {
        return hauteur;
    }

    /**
     * This stub has no bounds or closed check, unlike the game's class, which throws on
     * coordinates outside the image.
     */
    public int getPixel(int x, int y) {
        return pixels[y * largeur + x];
    }

    public void setPixel(int x, int y, int argb) {
        pixels[y * largeur + x] = argb;
    }

    @Override
    public void close() {
        if (!fermee) {
            fermee = true;
            OUVERTES.decrementAndGet();
        }
    }
}
