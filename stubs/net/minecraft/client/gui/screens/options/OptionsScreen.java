// Stand-in de la classe du jeu OptionsScreen : l'écran des options.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class OptionsScreen extends Screen {
    public OptionsScreen(Screen parent) {
        super(Component.literal("Options"));
    }
}
