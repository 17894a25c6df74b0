/*
 * Fetches, verifies and installs detailed vehicle models on demand, without blocking the caller.
 * `modele` returns a ready model or queues a load on a single daemon thread, retrying any type at
 * most once per minute. A load finds a JSON index on one of the server's HTTP(S) resource-pack
 * origins and downloads each listed file checked against its SHA-256. Files are cached on disk by
 * hash. It builds meshes and texture levels off the game thread, then hands off to the game thread
 * to register textures and publish the model. `nouvelleSession` drops the cached index and reloads
 * any ready model whose index entry has changed.
 */
package fr.meltatro.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

/**
 * Télécharge, vérifie puis applique les modèles de véhicules servis par le backend.
 */
final class Modeles {

    /**
     * Per-download cap of 64 MiB, enforced in `telecharger` without reading past it.
     */
    private static final long MAX_FICHIER = 64L * 1024 * 1024;
    private static final long REESSAI_MS = 60_000;

    /**
     * `rendu` and `vitres` are solid and translucent render types built on the same texture.
     */
    record Partie(Maillage maillage, Identifier texture, RenderType rendu, RenderType vitres) {
    }

    /**
     * `empreinte` is the JSON text of the type's index entry, so any change to a listed hash
     * changes it.
     */
    record Modele(String type, String empreinte, Map<String, Partie> parties, long octetsTextures) {
    }

    /**
     * Filled only by `envoyer`, which runs on the game thread; a type absent here is either not
     * loaded yet or failed.
     */
    private static final Map<String, Modele> prets = new ConcurrentHashMap<>();
    /**
     * Time of the last queued attempt per type, used to throttle retries.
     */
    private static final Map<String, Long> essais = new ConcurrentHashMap<>();
    /**
     * One worker runs the loads one after another; as a daemon thread it does not keep the JVM
     * alive.
     */
    private static final ExecutorService fil = Executors.newSingleThreadExecutor(tache -> {
        var fil = new Thread(tache, "MeltaTro véhicules");
        fil.setDaemon(true);
        return fil;
    });
    /**
     * Redirects are never followed, so each file comes from the origin that was requested.
     */
    private static final HttpClient http = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .followRedirects(HttpClient.Redirect.NEVER)
            .build();

    /**
     * `index` caches the last accepted index; `origine` is the base URL that served it and is used
     * by `fichier` for every later download.
     */
    private static volatile JsonObject index;
    private static volatile String origine;

    static Modele modele(String type) {
        var pret = prets.get(type);
        if (pret != null) {
            return pret;
        }
        // The time is stored before the load is queued, so calls within 60 s return null without
        // queueing again: a call at 30 s waits, and one at 61 s retries.
        long maintenant = System.currentTimeMillis();
        Long precedent = essais.get(type);
        if (precedent != null && maintenant - precedent < REESSAI_MS) {
            return null;
        }
        essais.put(type, maintenant);
        // Origins are read here on the calling thread and passed to the worker as a list.
        var sources = origines();
        fil.execute(() -> charger(type, sources));
        return null;
    }

    static void nouvelleSession() {
        // Clearing the index and the attempt times makes the next request fetch a fresh index and
        // retry any type at once.
        index = null;
        essais.clear();
        var sources = origines();
        // Iterates a snapshot because the map can change while loads run.
        for (var type : List.copyOf(prets.keySet())) {
            fil.execute(() -> verifier(type, sources));
        }
    }

    private static void verifier(String type, List<String> sources) {
        try {
            var fichiers = fichiers(type, sources);
            var precedent = prets.get(type);
            // Reloads only when the type is still listed and its entry's text differs; a type
            // dropped from the index keeps its current model.
            if (fichiers != null && precedent != null && !precedent.empreinte().equals(fichiers.toString())) {
                charger(type, sources);
            }
        } catch (Exception e) {
            System.err.println("[MeltaTro] véhicule " + type + " : index illisible (" + e + ")");
        }
    }

