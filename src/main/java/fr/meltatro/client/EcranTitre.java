package fr.meltatro.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

/**
 * L'écran titre MeltaTro, à la place de l'écran titre, du choix d'un serveur et
 * de Realms : jouer sur le serveur des réglages, les liens, les options, quitter.
 */
final class EcranTitre extends Screen {

    /** Les boutons font 200 × 20 et se suivent tous les 24 pixels. */
    static final int LARGEUR = 200;
    static final int HAUTEUR = 20;
    static final int PAS = 24;

    EcranTitre() {
        super(Component.literal("MeltaTro"));
    }

    @Override
    protected void init() {
        int x = width / 2 - LARGEUR / 2;
        // With the usual 240-pixel height, the first button sits at y = 60 + 48 = 108.
        int y = height / 4 + 48;
        var jouer = addRenderableWidget(bouton("Jouer", x, y, b -> jouer()));
        // Sans serveur dans les réglages, il n'y a nulle part où aller
        jouer.active = !Reglages.serveur().isBlank();
        y += PAS;
        // liens already spaces its buttons by PAS from y, so adding PAS here per link keeps
        // Options right under the last link.
        for (var lien : liens(x, y)) {
            addRenderableWidget(lien);
            y += PAS;
        }
        addRenderableWidget(bouton("Options", x, y, b -> minecraft.gui.setScreen(new OptionsScreen(this))));
        // Quitter sits one step below Options; y was not advanced after Options.
        addRenderableWidget(bouton("Quitter", x, y + PAS, b -> minecraft.stop()));
    }

    private void jouer() {
        // Le launcher reprend le ticket ; un refus ou un relais injoignable
        // n'empêche pas de rejoindre, Relais le signale déjà.
        Relais.ticket();
        // The return value of ticket is ignored: the connection starts whatever the relay
        // answered.
        ConnectScreen.startConnecting(this, minecraft, ServerAddress.parseString(Reglages.serveur()));
    }

    /**
     * Every button has the same 200 × 20 size, so the title screen and the pause menu line up.
     */
    static Button bouton(String libelle, int x, int y, Button.OnPress action) {
        return Button.builder(Component.literal(libelle), action).bounds(x, y, LARGEUR, HAUTEUR).build();
    }

    /** Un bouton par lien des réglages, à partir de y, qui l'ouvre dans le navigateur. */
    static List<Button> liens(int x, int y) {
        var boutons = new ArrayList<Button>();
        for (var lien : Reglages.liens()) {
            // The current list size is the index of this link, so the third link lands at y + 48.
            boutons.add(bouton(lien.nom(), x, y + PAS * boutons.size(),
                    b -> Util.getPlatform().openUri(lien.url())));
        }
        return boutons;
    }
}
