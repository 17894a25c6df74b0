package fr.meltatro.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;

/**
 * Le HUD MeltaTro.
 *
 * <p>Le serveur l'envoie dans le nom d'une barre de boss, repéré par la couleur
 * de ses segments. Cette barre est retirée de l'affichage vanilla et le HUD est
 * dessiné à sa place :
 * <ul>
 *   <li>trois jauges animées en bas à gauche (vie, jauge envoyée par le
 *       serveur, faim) : la part perdue reste un instant visible, puis
 *       décroît en douceur ; une icône clignote quand la jauge est presque
 *       vide ;</li>
 *   <li>les indicateurs envoyés par le serveur, à droite de la jauge du
 *       milieu ;</li>
 *   <li>sur demande, un cadre à l'emplacement de la barre d'expérience ;</li>
 *   <li>jusqu'à trois comptes en haut à droite.</li>
 * </ul>
 */
public final class Hud {

    /**
     * The icon sheet is six icons of 9×9 side by side. Slots 0 to 2 are the gauges, and slots 3 to
     * 5 are the counts.
     */
    private static final Identifier ICONES =
            Identifier.fromNamespaceAndPath("meltatro", "textures/hud/icones.png");

    /** Textures des indicateurs, créées à la demande. */
    private static final Map<Integer, Identifier> INDICATEURS = new HashMap<>();

    private static final int ICONE = 9;
    private static final int PAS = 10;
    private static final int MARGE = 2;
    private static final int ECART = 2;

    private static final int BARRE = 40;
    private static final int BARRE_HAUT = 5;
    /**
     * Fill width in pixels, leaving a one-pixel border on each side of the 40-pixel frame.
     */
    private static final int PLEIN = BARRE - 2;

    /** Le gradient des barres, clair en haut → sombre en bas. */
    private static final int[][] COULEURS = {
            {0xFFF2706A, 0xFFE04646, 0xFF9C1F1F}, // vie : rouge
            {0xFF7CC6FF, 0xFF3F93E6, 0xFF1F5FAE}, // jauge du serveur : bleu
            {0xFFF6C75A, 0xFFE6A82E, 0xFFA86C12}  // faim : ambre
    };

    /** Teintes des comptes, selon le bleu de leur repère (240 et plus). */
    private static final int[] TEINTES = {
            0xFFFFFF, 0x8FD36A, 0xCDBFA8, 0xF3EBDC, 0xFF8A73, 0xF6C75A
    };

    /** État animé de chaque barre : miroir, trace tombante, instant de baisse. */
    private static final float[] affiche = {-1, -1, -1};
    /**
     * -1 marks a bar that has not been drawn yet. The first frame snaps both values to the target.
     */
    private static final float[] trace = {-1, -1, -1};
    private static final long[] baisse = new long[3];
    private static long derniere;

    /**
     * Appelé sur la collection rendue par {@code Map.values()} dans
     * {@code BossHealthOverlay.extractRenderState} : retire la première barre
     * qui porte le HUD et dessine celui-ci à sa place.
     */
    public static Collection<LerpingBossEvent> barres(Collection<LerpingBossEvent> originales,
                                                      GuiGraphicsExtractor graphiques) {
        // The bars are copied rather than removed in place, so the map behind values() is never
        // changed.
        List<LerpingBossEvent> retenues = new ArrayList<>(originales.size());
        LerpingBossEvent repère = null;
        for (LerpingBossEvent barre : originales) {
            // Only the first marker bar is taken for the HUD. Any other marker bar stays visible
            // as a normal boss bar.
            if (repère == null && estHud(barre.getName())) {
                repère = barre;
            } else {
                retenues.add(barre);
            }
        }
        if (repère != null) {
            dessiner(graphiques, repère.getName());
        }
        return retenues;
    }

    /**
     * Le repère d'un segment du HUD : rouge à 254, bleu dans 240–245 ou 248–253.
     */
    private static boolean repere(TextColor couleur) {
        if (couleur == null) {
            return false;
        }
        int argb = couleur.getValue();
        int bleu = argb & 0xFF;
        // Red must be exactly 254. Blue values 246, 247 and 254 or more are rejected, and green is
        // free.
        return (argb >> 16 & 0xFF) == 254
                && (bleu >= 240 && bleu < 246 || bleu >= 248 && bleu < 254);
    }

