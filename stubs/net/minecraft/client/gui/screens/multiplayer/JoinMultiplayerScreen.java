// Stand-in de la classe du jeu JoinMultiplayerScreen : la liste des serveurs.
package net.minecraft.client.gui.screens.multiplayer;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class JoinMultiplayerScreen extends Screen {
    public JoinMultiplayerScreen(Screen parent) {
        super(Component.literal("Multijoueur"));
    }
}
