// Stand-in de la classe du jeu Font : six pixels par caractère.
package net.minecraft.client.gui;

public class Font {
    public int width(String texte) {
        // Every code point counts six pixels here; the game adds each glyph's own advance.
        return 6 * texte.codePointCount(0, texte.length());
    }
}
