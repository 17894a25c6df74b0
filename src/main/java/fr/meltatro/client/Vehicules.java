package fr.meltatro.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.ItemDisplayEntityRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.CustomModelData;

import org.joml.Matrix4f;

/** Rendu des pièces de véhicules MeltaTro portées par des item displays. */
public final class Vehicules {
    /** Composant MeltaTro lu sur un item porté : type/partie du modèle + couleur. */
    record Piece(String type, String partie, int couleur) {}

    /** Distance (blocs) sous laquelle les pièces MeltaTro sont remplacées. */
    static double distanceDetail = 32;
    /** Rendu des pièces MeltaTro ; faux désactive les remplacements. */
    static volatile boolean actif = true;
    /** Vitres transparentes, soumises dans une passe à part. */
    static volatile boolean vitres = true;

    /**
     * Cache of parsed components keyed by raw JSON; a null result is not stored by
     * computeIfAbsent, so invalid JSON is parsed again each time.
     */
    private static final Map<String, Piece> lues = new HashMap<>();
    /** Pièces relevées à l'extraction, consommées au rendu. */
    private static final Map<ItemDisplayEntityRenderState, Piece> aDessiner = new WeakHashMap<>();
    /** Hystérésis du seuil de détail, par véhicule porteur (ou par affichage seul). */
    private static final Map<Entity, Boolean> proches = new WeakHashMap<>();

    private static Object monde;
    private static boolean signale;

    /**
     * Lit le composant MeltaTro d'une entité pendant son extraction vanilla et retient la pièce
     * à dessiner si elle est assez proche.
     */
    public static void extraire(Display.ItemDisplay entite, ItemDisplayEntityRenderState etat) {
        try {
            var rendu = entite.itemRenderState();
            if (rendu == null) return;
            ItemStack pile = rendu.itemStack();
            CustomData donnees = pile.get(DataComponents.CUSTOM_DATA);
            if (donnees == null || donnees.isEmpty()) return;
            var cle = donnees.copyTag().getCompoundOrEmpty("PublicBukkitValues").getStringOr("meltatro:vehicule", "");
            if (cle.isEmpty()) return;
            // Vidé hors de computeIfAbsent : le modifier depuis la fonction de calcul est interdit.
            if (lues.size() > 4096) lues.clear();
            var piece = lues.computeIfAbsent(cle, Vehicules::lire);
            if (piece == null) return;
            // Distance mesurée sur le véhicule porteur, avec hystérésis autour du seuil.
            Entity maitre = entite.getVehicle() != null ? entite.getVehicle() : entite;
            // A vehicle already near switches off only past distance+2; a far one switches on only
            // under distance-2. With 32, that is 34 and 30 blocks.
            double seuil = proches.getOrDefault(maitre, false) ? distanceDetail + 2 : distanceDetail - 2;
            boolean proche = etat.distanceToCameraSq < seuil * seuil;
            // The state is per carrier, so every part of one vehicle switches together.
            proches.put(maitre, proche);
            if (!proche) return;
            CustomModelData modeleCustom = pile.get(DataComponents.CUSTOM_MODEL_DATA);
            Integer recoloree = modeleCustom != null ? modeleCustom.getColor(0) : null;
            // Couleur du modèle si présente, sinon celle du composant.
            aDessiner.put(etat, recoloree != null && recoloree != piece.couleur()
                    ? new Piece(piece.type(), piece.partie(), recoloree) : piece);
        } catch (RuntimeException e) {
            signaler(e);
        }
    }

    /** Dessine une pièce MeltaTro. Faux = rien soumis. */
    public static boolean dessiner(ItemDisplayEntityRenderState etat, PoseStack matrices, SubmitNodeCollector collecteur, int lumiere) {
        // Removed on read: a part extracted once is drawn at most once, and a state not extracted
        // this frame draws nothing.
        var piece = aDessiner.remove(etat);
        if (piece == null || !actif) return false;
        try {
            // Nouvelle session de modèles au changement de monde.
            ClientLevel monde = Minecraft.getInstance().level;
            // The reference comparison also catches a change to or from null when leaving a world.
            if (monde != Vehicules.monde) {
                Vehicules.monde = monde;
                Modeles.nouvelleSession();
            }

            var modele = Modeles.modele(piece.type());
            var partie = modele == null ? null : modele.parties().get(piece.partie());
            if (partie == null) return false;

            Matrix4f pose = matrices.last().pose();
            // Length of the first matrix row, the scale carried by the display; a non-finite or
            // near-zero value gives up rather than dividing by it.
            float échelle = (float) Math.sqrt(
                    pose.m00() * pose.m00() + pose.m01() * pose.m01() + pose.m02() * pose.m02());
            if (!(échelle > 1e-6f)) return false;

            // Demi-tour autour de Y, puis échelle ramenée à l'unité.
            matrices.rotate(Axis.YP, (float) Math.PI);
            matrices.scale(1 / échelle, 1 / échelle, 1 / échelle);

            int teinte = 0xFF000000 | piece.couleur();
            var maillage = partie.maillage();
            // Les quads à partir de opaques() sont les vitres, soumises séparément si activées.
            int coupure = vitres ? maillage.opaques() : maillage.quads();
            collecteur.submitCustomGeometry(matrices, partie.rendu(),
                    (p, b) -> maillage.dessiner(p, b, teinte, lumiere, OverlayTexture.NO_OVERLAY, 0, coupure));
            if (coupure < maillage.quads()) {
                collecteur.submitCustomGeometry(matrices, partie.vitres(),
                        (p, b) -> maillage.dessiner(p, b, teinte, lumiere, OverlayTexture.NO_OVERLAY, coupure, maillage.quads()));
            }
            // Faisceaux des phares, en pleine lumière seulement.
            if (piece.partie().equals("phares") && lumiere == Faisceau.PLEINE) {
                Faisceau.dessiner(matrices, collecteur, maillage);
            }
            return true;
        } catch (RuntimeException e) {
            signaler(e);
            return false;
        }
    }

    private static Piece lire(String json) {
        try {
            var o = JsonParser.parseString(json).getAsJsonObject();
            // A missing field or wrong JSON type throws, and is caught below as null.
            if (o.get("version").getAsInt() != 1) return null;
            var type = o.get("type").getAsString();
            var partie = o.get("partie").getAsString();
            // Names are limited to 1-64 lowercase letters, digits, underscore or dash before being
            // used as model keys.
            if (!type.matches("[a-z0-9_-]{1,64}") || !partie.matches("[a-z0-9_-]{1,64}")) return null;
            var hex = o.has("couleur") ? o.get("couleur").getAsString() : "#ffffff";
            // A malformed color falls back to white instead of rejecting the part.
            return new Piece(type, partie, hex.matches("#[0-9a-fA-F]{6}") ? Integer.parseInt(hex.substring(1), 16) : 0xffffff);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void signaler(RuntimeException e) {
        // Only the first error is printed for the whole session; later ones are silent.
        if (signale) return;
        signale = true;
        System.err.println("[MeltaTro] véhicules : " + e);
        e.printStackTrace();
    }
}