    private static boolean estHud(Component nom) {
        // The visit stops at the first marked segment, so one tagged run is enough.
        return nom.visit((style, texte) ->
                repere(style.getColor()) ? Optional.of(Boolean.TRUE) : Optional.empty(), Style.EMPTY).isPresent();
    }

    private static void dessiner(GuiGraphicsExtractor graphiques, Component nom) {
        var client = Minecraft.getInstance();
        var joueur = client.player;
        if (joueur == null) {
            return;
        }
        int[] jauge = {0};
        boolean[] cadre = {false};
        List<Integer> indicateurs = new ArrayList<>();
        TreeMap<Integer, String[]> comptes = new TreeMap<>(); // triés par clé : ordre stable
        nom.visit((style, texte) -> {
            var valeur = style.getColor();
            if (!repere(valeur)) {
                return Optional.empty();
            }
            int argb = valeur.getValue();
            // The six low bits of green give the count's key, and the top two bits give its
            // channel. For example, green 0x47 gives key 7 and channel 1.
            int cle = argb >> 8 & 0x3F;
            int canal = (argb >> 8 & 0xFF) >> 6;
            // Each segment is classed by its first code point. An empty segment text would throw
            // here.
            int point = texte.codePointAt(0);
            if (point >= 0xE140 && point < 0xE180) {
                // Code points E140 to E17F carry a gauge value from 1 to 64. The value is read
                // against PLEIN (38), and values above 38 are clamped to full.
                jauge[0] = point - 0xE140 + 1;
            } else if (point == 0xE011) {
                cadre[0] = true;
            } else if (point >= 0xE020 && point < 0xE040) {
                indicateurs.add(point - 0xE020);
            } else if (point < 0xE000 && canal == 1) {
                // Only plain characters on channel 1 are counts. Blue is kept as a decimal string
                // to choose the tint.
                comptes.put(cle, new String[]{texte, Integer.toString(argb & 0xFF)});
            }
            return Optional.empty();
        }, Style.EMPTY);

        var maintenant = Util.getMillis();
        // The frame time is in seconds, capped at 1, so a long pause jumps straight to the target.
        // The first frame uses 1.
        float avance = derniere == 0 ? 1 : Math.min(1, (maintenant - derniere) / 1000f);
        derniere = maintenant;
        // 0 vie · 1 jauge du serveur · 2 faim — une seule boucle pour les trois
        float[] vise = {
                joueur.getHealth() / joueur.getMaxHealth(),
                jauge[0] / (float) PLEIN,
                joueur.getFoodData().getFoodLevel() / 20f
        };
        int largeurEcran = graphiques.guiWidth();
        int hauteurEcran = graphiques.guiHeight();
        for (int rang = 0; rang < 3; rang++) {
            float cible = Math.max(0, Math.min(1, vise[rang]));
            if (affiche[rang] < 0) { // première trame : on part directement de la valeur
                affiche[rang] = trace[rang] = cible;
            }
            // A new fall is recorded only when the trace is not already ahead of the bar. A drop
            // that continues while the trace is still held does not restart the hold.
            if (cible < affiche[rang] - 0.001f && trace[rang] <= affiche[rang]) {
                baisse[rang] = maintenant; // nouvelle baisse : la trace reste un moment en place
            }
            // le miroir suit en douceur ; la trace ne le rejoint qu'après 400 ms
            affiche[rang] += (cible - affiche[rang]) * (1 - (float) Math.exp(-avance * 12));
            // For 400 ms the trace holds the higher value, then it eases at half the bar's rate.
            trace[rang] = maintenant - baisse[rang] < 400
                    ? Math.max(trace[rang], affiche[rang])
                    : trace[rang] + (affiche[rang] - trace[rang]) * (1 - (float) Math.exp(-avance * 6));

            int ligne = hauteurEcran - MARGE - ICONE - PAS * (2 - rang);
            boolean creuse = cible <= 0.20f;
            // The alpha pulses between 150 and 255 when the gauge is at or below 20%, with a
            // period of about 1 second (2π × 160 ms).
            int voile = creuse ? 0x96 + (int) (0x69 * (0.5 + 0.5 * Math.sin(maintenant / 160.0))) : 0xFF;
            graphiques.blit(RenderPipelines.GUI_TEXTURED, ICONES, MARGE, ligne, rang * ICONE, 0,
                    ICONE, ICONE, ICONE * 6, ICONE, voile << 24 | 0xFFFFFF);
            int depart = MARGE + ICONE + ECART;
            int haut = ligne + 2;
            graphiques.fill(depart, haut, depart + BARRE, haut + BARRE_HAUT, 0xD70D0904);
            graphiques.fill(depart + 1, haut + 1, depart + BARRE - 1, haut + BARRE_HAUT - 1, 0xB92A1D10);
            int defile = Math.round(PLEIN * affiche[rang]);
            int tombe = Math.round(PLEIN * trace[rang]);
            if (cible > 0) {
                // A non-zero value always shows at least one pixel.
                defile = Math.max(1, defile);
            }
            if (tombe > defile) {
                graphiques.fill(depart + 1 + defile, haut + 1, depart + 1 + tombe,
                        haut + BARRE_HAUT - 1, 0xC0FFF1CF); // la trace de la dernière baisse
            }
            if (defile > 0) { // les trois fils du gradient
                graphiques.fill(depart + 1, haut + 1, depart + 1 + defile, haut + 2, COULEURS[rang][0]);
                graphiques.fill(depart + 1, haut + 2, depart + 1 + defile, haut + BARRE_HAUT - 2, COULEURS[rang][1]);
                graphiques.fill(depart + 1, haut + BARRE_HAUT - 2, depart + 1 + defile, haut + BARRE_HAUT - 1, COULEURS[rang][2]);
            }
        }
        int x = MARGE + ICONE + ECART + BARRE + 2 * ECART;
        for (int indice : indicateurs) {
            Identifier image = INDICATEURS.computeIfAbsent(indice,
                    i -> Identifier.fromNamespaceAndPath("meltatro", "textures/hud/indicateur-" + i + ".png"));
            // Indicators sit on the middle gauge's row, PAS pixels apart.
            graphiques.blit(RenderPipelines.GUI_TEXTURED, image, x, hauteurEcran - MARGE - ICONE - PAS, 0, 0, ICONE, ICONE, ICONE, ICONE);
            x += PAS;
        }
        if (cadre[0]) {
            int gauche = (largeurEcran - 182) / 2 - 1;
            int base = hauteurEcran - 30;
            graphiques.fill(gauche, base, gauche + 184, base + 1, 0xD70D0904);     // bord haut
            graphiques.fill(gauche, base + 6, gauche + 184, base + 7, 0xD70D0904); // bord bas
            graphiques.fill(gauche, base + 1, gauche + 1, base + 6, 0xD70D0904);   // bord gauche
            graphiques.fill(gauche + 183, base + 1, gauche + 184, base + 6, 0xD70D0904); // bord droit
        }

        var police = client.font;
        int rangee = 0;
        for (String[] compte : comptes.values()) {
            int haut = MARGE + rangee * PAS;
            int droite = largeurEcran - MARGE - ICONE;
            graphiques.blit(RenderPipelines.GUI_TEXTURED, ICONES, droite, haut, 3 * ICONE + rangee * ICONE, 0,
                    ICONE, ICONE, ICONE * 6, ICONE);
            // Blue 240 picks the first tint, and 245 or more picks the last. Blue from 248 to 253
            // clamps to the last tint too.
            int teinte = TEINTES[Math.min(TEINTES.length - 1, Integer.parseInt(compte[1]) - 0xF0)];
            graphiques.text(police, compte[0], droite - MARGE - police.width(compte[0]) + 1,
                    haut + 1, 0xFF000000 | teinte, true);
            // At most three counts are shown, in ascending key order. Row r uses icon slot 3 + r.
            if (++rangee == 3) {
                break; // trois comptes au plus
            }
        }
    }
}
