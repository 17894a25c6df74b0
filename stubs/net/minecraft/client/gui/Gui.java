// Stand-in de la classe du jeu Gui : l'écran ouvert et la barre des boss.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    /** Taille de l'interface, en pixels mis à l'échelle. */
    public static final int LARGEUR = 427;
    public static final int HAUTEUR = 240;

    private final BossHealthOverlay bossOverlay = new BossHealthOverlay();
    private Screen screen;

    public Screen screen() {
        return screen;
    }

    public BossHealthOverlay getBossOverlay() {
        return bossOverlay;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(Minecraft.getInstance(), LARGEUR, HAUTEUR);
        }
    }
}
