// Stand-in de la classe du jeu Util : l'horloge et l'ouverture des liens (notée, pas de navigateur).
package net.minecraft.util;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Util {
    private static final OS PLATEFORME = new OS();

    public static long getMillis() {
        return System.nanoTime() / 1_000_000;
    }

    public static OS getPlatform() {
        return PLATEFORME;
    }

    public static final class OS {
        public final List<URI> ouverts = new CopyOnWriteArrayList<>();

        public void openUri(URI lien) {
            // Only records and prints the link; the game opens it in a browser.
            ouverts.add(lien);
            System.out.println("[jeu] lien ouvert : " + lien);
        }
    }
}
