// Stand-in de la classe du jeu BossHealthOverlay : dessine chaque barre de boss.
package net.minecraft.client.gui.components;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public class BossHealthOverlay {
    private final Map<UUID, LerpingBossEvent> events = new LinkedHashMap<>();

    /** Le serveur ajoute une barre. */
    public void ajouter(LerpingBossEvent barre) {
        events.put(barre.getId(), barre);
    }

    public void extractRenderState(GuiGraphicsExtractor graphiques) {
        var police = Minecraft.getInstance().font;
        int x = graphiques.guiWidth() / 2 - 91;
        int y = 12;
        // Un seul appel de values() : celui que l'agent enveloppe
        for (LerpingBossEvent barre : events.values()) {
            String nom = barre.getName().getString();
            graphiques.text(police, nom, graphiques.guiWidth() / 2 - police.width(nom) / 2, y - 9, 0xFFFFFFFF, true);
            graphiques.fill(x, y, x + 182, y + 5, 0xFF3B1740);
            graphiques.fill(x, y, x + Math.round(182 * barre.getProgress()), y + 5, 0xFFE03CE0);
            // Unlike the game, this never stops at a third of the screen height.
            y += 19;
        }
    }
}
