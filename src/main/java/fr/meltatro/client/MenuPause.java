/*
 * Replaces the game's pause menu with one column of buttons: resume, one button per configured
 * link from EcranTitre.liens, a toggle for Faisceau.actif, the options, and disconnect. It reuses
 * EcranTitre's button size and 24-pixel step but starts 24 pixels higher. Each link pushes every
 * later button down by one step.
 */
package fr.meltatro.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.network.chat.Component;

/**
 * Le menu de pause MeltaTro : reprendre, les liens, le faisceau des phares,
 * les options et la déconnexion.
 */
final class MenuPause extends Screen {

    MenuPause() {
        super(Component.literal("Menu"));
    }

    @Override
    protected void init() {
        int x = width / 2 - EcranTitre.LARGEUR / 2;
        int y = height / 4 + 24;
        addRenderableWidget(EcranTitre.bouton("Reprendre", x, y, b -> onClose()));
        y += EcranTitre.PAS;
        for (var lien : EcranTitre.liens(x, y)) {
            addRenderableWidget(lien);
            y += EcranTitre.PAS;
        }
        // The label is read when the button is built and rewritten after each press, so it always
        // names the current value of the shared static flag.
        addRenderableWidget(EcranTitre.bouton(faisceau(), x, y, b -> {
            Faisceau.actif = !Faisceau.actif;
            b.setMessage(Component.literal(faisceau()));
        }));
        addRenderableWidget(EcranTitre.bouton("Options", x, y + EcranTitre.PAS,
                b -> minecraft.gui.setScreen(new OptionsScreen(this))));
        // L'écran titre demandé ensuite devient EcranTitre (Crochets)
        addRenderableWidget(EcranTitre.bouton("Déconnexion", x, y + 2 * EcranTitre.PAS, b -> {
            minecraft.disconnect();
            minecraft.gui.setScreen(new TitleScreen());
        }));
    }

    private static String faisceau() {
        return Faisceau.actif ? "Faisceau : allumé" : "Faisceau : éteint";
    }
}
