// Stand-in de la classe du jeu GuiGraphicsExtractor : chaque dessin est noté, dans l'ordre.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

public class GuiGraphicsExtractor {
    public final List<String> dessins = new ArrayList<>();
    private final int largeur;
    private final int hauteur;

    public GuiGraphicsExtractor(int largeur, int hauteur) {
        this.largeur = largeur;
        this.hauteur = hauteur;
    }

    public int guiWidth() {
        return largeur;
    }

    public int guiHeight() {
        return hauteur;
    }

    public void fill(int x1, int y1, int x2, int y2, int couleur) {
        dessins.add("fill %d %d %d %d #%08X".formatted(x1, y1, x2, y2, couleur));
    }

    public void blit(RenderPipeline rendu, Identifier image, int x, int y, float u, float v,
                     int largeur, int hauteur, int largeurImage, int hauteurImage) {
        blit(rendu, image, x, y, u, v, largeur, hauteur, largeurImage, hauteurImage, -1);
    }

    public void blit(RenderPipeline rendu, Identifier image, int x, int y, float u, float v,
                     int largeur, int hauteur, int largeurImage, int hauteurImage, int couleur) {
        // Only u is recorded, not v or the image size, and nothing is drawn; the game submits a
        // textured quad.
        dessins.add("blit %s %d %d u=%d %dx%d #%08X".formatted(image, x, y, (int) u, largeur, hauteur, couleur));
    }

    public void text(Font police, String texte, int x, int y, int couleur, boolean ombre) {
        dessins.add("text \"%s\" %d %d #%08X".formatted(texte, x, y, couleur));
    }
}
