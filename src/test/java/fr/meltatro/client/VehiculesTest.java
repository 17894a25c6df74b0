/*
 * Serves a fake pack origin over HTTP from a temporary folder. It checks that item displays whose
 * component names a vehicle part are drawn with the downloaded OBJ model instead of the vanilla
 * item. servir builds two vehicles from the same files and writes an index.json of SHA-256
 * digests. It then starts the server on a free loopback port and pushes a pack URL on it. Loading
 * happens between frames. image runs pending game tasks before rendering, and pret repeats frames
 * until geometry appears or ten seconds pass. The level, the game directory and Faisceau.actif are
 * shared by all tests.
 */
package fr.meltatro.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.NativeImage;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.SimpleFileServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.world.entity.Display;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Les modèles servis par l'origine du pack, dessinés à la place des objets vanilla. */
class VehiculesTest {
    private static final Minecraft JEU = Minecraft.getInstance();
    /** Un quad opaque et peint (gauche de la texture), un quad vitré (droite). */
    private static final String OBJ = "v 0 0 0\nv 1 0 0\nv 1 1 0\nv 0 1 0\nvt 0.25 0.5\nvt 0.75 0.5\n"
            + "f 1/1 2/1 3/1 4/1\nf 1/2 2/2 3/2 4/2\n";
    /**
     * Both parts use p.obj and t.png, but only caisse names a peinture image.
     */
    private static final String CLIENT = """
            {"version": 1, "parties": {
              "caisse": {"obj": "p.obj", "texture": "t.png", "peinture": "p.png", "pivot": [0, 0, 0]},
              "phares": {"obj": "p.obj", "texture": "t.png", "pivot": [0, 0, 0]}}}""";

    @TempDir
    static Path dossier;
    private static HttpServer origine;

