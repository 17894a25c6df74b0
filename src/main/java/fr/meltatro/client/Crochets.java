package fr.meltatro.client;

import com.mojang.realmsclient.RealmsMainScreen;

import java.lang.reflect.Field;
import java.net.URI;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.dialog.DialogScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;

/**
 * Les écrans remplacés par MeltaTro.
 *
 * <ul>
 *   <li>L'écran titre, le choix d'un serveur et Realms cèdent la place à
 *       {@code EcranTitre} ; l'écran de pause qui montre son menu, à
 *       {@code MenuPause}.</li>
 *   <li>La confirmation d'un lien ouvert depuis un dialogue du serveur ne
 *       s'affiche pas quand {@link Relais#vocal} accepte ce lien.</li>
 * </ul>
 */
public final class Crochets {

    /** Une seule plainte : si Mojang renomme un jour, l'écran vanilla reste. */
    private static boolean signale;

    /** {@code ConfirmLinkScreen.url}, privé : cherché une fois. */
    private static Field champLien;

    /**
     * The hook for every write to Gui.screen. It returns the screen to install, and null means no
     * screen.
     */
    public static Screen ecran(Screen demandé) {
        if (demandé == null) {
            return null;
        }
        try {
            Class<?> classe = demandé.getClass();
            // Classes are compared exactly, so subclasses of these screens are kept as they are.
            if (classe == TitleScreen.class
                    || classe == JoinMultiplayerScreen.class
                    || classe == RealmsMainScreen.class) {
                return new EcranTitre();
            }
            // L'écran de pause, seulement quand il montre son menu
            if (classe == PauseScreen.class && ((PauseScreen) demandé).showsPauseMenu()) {
                return new MenuPause();
            }
            // La confirmation d'un lien ouvert depuis un dialogue : si Relais.vocal
            // prend le lien en charge, aucun écran n'est ouvert à la place.
            if (classe == ConfirmLinkScreen.class
                    && Minecraft.getInstance().gui.screen() instanceof DialogScreen
                    && Relais.vocal(lien((ConfirmLinkScreen) demandé))) {
                // A null return stores no screen, so the confirmation is skipped. It only applies
                // while a DialogScreen is current and Relais.vocal returns true.
                return null;
            }
            return demandé;
        } catch (Throwable erreur) {
            // Errors are reported only the first time. After that the requested screen is returned
            // silently.
            if (!signale) {
                System.err.println("[MeltaTro] écran de Mojang gardé : " + erreur);
            }
            signale = true;
            return demandé;
        }
    }

    /**
     * The field is looked up reflectively once and cached. A missing field throws, and the caller
     * falls back to the requested screen.
     */
    private static URI lien(ConfirmLinkScreen ecran) throws ReflectiveOperationException {
        if (champLien == null) {
            Field champ = ConfirmLinkScreen.class.getDeclaredField("url");
            champ.setAccessible(true);
            champLien = champ;
        }
        return (URI) champLien.get(ecran);
    }

}
