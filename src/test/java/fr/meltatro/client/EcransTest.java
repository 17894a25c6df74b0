/*
 * Drives the replaced screens through the game stubs. Opening the vanilla title, multiplayer,
 * Realms or pause screens must yield the MeltaTro ones, and pressing their buttons must reach the
 * launcher relay. A local RelaisLanceur relay runs for the whole class on a free port with the
 * secret "secret". Before each test the settings are rewritten to point at it and its log of
 * received requests is cleared, so each test sees only its own calls.
 */
package fr.meltatro.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.realmsclient.RealmsMainScreen;
import com.sun.net.httpserver.HttpServer;

import java.net.URI;
import java.nio.file.Files;
import java.util.List;

import lanceur.RelaisLanceur;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.dialog.DialogScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.util.Util;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Les écrans que Crochets remplace, et le relais du launcher derrière eux. */
class EcransTest {
    private static final Minecraft JEU = Minecraft.getInstance();
    private static HttpServer relais;

    @BeforeAll
    static void relais() throws Exception {
        relais = RelaisLanceur.demarrer(0, "secret");
    }

    @AfterAll
    static void arreter() {
        relais.stop(0);
    }

    @BeforeEach
    void reglages() throws Exception {
        reglages(relais.getAddress().getPort(), "secret");
        RelaisLanceur.RECUES.clear();
    }

    static void reglages(int port, String secret) throws Exception {
        var fichier = Files.createTempFile("reglages", ".json");
        // The links list mixes one valid entry with invalid ones: an http link, a blank name, a
        // missing name and a bare string. The title screen test expects only Site to become a
        // button.
        Files.writeString(fichier, """
                {"serveur": "jeu.meltatro.example:25570", "vocal": "https://vocal.meltatro.example",
                 "relais": {"port": %d, "secret": "%s"},
                 "liens": [{"nom": "Site", "url": "https://meltatro.example"}, {"nom": "Clair", "url": "http://a.example"},
                           {"nom": " ", "url": "https://b.example"}, {"url": "https://c.example"}, "d"]}
                """.formatted(port, secret));
        Reglages.charger(fichier.toString());
    }

    /**
     * Returns the screen actually shown. Once the hooks swap a screen this differs from the one
     * passed in, and it is null when the screen closes itself at once.
     */
    private static Screen ouvrir(Screen ecran) {
        JEU.gui.setScreen(ecran);
        return JEU.gui.screen();
    }

    private static void presser(String libelle) {
        // Presses the first child whose label matches exactly. It throws NoSuchElementException
        // when no child matches, which fails the test.
        JEU.gui.screen().children().stream().filter(b -> b.getMessage().getString().equals(libelle))
                .findFirst().orElseThrow().onPress();
    }

    private static List<String> libelles() {
        return JEU.gui.screen().children().stream().map(b -> b.getMessage().getString()).toList();
    }

    @Test
    void ecranTitre() {
        // All three vanilla entry points end on EcranTitre. The last one stays open for the label
        // check below.
        assertInstanceOf(EcranTitre.class, ouvrir(new JoinMultiplayerScreen(null)));
        assertInstanceOf(EcranTitre.class, ouvrir(new RealmsMainScreen(null)));
        assertInstanceOf(EcranTitre.class, ouvrir(new TitleScreen()));
        // Seul le lien en https et nommé devient un bouton
        assertEquals(List.of("Jouer", "Site", "Options", "Quitter"), libelles());

        presser("Site");
        assertEquals(URI.create("https://meltatro.example"), Util.getPlatform().ouverts.getLast());
        // Jouer sends exactly one /ticket request to the relay, then connects to the configured
        // server and leaves no screen open.
        presser("Jouer");
        assertEquals(List.of("/ticket"), RelaisLanceur.RECUES);
        assertEquals(ServerAddress.parseString("jeu.meltatro.example:25570"), JEU.level.adresse);
        assertNull(JEU.gui.screen());

        ouvrir(new TitleScreen());
        presser("Quitter");
        // The stub records the stop request in arrete. It is reset here so later tests start with
        // a running game.
        assertTrue(JEU.arrete);
        JEU.arrete = false;
    }

    @Test
    void ecranTitreSansReglages() throws Exception {
        // An empty JSON object gives no server, no relay and no links.
        Reglages.charger(Files.writeString(Files.createTempFile("vide", ".json"), "{}").toString());
        ouvrir(new TitleScreen());
        // The first child is Jouer, disabled because the server setting is blank.
        assertFalse(JEU.gui.screen().children().getFirst().active);
        // Sans relais dans les réglages, rien n'est envoyé
        assertFalse(Relais.ticket());
        assertFalse(Relais.vocal(URI.create("https://vocal.meltatro.example/#salon")));
        assertTrue(RelaisLanceur.RECUES.isEmpty());
    }

    @Test
    void menuPause() {
        assertInstanceOf(PauseScreen.class, ouvrir(new PauseScreen(false)));
        // Only a pause screen built with true is replaced; with false the vanilla screen stays.
        assertInstanceOf(MenuPause.class, ouvrir(new PauseScreen(true)));
        assertEquals(List.of("Reprendre", "Site", "Faisceau : éteint", "Options", "Déconnexion"), libelles());

        presser("Faisceau : éteint");
        assertTrue(Faisceau.actif);
        presser("Faisceau : allumé");
        assertFalse(Faisceau.actif);
        presser("Reprendre");
        assertNull(JEU.gui.screen());

        // Déconnexion empties the level and ends on EcranTitre, because the TitleScreen it opens
        // is swapped in turn.
        ouvrir(new PauseScreen(true));
        presser("Déconnexion");
        assertNull(JEU.level);
        assertInstanceOf(EcranTitre.class, JEU.gui.screen());
    }

    @Test
    void lienVocal() throws Exception {
        var vocal = URI.create("https://vocal.meltatro.example/#salon");
        ouvrir(new DialogScreen());
        // Inside a dialog, a link to the configured vocal address goes to the relay and no
        // confirmation screen stays open. The relay log holds the path followed by the JSON body.
        assertNull(ouvrir(new ConfirmLinkScreen(vocal)));
        assertEquals(List.of("/vocal {\"url\":\"https://vocal.meltatro.example/#salon\"}"), RelaisLanceur.RECUES);

        ouvrir(new DialogScreen());
        assertInstanceOf(ConfirmLinkScreen.class, ouvrir(new ConfirmLinkScreen(URI.create("https://ailleurs.example/#salon"))));
        // Hors d'un dialogue, la confirmation reste
        assertInstanceOf(ConfirmLinkScreen.class, ouvrir(new ConfirmLinkScreen(vocal)));

        // Un relais qui répond autre chose que 204 (ici 401) laisse la confirmation
        reglages(relais.getAddress().getPort(), "autre");
        ouvrir(new DialogScreen());
        assertInstanceOf(ConfirmLinkScreen.class, ouvrir(new ConfirmLinkScreen(vocal)));
        // The count stays at one, from the first vocal link: none of the later calls add to the
        // relay's log.
        assertEquals(1, RelaisLanceur.RECUES.size());
    }
}
