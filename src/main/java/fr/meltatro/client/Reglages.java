/*
 * Loads settings from a JSON file once and deletes the file after a successful parse. Typed
 * accessors read the parsed object and fall back to null, an empty string or an empty list when a
 * key is missing or has the wrong shape. Because `lu` starts as an empty object, the accessors
 * work even if `charger` was never called or failed.
 */
package fr.meltatro.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** Réglages lus depuis un fichier JSON, supprimé après lecture. */
final class Reglages {

    record Lien(String nom, URI url) {
    }

    private static JsonObject lu = new JsonObject();

    static void charger(String chemin) {
        try {
            var fichier = Path.of(chemin);
            // The delete runs only after parsing succeeds; a parse error leaves both the file and
            // `lu` unchanged.
            lu = JsonParser.parseString(Files.readString(fichier)).getAsJsonObject();
            // Le fichier est supprimé une fois lu.
            Files.delete(fichier);
        } catch (Exception e) {
            System.err.println("[MeltaTro] réglages illisibles (" + chemin + ") : " + e);
        }
    }

    static JsonObject relais() {
        var valeur = lu.get("relais");
        return valeur != null && valeur.isJsonObject() ? valeur.getAsJsonObject() : null;
    }

    static String serveur() {
        return texte("serveur");
    }

    static String vocal() {
        return texte("vocal");
    }

    private static String texte(String cle) {
        var valeur = lu.get(cle);
        // Missing or non-primitive values give an empty string.
        return valeur != null && valeur.isJsonPrimitive() ? valeur.getAsString() : "";
    }

    static List<Lien> liens() {
        var sortie = new ArrayList<Lien>();
        var valeur = lu.get("liens");
        if (valeur == null || !valeur.isJsonArray()) {
            return sortie;
        }
        for (var element : valeur.getAsJsonArray()) {
            if (!element.isJsonObject()) {
                continue;
            }
            var objet = element.getAsJsonObject();
            String nom = objet.has("nom") ? objet.get("nom").getAsString() : "";
            String url = objet.has("url") ? objet.get("url").getAsString() : "";
            // A link is kept only with a non-blank name and an https URL; a URL that URI.create
            // rejects is skipped silently below.
            if (nom.isBlank() || !url.startsWith("https://")) {
                continue;
            }
            try {
                sortie.add(new Lien(nom, URI.create(url)));
            } catch (IllegalArgumentException ignore) {
            }
        }
        return sortie;
    }
}
