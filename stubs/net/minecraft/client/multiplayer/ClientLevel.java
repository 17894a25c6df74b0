// Stand-in de la classe du jeu ClientLevel : le monde rejoint et l'obscurité du ciel.
package net.minecraft.client.multiplayer;

import net.minecraft.client.multiplayer.resolver.ServerAddress;

public class ClientLevel {
    public final ServerAddress adresse;
    private int assombrissement;

    public ClientLevel(ServerAddress adresse) {
        this.adresse = adresse;
    }

    /** De 0 (plein jour) à 15. */
    public int getSkyDarken() {
        // Stored here; the game recomputes it.
        return assombrissement;
    }

    public void setSkyDarken(int assombrissement) {
        this.assombrissement = assombrissement;
    }
}
