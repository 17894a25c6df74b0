// Stand-in de la classe du jeu TitleScreen : l'écran titre.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.literal("Titre"));
    }
}
