// Stand-in de la classe du jeu Screen : un titre et des boutons.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    public int width;
    public int height;
    private final List<Button> boutons = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    /** Appelé par le jeu à l'ouverture : les boutons sont refaits. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.width = width;
        this.height = height;
        boutons.clear();
        init();
    }

    protected void init() {
    }

    protected <T extends Button> T addRenderableWidget(T bouton) {
        boutons.add(bouton);
        return bouton;
    }

    public List<Button> children() {
        return Collections.unmodifiableList(boutons);
    }

    public void onClose() {
        minecraft.gui.setScreen(null);
    }
}