    private static void charger(String type, List<String> sources) {
        // Hors du try, pour que l'échec d'une partie ferme les niveaux des parties déjà préparées.
        var niveaux = new ConcurrentHashMap<String, NativeImage[]>();
        try {
            var fichiers = fichiers(type, sources);
            if (fichiers == null) {
                return;
            }
            // Every file, `client.json` included, is fetched through `fichier` and checked by
            // hash.
            var modele = JsonParser.parseString(new String(
                    fichier(type, "client.json", fichiers),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            // Any version other than 1 ends the load silently, leaving the vanilla model.
            if (!modele.has("version") || modele.get("version").getAsInt() != 1) {
                return;
            }

            var parties = new ConcurrentHashMap<String, Maillage>();
            for (var entree : modele.getAsJsonObject("parties").entrySet()) {
                var partie = entree.getValue().getAsJsonObject();
                float[] pivot = new float[3];
                for (int i = 0; i < 3; i++) {
                    pivot[i] = partie.getAsJsonArray("pivot").get(i).getAsFloat();
                }
                // A paint image is optional; the texture and OBJ entries are required and throw if
                // missing.
                NativeImage peinture = partie.has("peinture")
                        ? image(fichier(type, partie.get("peinture").getAsString(), fichiers))
                        : null;
                NativeImage texture = null;
                try {
                    texture = image(fichier(type, partie.get("texture").getAsString(), fichiers));
                    parties.put(entree.getKey(), Maillage.lire(
                            fichier(type, partie.get("obj").getAsString(), fichiers),
                            pivot,
                            peinture,
                            texture));
                    // Les niveaux sont préparés ici, hors du fil du jeu.
                    niveaux.put(entree.getKey(), TextureLisse.niveaux(texture));
                    // After the levels are built the texture is nulled, so the `finally` block
                    // leaves it open; if any earlier step fails, `finally` closes it. The paint
                    // image is always closed because only `Maillage.lire` reads it.
                    texture = null;
                } finally {
                    if (peinture != null) {
                        peinture.close();
                    }
                    if (texture != null) {
                        texture.close();
                    }
                }
            }
            // The index entry's text becomes the model's fingerprint for later comparison in
            // `verifier`.
            String empreinte = fichiers.toString();
            Minecraft.getInstance().execute(() -> envoyer(type, empreinte, parties, niveaux));
        } catch (Exception e) {
            // On any failure, closes the level images prepared so far; the meshes are simply
            // dropped.
            for (var images : niveaux.values()) {
                for (var image : images) {
                    image.close();
                }
            }
            System.err.println("[MeltaTro] véhicule " + type
                    + " : modèle détaillé indisponible, version vanilla gardée (" + e + ")");
        }
    }

    private static void envoyer(
            String type,
            String empreinte,
            Map<String, Maillage> maillages,
            Map<String, NativeImage[]> niveaux) {
        var gerant = Minecraft.getInstance().getTextureManager();
        // Derives a suffix from the fingerprint, so changed content registers under a new
        // identifier, such as meltatro:vehicules/<type>/<part>_<hex>, while the old one is still
        // registered.
        String variante = Integer.toHexString(empreinte.hashCode());
        var parties = new HashMap<String, Partie>();
        long octets = 0;
        for (var entree : maillages.entrySet()) {
            var identifiant = Identifier.fromNamespaceAndPath(
                    "meltatro",
                    "vehicules/" + type + "/" + entree.getKey() + "_" + variante);
            var texture = new TextureLisse("MeltaTro " + type + " " + entree.getKey(), niveaux.get(entree.getKey()));
            gerant.register(identifiant, texture);
            octets += texture.octets;
            parties.put(entree.getKey(), new Partie(
                    entree.getValue(),
                    identifiant,
                    RenderTypes.entitySolid(identifiant),
                    RenderTypes.entityTranslucentCull(identifiant)));
        }
        // Publishes the new model first, then releases only the old textures whose identifiers are
        // not reused.
        var ancien = prets.put(type, new Modele(type, empreinte, Map.copyOf(parties), octets));
        var gardees = parties.values().stream().map(Partie::texture).collect(Collectors.toSet());
        if (ancien != null) {
            for (var partie : ancien.parties().values()) {
                if (!gardees.contains(partie.texture())) {
                    gerant.release(partie.texture());
                }
            }
        }
        // `octets >> 20` gives whole MiB, rounded down.
        System.out.println("[MeltaTro] véhicule " + type + " : modèle détaillé prêt ("
                + parties.size() + " pièces, textures " + (octets >> 20) + " Mo)");
    }

    /**
     * Uses the cached index if it lists the type; otherwise it tries each origin in order and
     * keeps the first index with version 1 and a `vehicules` object. Returns null when no origin
     * answers or the type's entry is missing or not an object.
     */
    private static JsonObject fichiers(String type, List<String> sources) throws Exception {
        var precedent = index;
        if (precedent == null || !precedent.getAsJsonObject("vehicules").has(type)) {
            precedent = null;
            for (var source : sources) {
                try {
                    var recu = JsonParser.parseString(new String(
                            telecharger(source + "/client/index.json"),
                            StandardCharsets.UTF_8)).getAsJsonObject();
                    if (!recu.has("version") || recu.get("version").getAsInt() != 1
                            || !recu.has("vehicules")) {
                        continue;
                    }
                    precedent = recu;
                    origine = source;
                    break;
                } catch (Exception ignore) {
                    // Une origine illisible n'empêche pas d'essayer les suivantes.
                }
            }
            if (precedent == null) {
                return null;
            }
            index = precedent;
        }
        var fichiers = precedent.getAsJsonObject("vehicules").get(type);
        return fichiers != null && fichiers.isJsonObject() ? fichiers.getAsJsonObject() : null;
    }

    private static byte[] fichier(String type, String nom, JsonObject fichiers) throws Exception {
        // The allowed characters exclude '/', so a name stays one path segment under the type's
        // URL.
        if (!nom.matches("[A-Za-z0-9_.-]+") || !fichiers.has(nom)) {
            throw new IllegalArgumentException("fichier absent de l'index : " + nom);
        }
        // Lowercased so that it compares with the lowercase hex from `sha256`.
        String empreinte = fichiers.get(nom).getAsString().toLowerCase();
        if (!empreinte.matches("[0-9a-f]{64}")) {
            throw new IllegalArgumentException("empreinte illisible : " + nom);
        }
        var chemin = Path.of(
                Minecraft.getInstance().gameDirectory.getPath(),
                "meltatro",
                "vehicules",
                empreinte);
        // A cached file is reused only if its content still hashes to its name; otherwise it is
        // downloaded again.
        if (Files.isRegularFile(chemin)) {
            byte[] enCache = Files.readAllBytes(chemin);
            if (sha256(enCache).equals(empreinte)) {
                return enCache;
            }
        }
        // Relies on `origine` set by the earlier `fichiers` call that produced this index.
        byte[] recu = telecharger(origine + "/client/" + type + "/" + nom);
        if (!sha256(recu).equals(empreinte)) {
            throw new SecurityException("empreinte différente de l'index : " + type + "/" + nom);
        }
        Files.createDirectories(chemin.getParent());
        // Writes to a temporary file and then moves it atomically, so the final path never holds a
        // partial file.
        var temporaire = Files.createTempFile(chemin.getParent(), empreinte, ".tmp");
        Files.write(temporaire, recu);
        Files.move(
                temporaire,
                chemin,
                StandardCopyOption.REPLACE_EXISTING,
                StandardCopyOption.ATOMIC_MOVE);
        return recu;
    }

    private static byte[] telecharger(String adresse) throws Exception {
        var reponse = http.send(
                HttpRequest.newBuilder(URI.create(adresse))
                        .timeout(Duration.ofSeconds(60))
                        .build(),
                HttpResponse.BodyHandlers.ofInputStream());
        try (var flux = reponse.body()) {
            // The status is checked inside try-with-resources, so the body stream is closed on
            // error as well.
            if (reponse.statusCode() != 200) {
                throw new IllegalStateException("HTTP " + reponse.statusCode() + " pour " + adresse);
            }
            // Reading at most one byte past the cap detects an oversized body without buffering
            // all of it.
            byte[] octets = flux.readNBytes((int) MAX_FICHIER + 1);
            if (octets.length > MAX_FICHIER) {
                throw new IllegalStateException("fichier trop gros : " + adresse);
            }
            return octets;
        }
    }

    private static String sha256(byte[] octets) throws Exception {
        // Lowercase hex of the SHA-256 digest, 64 characters.
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(octets));
    }

    private static NativeImage image(byte[] octets) throws IOException {
        var entete = ByteBuffer.wrap(octets);
        // In a PNG, width and height are big-endian ints at byte offsets 16 and 20, and big-endian
        // is ByteBuffer's default order; each must be between 1 and 4096 before decoding.
        if (octets.length < 24 || entete.getInt(16) <= 0 || entete.getInt(16) > 4096
                || entete.getInt(20) <= 0 || entete.getInt(20) > 4096) {
            throw new IOException("image refusée (taille)");
        }
        return NativeImage.read(octets);
    }

    private static List<String> origines() {
        var origines = new ArrayList<String>();
        try {
            // Reads private fields by reflection: the pack manager, its packs, and each pack's
            // URL.
            Object source = champ(Minecraft.getInstance().getDownloadedPackSource(), "manager");
            for (Object pack : (List<?>) champ(source, "packs")) {
                URL url = (URL) champ(pack, "url");
                if (url.getProtocol().matches("https?")) {
                    origines.add(url.getProtocol() + "://" + url.getAuthority());
                }
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Sans ces champs, l'addon laisse simplement les véhicules en version vanilla.
            System.err.println("[MeltaTro] packs du serveur illisibles, véhicules en version vanilla : " + e);
        }
        // An empty list makes `fichiers` return null, so vehicles stay vanilla.
        return origines;
    }

    private static Object champ(Object objet, String nom) throws ReflectiveOperationException {
        // getDeclaredField searches only the object's own class, not its superclasses.
        var champ = objet.getClass().getDeclaredField(nom);
        champ.setAccessible(true);
        return champ.get(objet);
    }
}
