// Stand-in de la classe principale du jeu : joue la part de l'hôte, un événement par ligne lue.
package net.minecraft.client.main;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.realmsclient.RealmsMainScreen;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.dialog.DialogScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.DisplayRenderer;
import net.minecraft.client.renderer.entity.state.ItemDisplayEntityRenderState;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Display;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.CustomModelData;

public final class Main {
    private static final Minecraft JEU = Minecraft.getInstance();
    private static final List<Display.ItemDisplay> OBJETS = new ArrayList<>();

    /**
     * Only --gameDir is read from the arguments. Events then come from standard input, one per
     * line, until the input ends or stop() is called. The game's own entry point parses its launch
     * options and runs the render loop instead.
     */
    public static void main(String[] arguments) throws Exception {
        for (int i = 0; i + 1 < arguments.length; i++) {
            if (arguments[i].equals("--gameDir")) {
                JEU.gameDirectory = new File(arguments[i + 1]);
            }
        }
        JEU.gui.setScreen(new TitleScreen());
        afficher();
        var entree = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String ligne; !JEU.arrete && (ligne = entree.readLine()) != null; ) {
            var mots = ligne.strip().split(" ", 2);
            String reste = mots.length > 1 ? mots[1] : "";
            switch (mots[0]) {
                case "titre" -> ouvrir(new TitleScreen());
                case "multijoueur" -> ouvrir(new JoinMultiplayerScreen(JEU.gui.screen()));
                case "realms" -> ouvrir(new RealmsMainScreen(JEU.gui.screen()));
                case "pause" -> ouvrir(new PauseScreen(true));
                case "pause-sans-menu" -> ouvrir(new PauseScreen(false));
                case "bouton" -> presser(reste);
                case "dialogue" -> {
                    if (!(JEU.gui.screen() instanceof DialogScreen)) {
                        JEU.gui.setScreen(new DialogScreen());
                    }
                    ouvrir(new ConfirmLinkScreen(URI.create(reste)));
                }
                case "boss" -> {
                    JEU.gui.getBossOverlay().ajouter(new LerpingBossEvent(UUID.randomUUID(), Component.lire(reste), 1));
                    System.out.println("barre de boss ajoutée");
                }
                case "pack" -> {
                    JEU.getDownloadedPackSource().pousser(URI.create(reste).toURL());
                    System.out.println("pack poussé : " + reste);
                }
                case "objet" -> objet(reste.split(" "));
                case "nuit" -> {
                    if (JEU.level == null) {
                        System.out.println("aucun monde");
                    } else {
                        JEU.level.setSkyDarken(Integer.parseInt(reste));
                        System.out.println("obscurité du ciel : " + reste);
                    }
                }
                case "image" -> image();
                default -> System.out.println("événement inconnu : " + ligne);
            }
        }
    }

    private static void ouvrir(Screen ecran) {
        JEU.gui.setScreen(ecran);
        afficher();
    }

    private static void afficher() {
        var ecran = JEU.gui.screen();
        var ligne = new StringBuilder("écran : ").append(ecran == null ? "aucun" : ecran.getClass().getSimpleName());
        if (ecran != null) {
            for (var bouton : ecran.children()) {
                ligne.append(" [").append(bouton.getMessage().getString()).append(bouton.active ? "]" : " (inactif)]");
            }
        }
        System.out.println(ligne);
    }

    private static void presser(String libelle) {
        var ecran = JEU.gui.screen();
        var bouton = ecran == null ? null : ecran.children().stream()
                .filter(b -> b.getMessage().getString().equals(libelle)).findFirst().orElse(null);
        if (bouton == null) {
            System.out.println("aucun bouton « " + libelle + " »");
        } else if (!bouton.active) {
            System.out.println("bouton inactif : " + libelle);
        } else {
            bouton.onPress();
            afficher();
        }
    }

    /** {@code x y z json [#couleur]} */
    private static void objet(String[] mots) {
        OBJETS.add(objet("minecraft:paper", Double.parseDouble(mots[0]), Double.parseDouble(mots[1]),
                Double.parseDouble(mots[2]), mots[3], mots.length > 4 ? Integer.parseInt(mots[4].substring(1), 16) : null));
        System.out.println("objet " + OBJETS.size() + " placé");
    }

    /** Un item display qui porte le composant meltatro:vehicule, avec une couleur de modèle si elle est donnée. */
    public static Display.ItemDisplay objet(String nom, double x, double y, double z, String composant, Integer couleur) {
        var bukkit = new CompoundTag();
        bukkit.putString("meltatro:vehicule", composant);
        var racine = new CompoundTag();
        racine.put("PublicBukkitValues", bukkit);
        var pile = new ItemStack(nom);
        pile.set(DataComponents.CUSTOM_DATA, CustomData.of(racine));
        if (couleur != null) {
            pile.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(List.of(couleur)));
        }
        var affichage = new Display.ItemDisplay(pile);
        affichage.setPos(x, y, z);
        return affichage;
    }

    /** Une image : tâches en attente, barres de boss, puis les item displays. */
    private static void image() {
        JEU.executerTaches();
        var graphiques = new GuiGraphicsExtractor(Gui.LARGEUR, Gui.HAUTEUR);
        JEU.gui.getBossOverlay().extractRenderState(graphiques);
        var collecteur = rendre(OBJETS);
        graphiques.dessins.forEach(System.out::println);
        collecteur.geometrie.forEach((type, sommets) ->
                System.out.println("géométrie " + type + " : " + sommets.size() + " sommets"));
        collecteur.objets.forEach(objet -> System.out.println("objet vanilla " + objet));
        System.out.println("images natives ouvertes : " + NativeImage.OUVERTES.get());
    }

    /** Extraction puis rendu de chaque item display, en pleine lumière. */
    public static SubmitNodeCollector rendre(List<Display.ItemDisplay> objets) {
        var rendu = new DisplayRenderer.ItemDisplayRenderer();
        var collecteur = new SubmitNodeCollector();
        for (var objet : objets) {
            var etat = new ItemDisplayEntityRenderState();
            rendu.extractRenderState(objet, etat, 0);
            rendu.submitInner(etat, new PoseStack(), collecteur, 0xF000F0, 0);
        }
        return collecteur;
    }
}
