// Stand-in de la classe du jeu ConnectScreen : la connexion est acceptée aussitôt.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.client.player.LocalPlayer;

public class ConnectScreen {
    public static void startConnecting(Screen parent, Minecraft minecraft, ServerAddress adresse) {
        System.out.println("[jeu] connexion à " + adresse);
        minecraft.level = new ClientLevel(adresse);
        minecraft.player = new LocalPlayer();
        minecraft.gui.setScreen(null);
    }
}
