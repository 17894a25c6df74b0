// Stand-in de la classe du jeu DialogScreen : un dialogue envoyé par le serveur.
package net.minecraft.client.gui.screens.dialog;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class DialogScreen extends Screen {
    public DialogScreen() {
        super(Component.literal("Dialogue"));
    }
}
