// Stand-in de la classe du jeu RealmsMainScreen : l'écran Realms, sans rien dedans.
package com.mojang.realmsclient;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class RealmsMainScreen extends Screen {
    public RealmsMainScreen(Screen parent) {
        super(Component.literal("Realms"));
    }
}
