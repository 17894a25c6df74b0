/*
 * Sends authenticated POST commands to a loopback relay whose port and secret come from
 * Reglages.relais(). ticket and vocal build each request and poster sends it, returning the HTTP
 * status or -1; only 204 counts as success.
 */
package fr.meltatro.client;

import com.google.gson.JsonObject;

import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;

/**
 * Commandes envoyées au relais loopback du launcher. Sans launcher joignable, chaque commande
 * échoue et renvoie faux.
 */
final class Relais {
    /** Demande au launcher de reprendre le ticket (204 = repris). */
    static boolean ticket() {
        int code = poster("/ticket", new byte[0], 6000);
        // The code > 0 test skips -1, which poster has already logged, so an unreachable relay is
        // not reported twice.
        if (code > 0 && code != 204) System.err.println("[MeltaTro] ticket non repris (relais : " + code + ")");
        return code == 204;
    }

    /** Confie l'URL vocal au launcher (204 = pris en charge). */
    static boolean vocal(URI uri) {
        String vocal = Reglages.vocal();
        // Only URLs that start with the configured vocal prefix followed by "/#" are forwarded; an
        // empty prefix rejects everything.
        if (vocal.isEmpty() || uri == null || !uri.toString().startsWith(vocal + "/#")) return false;
        JsonObject corps = new JsonObject();
        corps.addProperty("url", uri.toString());
        int code = poster("/vocal", corps.toString().getBytes(StandardCharsets.UTF_8), 2000);
        if (code > 0 && code != 204) System.err.println("[MeltaTro] vocal laissé au navigateur (relais : " + code + ")");
        return code == 204;
    }

    /** POST loopback authentifié ; retourne le code HTTP, ou -1 si injoignable. */
    private static int poster(String chemin, byte[] corps, int delai) {
        JsonObject relais = Reglages.relais();
        // Missing settings return -1 without connecting or logging anything.
        if (relais == null || !relais.has("port") || !relais.has("secret")) return -1;
        try {
            var connexion = (HttpURLConnection) URI.create("http://127.0.0.1:" + relais.get("port").getAsInt() + chemin)
                    .toURL().openConnection();
            connexion.setRequestMethod("POST");
            connexion.setRequestProperty("Authorization", "Bearer " + relais.get("secret").getAsString());
            // ticket sends an empty body, so it gets no Content-Type.
            if (corps.length > 0) connexion.setRequestProperty("Content-Type", "application/json");
            // The connect timeout is fixed at one second, while the read timeout depends on the
            // command: 6000 ms for ticket, 2000 ms for vocal.
            connexion.setConnectTimeout(1000);
            connexion.setReadTimeout(delai);
            connexion.setDoOutput(true);
            try (var sortie = connexion.getOutputStream()) {
                sortie.write(corps);
            }
            int code = connexion.getResponseCode();
            connexion.disconnect();
            return code;
        } catch (Exception e) {
            System.err.println("[MeltaTro] relais du launcher injoignable (" + chemin + ", launcher fermé ?) : " + e);
            return -1;
        }
    }
}
