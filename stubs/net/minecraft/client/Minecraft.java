// Stand-in de la classe du jeu Minecraft : l'état du client que l'hôte et MeltaTro partagent.
package net.minecraft.client;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.server.DownloadedPackSource;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public final Gui gui = new Gui();
    public final Font font = new Font();
    public File gameDirectory = new File(".");
    public ClientLevel level;
    public LocalPlayer player;
    /** Vrai une fois {@link #stop()} demandé. */
    public boolean arrete;

    private final TextureManager textureManager = new TextureManager();
    private final DownloadedPackSource packs = new DownloadedPackSource();
    private final Queue<Runnable> taches = new ConcurrentLinkedQueue<>();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /**
     * Tasks wait here until executerTaches is called; the game runs queued tasks from its own
     * loop.
     */
    public void execute(Runnable tache) {
        taches.add(tache);
    }

    /** L'hôte vide la file des tâches au début de chaque image. */
    public void executerTaches() {
        for (Runnable tache; (tache = taches.poll()) != null; ) {
            tache.run();
        }
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public DownloadedPackSource getDownloadedPackSource() {
        return packs;
    }

    public void stop() {
        arrete = true;
        System.out.println("[jeu] arrêt demandé");
    }

    /** Quitte le monde : plus de niveau ni de joueur. */
    public void disconnect() {
        level = null;
        player = null;
        System.out.println("[jeu] monde quitté");
    }
}
