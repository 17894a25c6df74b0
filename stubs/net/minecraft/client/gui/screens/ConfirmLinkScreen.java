// Stand-in de la classe du jeu ConfirmLinkScreen : demande avant d'ouvrir un lien.
package net.minecraft.client.gui.screens;

import java.net.URI;

import net.minecraft.network.chat.Component;

public class ConfirmLinkScreen extends Screen {
    private final URI url;

    public ConfirmLinkScreen(URI url) {
        super(Component.literal("Ouvrir " + url + " ?"));
        this.url = url;
    }
}
