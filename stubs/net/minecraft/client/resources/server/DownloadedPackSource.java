// Stand-in de la classe du jeu DownloadedPackSource : les packs de ressources poussés par le serveur.
package net.minecraft.client.resources.server;

import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadedPackSource {
    private final Gestionnaire manager = new Gestionnaire();

    /** Le serveur pousse un pack. */
    public void pousser(URL url) {
        manager.packs.add(new Pack(url));
    }

    private static final class Gestionnaire {
        private final List<Pack> packs = new CopyOnWriteArrayList<>();
    }

    private record Pack(URL url) {
    }
}
