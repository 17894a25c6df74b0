// Stand-in de la classe du jeu ServerAddress : hôte et port (25565 par défaut).
package net.minecraft.client.multiplayer.resolver;

public record ServerAddress(String host, int port) {
    public static ServerAddress parseString(String texte) {
        int deuxPoints = texte.lastIndexOf(':');
        return deuxPoints < 0 ? new ServerAddress(texte, 25565)
                : new ServerAddress(texte.substring(0, deuxPoints), Integer.parseInt(texte.substring(deuxPoints + 1)));
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
