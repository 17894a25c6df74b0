/*
 * Checks the HUD drawn when a boss bar carries a specially coloured name. dessiner sets a player
 * with 10 health and food level 5, then adds one bar per JSON name. It renders the boss overlay
 * onto a 427×240 recorder and returns the list of draw commands. The tests match exact command
 * strings, so any change to the HUD layout or colours must be mirrored here.
 */
package fr.meltatro.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

/** Le HUD porté par une barre de boss, dessiné par la barre des boss du jeu. */
class HudTest {

    private static List<String> dessiner(String... noms) {
        var joueur = new LocalPlayer();
        joueur.setHealth(10);
        joueur.getFoodData().setFoodLevel(5);
        Minecraft.getInstance().player = joueur;
        var barres = new BossHealthOverlay();
        for (var nom : noms) {
            // Each bar gets a fresh random id and progress 1, and its name is parsed from JSON by
            // Component.lire.
            barres.ajouter(new LerpingBossEvent(UUID.randomUUID(), Component.lire(nom), 1));
        }
        var graphiques = new GuiGraphicsExtractor(427, 240);
        barres.extractRenderState(graphiques);
        return graphiques.dessins;
    }

    @Test
    void hud() {
        var dessins = dessiner("""
                {"text": "", "extra": [{"text": "\\ue152", "color": "#fe00f0"}, {"text": "\\ue011", "color": "#fe00f0"},
                  {"text": "\\ue021", "color": "#fe00f0"}, {"text": "c3", "color": "#fe43f0"}, {"text": "c1", "color": "#fe41f1"},
                  {"text": "c4", "color": "#fe44f0"}, {"text": "c2", "color": "#fe42f0"}, {"text": "x", "color": "#fe05f0"}]}""",
                "{\"text\": \"Dragon\", \"color\": \"#ff0000\"}", "{\"text\": \"Second\", \"color\": \"#fe00f0\"}");
        // Jauges : vie 10/20, valeur du serveur 19/38, faim 5/20
        assertTrue(dessins.contains("fill 14 213 33 214 #FFE04646"), dessins::toString);
        assertTrue(dessins.contains("fill 14 223 33 224 #FF3F93E6"), dessins::toString);
        assertTrue(dessins.contains("fill 14 233 24 234 #FFE6A82E"), dessins::toString);
        assertTrue(dessins.contains("blit meltatro:textures/hud/indicateur-1.png 57 219 u=0 9x9 #FFFFFFFF"));
        assertTrue(dessins.contains("fill 121 210 305 211 #D70D0904"), "cadre");
        // Trois comptes dans l'ordre des clés, puis les barres restantes
        assertEquals(List.of("text \"c1\" 403 3 #FF8FD36A", "text \"c2\" 403 13 #FFFFFFFF",
                        "text \"c3\" 403 23 #FFFFFFFF", "text \"Dragon\" 195 3 #FFFFFFFF", "text \"Second\" 195 22 #FFFFFFFF"),
                dessins.stream().filter(d -> d.startsWith("text")).toList());
    }

    @Test
    void reperes() {
        // These colours hide the bar's text: blue f0, f5 and fd, and f8 with green 30, all with
        // red fe.
        for (var couleur : List.of("fe00f0", "fe00f5", "fe30f8", "fe00fd")) {
            assertTrue(dessiner("{\"text\": \"x\", \"color\": \"#" + couleur + "\"}").stream()
                    .noneMatch(d -> d.startsWith("text \"x\"")), couleur);
        }
        // These colours let the text be drawn: blue f6 and f7 between those values, blue fe and ef
        // at the edges, and red fd.
        for (var couleur : List.of("fe00f6", "fe00f7", "fe00fe", "fd00f0", "fe00ef")) {
            assertTrue(dessiner("{\"text\": \"x\", \"color\": \"#" + couleur + "\"}").stream()
                    .anyMatch(d -> d.startsWith("text \"x\"")), couleur);
        }
    }
}
