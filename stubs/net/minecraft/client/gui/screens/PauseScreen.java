// Stand-in de la classe du jeu PauseScreen : l'écran de pause, avec ou sans son menu.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    private final boolean menu;

    public PauseScreen(boolean menu) {
        super(Component.literal("Pause"));
        this.menu = menu;
    }

    public boolean showsPauseMenu() {
        return menu;
    }
}