    @BeforeAll
    static void servir() throws Exception {
        var voiture = Files.createDirectories(dossier.resolve("origine/client/voiture"));
        Files.writeString(voiture.resolve("p.obj"), OBJ);
        Files.writeString(voiture.resolve("client.json"), CLIENT);
        // t.png is opaque grey on the left and white with alpha 0x40 on the right, so the second
        // quad is drawn as translucent. p.png is opaque red and black.
        png(voiture.resolve("t.png"), 0xFF808080, 0x40FFFFFF);
        png(voiture.resolve("p.png"), 0xFFFF0000, 0xFF000000);
        // Le camion sert les mêmes fichiers, mais ses phares prennent q.obj, dont l'index donne une autre empreinte
        var camion = Files.createDirectories(dossier.resolve("origine/client/camion"));
        try (var noms = Files.list(voiture)) {
            for (var fichier : noms.toList()) Files.copy(fichier, camion.resolve(fichier.getFileName()));
        }
        // Only the camion's phares entry changes, to q.obj, a file that is never written to the
        // folder.
        Files.writeString(camion.resolve("client.json"), CLIENT.replace("\"phares\": {\"obj\": \"p.obj\"", "\"phares\": {\"obj\": \"q.obj\""));
        // Each vehicle maps to the digests of its four served files. The camion entry also lists
        // q.obj with a digest of 64 zero characters.
        Files.writeString(dossier.resolve("origine/client/index.json"), "{\"version\": 1, \"vehicules\": {\"voiture\": "
                + fichiers(voiture, "") + ", \"camion\": " + fichiers(camion, ", \"q.obj\": \"" + "0".repeat(64) + "\"") + "}}");
        origine = SimpleFileServer.createFileServer(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0),
                dossier.resolve("origine"), SimpleFileServer.OutputLevel.NONE);
        origine.start();
        // Downloaded models are stored under this game directory; modeleServi checks for the file
        // named by p.obj's digest.
        JEU.gameDirectory = Files.createDirectories(dossier.resolve("jeu")).toFile();
        JEU.level = new ClientLevel(ServerAddress.parseString("jeu.meltatro.example"));
        JEU.getDownloadedPackSource().pousser(
                URI.create("http://127.0.0.1:" + origine.getAddress().getPort() + "/pack.zip").toURL());
    }

    @AfterAll
    static void arreter() {
        origine.stop(0);
    }

    private static void png(Path fichier, int gauche, int droite) throws Exception {
        var image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
        // The 32×32 image is split at x=16, so u 0.25 (pixel 8) lands in the left colour and u
        // 0.75 (pixel 24) in the right.
        for (int x = 0; x < 32; x++) for (int y = 0; y < 32; y++) image.setRGB(x, y, x < 16 ? gauche : droite);
        var octets = new ByteArrayOutputStream();
        ImageIO.write(image, "png", octets);
        Files.write(fichier, octets.toByteArray());
    }

    /** Les empreintes des fichiers servis du dossier, puis les entrées en plus. */
    private static String fichiers(Path dossier, String plus) throws Exception {
        // Entries are joined with ", " inside braces, and plus goes before the closing brace, so a
        // non-empty plus must start with ", ".
        var liste = new StringJoiner(", ", "{", plus + "}");
        for (var nom : List.of("client.json", "t.png", "p.png", "p.obj")) {
            liste.add("\"" + nom + "\": \"" + sha256(dossier.resolve(nom)) + "\"");
        }
        return liste.toString();
    }

    private static String sha256(Path fichier) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(fichier)));
    }

    private static Display.ItemDisplay objet(String nom, String composant, double z) {
        // Places the display at (0, 0, z) with the component text, passing null for the colour
        // override that reglesDuComposant sets.
        return Main.objet(nom, 0, 0, z, composant, null);
    }

    private static Display.ItemDisplay piece(String partie) {
        // Every part sits 5 blocks away on z, well inside the 30-block detail threshold.
        return objet(partie, "{\"version\": 1, \"type\": \"voiture\", \"partie\": \"" + partie + "\"}", 5);
    }

    /** Une image du jeu : tâches en attente, puis les objets. */
    private static SubmitNodeCollector image(Display.ItemDisplay... objets) {
        JEU.executerTaches();
        return Main.rendre(List.of(objets));
    }

    /** Des images jusqu'à ce que le modèle soit prêt et dessiné. */
    private static SubmitNodeCollector pret(Display.ItemDisplay... objets) throws Exception {
        // Polls every 20 ms for up to ten seconds. After the deadline it returns the last, still
        // empty, collector, so the caller's assertions fail instead of hanging.
        for (long fin = System.currentTimeMillis() + 10_000; ; Thread.sleep(20)) {
            var collecteur = image(objets);
            if (!collecteur.geometrie.isEmpty() || System.currentTimeMillis() > fin) {
                return collecteur;
            }
        }
    }

    private static Set<Integer> couleurs(SubmitNodeCollector collecteur) {
        // Only vertices drawn with the entity_solid type are kept, so the translucent quad's
        // colours are left out.
        return collecteur.geometrie.entrySet().stream().filter(e -> e.getKey().nom().equals("entity_solid"))
                .flatMap(e -> e.getValue().stream()).map(SubmitNodeCollector.Sommet::couleur).collect(Collectors.toSet());
    }

    @Test
    void modeleServi() throws Exception {
        // Le camion, demandé d'abord sur le même fil, est refusé avant que la voiture ne soit prête,
        // et les niveaux de sa caisse, déjà préparés, sont fermés
        int ouvertes = NativeImage.OUVERTES.get();
        var camion = objet("camion", "{\"version\": 1, \"type\": \"camion\", \"partie\": \"caisse\"}", 5);
        var collecteur = pret(camion, piece("caisse"));
        // The camion falls back to vanilla drawing and shows in objets, while the voiture part is
        // drawn from its model.
        assertEquals(List.of("camion"), collecteur.objets);
        assertEquals(ouvertes, NativeImage.OUVERTES.get());
        assertEquals(List.of("entity_solid", "entity_translucent_cull"),
                collecteur.geometrie.keySet().stream().map(type -> type.nom()).toList());
        // Each type receives four vertices, one quad from each of the OBJ's two faces.
        assertEquals(List.of(4, 4), collecteur.geometrie.values().stream().map(List::size).toList());
        // The model is stored on disk under meltatro/vehicules, named by the SHA-256 of p.obj.
        assertTrue(Files.exists(JEU.gameDirectory.toPath()
                .resolve("meltatro/vehicules/" + sha256(dossier.resolve("origine/client/voiture/p.obj")))));
    }

    @Test
    void phares() throws Exception {
        var phares = piece("phares");
        // Faisceau.actif is the static flag that MenuPause toggles; this test leaves it false.
        Faisceau.actif = true;
        JEU.level.setSkyDarken(12);
        // With the beam on and sky darkness 12, the phares part adds 320 lightning vertices.
        // Darkness 0, or the beam off, adds none.
        assertEquals(320, pret(phares).geometrie.get(RenderTypes.lightning()).size());
        JEU.level.setSkyDarken(0);
        assertFalse(image(phares).geometrie.containsKey(RenderTypes.lightning()));
        Faisceau.actif = false;
        JEU.level.setSkyDarken(12);
        assertFalse(image(phares).geometrie.containsKey(RenderTypes.lightning()));
    }

    @Test
    void reglesDuComposant() throws Exception {
        pret(piece("caisse"));
        String voiture = "{\"version\": 1, \"type\": \"voiture\", \"partie\": \"caisse\", \"couleur\": \"%s\"}";
        // A #rrggbb value gives that colour with full alpha, so #12ab34 becomes 0xFF12AB34. A
        // value that is not hex gives -1, that is opaque white.
        assertEquals(Set.of(0xFF12AB34), couleurs(image(objet("a", voiture.formatted("#12ab34"), 5))));
        assertEquals(Set.of(-1), couleurs(image(objet("b", voiture.formatted("bleu"), 5))));
        // The last argument of Main.objet overrides the component colour: 0x00FF00 gives
        // 0xFF00FF00 instead of #12ab34.
        var recoloree = Main.objet("c", 0, 0, 5, voiture.formatted("#12ab34"), 0x00FF00);
        assertEquals(Set.of(0xFF00FF00), couleurs(image(recoloree)));
        // Version 2, a type that differs only in case, or a missing partie each make the display
        // fall back to vanilla drawing.
        for (var refuse : List.of("{\"version\": 2, \"type\": \"voiture\", \"partie\": \"caisse\"}",
                "{\"version\": 1, \"type\": \"Voiture\", \"partie\": \"caisse\"}", "{\"version\": 1, \"type\": \"voiture\"}")) {
            assertEquals(List.of("d"), image(objet("d", refuse, 5)).objets, refuse);
        }
    }

    @Test
    void seuilDeDetail() throws Exception {
        // A first pret makes sure the model is loaded, so a model still loading cannot pass for
        // being out of range.
        pret(piece("caisse"));
        var objet = piece("caisse");
        // Loin au départ : détaillé sous 30 blocs, puis gardé jusqu'à 34
        for (var pas : List.of(List.of(31.0, 0.0), List.of(29.0, 1.0), List.of(33.0, 1.0), List.of(35.0, 0.0))) {
            // The same display is moved between frames, so its previous state decides the result
            // at 33: it is detailed because it was at 29 just before, whereas 31 at the start was
            // not.
            objet.setPos(0, 0, pas.get(0));
            assertEquals(pas.get(1) == 1, !image(objet).geometrie.isEmpty(), "à " + pas.get(0));
        }
    }
}
