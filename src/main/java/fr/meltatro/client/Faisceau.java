package fr.meltatro.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;

/**
 * Le faisceau — un jet de lumière vers l'avant du véhicule.
 *
 * <p>Soumis à un {@code SubmitNodeCollector} avec le rendu
 * {@code RenderTypes.lightning()}. Il n'apparaît qu'à mesure que le ciel
 * s'assombrit, et s'intensifie avec l'obscurité.
 */
final class Faisceau {

    /** Réglages du faisceau, modifiables en cours de jeu. */
    static volatile boolean actif = false;
    /**
     * Lengths are in block units along the local forward axis. longueur is the reach, and largeur
     * is the full width at the far end.
     */
    static volatile double longueur = 18.0;
    static volatile double largeur = 8.0;
    static volatile double intensite = 0.42;

    /**
     * Packed lightmap value with block light in bits 4 to 7 and sky light in bits 20 to 23. Here
     * both are at level 15.
     */
    static final int PLEINE = 15 << 20 | 15 << 4; // plein bloc + plein ciel
    /**
     * The grid has BANDES columns across and TRANCHES rows along its length, which gives 8 × 10 =
     * 80 quads.
     */
    private static final int BANDES = 8;
    private static final int TRANCHES = 10;

    private Faisceau() {
    }

    /**
     * Dessine le faisceau devant le véhicule décrit par le maillage, d'autant
     * plus fort que le ciel est sombre ; rien s'il est éteint ou s'il fait jour.
     */
    static void dessiner(PoseStack p, SubmitNodeCollector rendu, Maillage m) {
        // Nothing is drawn while no level is loaded.
        var monde = Minecraft.getInstance().level;
        if (!actif || monde == null) {
            return;
        }
        // getSkyDarken values up to 3 give nothing. Full strength comes at 11 and above, and 7
        // gives (7 − 3) / 8 = 0.5.
        float puissance = Math.clamp((monde.getSkyDarken() - 3) / 8.0f, 0.0f, 1.0f);
        if (puissance <= 0.0f) {
            return;
        }
        // Juste au-dessus du sol, en partant un peu devant le nez
        float sol = m.sol + 0.03f;
        float nez = m.avant + 0.2f;
        float alpha = (float) intensite * puissance;
        // Each cell emits its four corners in order around the quad: (i,j), (i,j+1), (i+1,j+1) and
        // (i+1,j).
        rendu.submitCustomGeometry(p, RenderTypes.lightning(), (pose, donnees) -> {
            for (int i = 0; i < TRANCHES; i++) {
                for (int j = 0; j < BANDES; j++) {
                    coin(pose, donnees, i, j, sol, nez, alpha);
                    coin(pose, donnees, i, j + 1, sol, nez, alpha);
                    coin(pose, donnees, i + 1, j + 1, sol, nez, alpha);
                    coin(pose, donnees, i + 1, j, sol, nez, alpha);
                }
            }
        });
    }

    private static void coin(PoseStack.Pose pose, VertexConsumer donnees, int tranche, int bande,
                             float sol, float nez, float alpha) {
        float t = (float) tranche / TRANCHES;
        float u = 2.0f * bande / BANDES - 1.0f; // -1→1 à travers la largeur
        // The half-width goes from 0.9 at the nose to largeur / 2 at the far end. With largeur 8,
        // it is 2.5 halfway along.
        float rayon = (float) (0.9 + (largeur / 2 - 0.9) * t); // part du nez, s'évase
        float z = nez + (float) longueur * t;
        float flanc = 1.0f - u * u; // coloré au milieu, évanoui aux bords
        // Brightness peaks at t = 0.15 and reaches zero at t = 1. At t = 0.5 it is 0.5 / 0.85 ≈
        // 0.59.
        float fonduADistance = t < 0.15f ? t / 0.15f : (1.0f - t) / 0.85f; // monte vite, puis s'estompe au loin
        donnees.addVertex(pose, u * rayon, sol, z)
                .setColor(1f, 0.93f, 0.8f, Math.max(0f, alpha * flanc * fonduADistance));
    }

}
