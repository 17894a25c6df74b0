/*
 * Turns OBJ text into a drawable mesh whose triangles are merged, where possible, into quads.
 * `lire` first fans each face into triangles and stores every corner as eight floats, with the
 * position shifted by the pivot. It then samples the optional paint and texture images at each
 * triangle's UV centroid to flag it as painted or glass. Next it pairs each triangle with an
 * edge-adjacent triangle that carries the same flags, and orders the quads with all opaque ones
 * before all glass ones. `dessiner` transforms a chosen range of quads by a pose and feeds their
 * vertices to a `VertexConsumer`.
 */
package fr.meltatro.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Maillage OBJ d'une pièce, regroupé en quads : les opaques d'abord, puis les vitres.
 */
final class Maillage {

    /**
     * Upper bound checked in `lire` before each triangle is added; a file that goes past it is
     * rejected with an `IllegalArgumentException`.
     */
    static final int MAX_TRIANGLES = 200_000;
    /**
     * Floats per corner in `coins`: x, y, z at offsets 0–2, u, v at 3–4, and the normal at 5–7.
     */
    private static final int PAR_COIN = 8;

    /**
     * Three corners per triangle, in the order the faces were read; the entries of `quads` index
     * corners here, not floats.
     */
    private final float[] coins;
    /**
     * Four corner indices per quad; quads [0, opaques) are opaque and [opaques, quads()) are
     * glass.
     */
    private final int[] quads;
    /**
     * One flag per quad, in the same order as `quads`; a set flag makes the quad take the caller's
     * tint colour.
     */
    private final boolean[] peint;
    private final int opaques;
    final int triangles;
    /**
     * Largest corner z after the pivot shift, or -Float.MAX_VALUE when there are no corners.
     */
    final float avant;
    final float sol;

    private Maillage(float[] coins, int[] quads, boolean[] peint, int opaques, int triangles, float sol) {
        this.coins = coins;
        this.quads = quads;
        this.peint = peint;
        this.opaques = opaques;
        this.triangles = triangles;
        float z = -Float.MAX_VALUE;
        // Starting at 2 and stepping by PAR_COIN visits only the z float of each corner.
        for (int i = 2; i < coins.length; i += PAR_COIN) {
            z = Math.max(z, coins[i]);
        }
        this.avant = z;
        this.sol = sol;
    }

    static Maillage lire(byte[] octets, float[] pivot, NativeImage peinture, NativeImage texture) {
        var sommets = new Liste();
        var uvs = new Liste();
        var normales = new Liste();
        var coins = new Liste();
        // One key per corner, built from its (vertex, uv, normal) index triple, so that corners
        // shared between triangles compare equal when edges are matched; the array doubles when it
        // is full.
        var clefs = new long[64 * 64];
        int nombreCoins = 0;
        // Room for 64 corners of three indices each; longer faces are cut to their first 64
        // points.
        var faceIndices = new int[64 * 3];

        for (var ligne : new String(octets, StandardCharsets.UTF_8).split("\n")) {
            if (ligne.startsWith("v ")) {
                sommets.lire(ligne, 3);
            } else if (ligne.startsWith("vt ")) {
                uvs.lire(ligne, 2);
            } else if (ligne.startsWith("vn ")) {
                normales.lire(ligne, 3);
            } else if (ligne.startsWith("f ")) {
                var jetons = ligne.trim().split("\\s+");
                // A face with fewer than three points yields no triangle in the fan loop below.
                int points = Math.min(jetons.length - 1, 64);
                for (int i = 0; i < points; i++) {
                    // The -1 limit keeps empty fields, so "3//7" splits into ["3", "", "7"], which
                    // gives no UV and normal 7.
                    var ref = jetons[i + 1].split("/", -1);
                    // Indices resolve against the counts read so far, so a face can only use
                    // vertices, UVs and normals declared above it.
                    faceIndices[i * 3] = indice(ref[0], sommets.taille / 3);
                    faceIndices[i * 3 + 1] = ref.length > 1 && !ref[1].isEmpty() ? indice(ref[1], uvs.taille / 2) : -1;
                    faceIndices[i * 3 + 2] = ref.length > 2 && !ref[2].isEmpty() ? indice(ref[2], normales.taille / 3) : -1;
                }
                // Fan triangulation from point 0: a pentagon 0..4 becomes (0,1,2), (0,2,3),
                // (0,3,4).
                for (int i = 1; i + 1 < points; i++) {
                    // `nombreCoins` / 3 is the number of triangles already stored, so the check
                    // fires before triangle MAX_TRIANGLES+1 is written.
                    if (nombreCoins / 3 >= MAX_TRIANGLES) {
                        throw new IllegalArgumentException("plus de " + MAX_TRIANGLES + " triangles");
                    }
                    for (int coin : new int[]{0, i, i + 1}) {
                        coin(coins, faceIndices, coin, sommets, uvs, normales, pivot);
                        if (nombreCoins == clefs.length) {
                            clefs = Arrays.copyOf(clefs, clefs.length * 2);
                        }
                        // Vertex index goes in the high bits, UV+1 at bit 21 and normal+1 at bit
                        // 0; the +1 turns an absent index (-1) into 0. For example, vertex 5, UV 2
                        // and no normal give (5<<42) ^ (3<<21) ^ 0.
                        clefs[nombreCoins++] = ((long) faceIndices[coin * 3] << 42)
                                ^ ((long) (faceIndices[coin * 3 + 1] + 1) << 21)
                                ^ (faceIndices[coin * 3 + 2] + 1L);
                    }
                }
            }
        }

        int triangles = nombreCoins / 3;
        var peintParTriangle = new boolean[triangles];
        var vitreParTriangle = new boolean[triangles];
        for (int t = 0; t < triangles; t++) {
            // Sums the three corners' UVs; dividing by 3 below gives the centroid that is sampled.
            float u = 0;
            float v = 0;
            for (int i = 0; i < 3; i++) {
                u += coins.valeurs[(t * 3 + i) * PAR_COIN + 3];
                v += coins.valeurs[(t * 3 + i) * PAR_COIN + 4];
            }
            if (peinture != null) {
                // Painted when the byte at bits 16–23 of the sampled pixel is above 127; with no
                // paint image every triangle stays unpainted.
                peintParTriangle[t] = ((pixel(peinture, u / 3, v / 3) >> 16) & 0xff) > 127;
            }
            if (texture != null) {
                // Glass when alpha is below 250, so nearly opaque texels still count as opaque;
                // with no texture nothing is glass.
                vitreParTriangle[t] = (pixel(texture, u / 3, v / 3) >>> 24) < 250;
            }
        }

        // Maps each directed edge (from key, to key) to the first triangle that has it;
        // putIfAbsent keeps the lowest index when several triangles share a directed edge.
        var aretes = new HashMap<Arete, Integer>();
        for (int t = 0; t < triangles; t++) {
            for (int i = 0; i < 3; i++) {
                aretes.putIfAbsent(new Arete(clefs[t * 3 + i], clefs[t * 3 + (i + 1) % 3]), t);
            }
        }
        // Greedy pairing in triangle order; once a triangle is marked as seen it is never
        // revisited or paired again.
        var vus = new boolean[triangles];
        var quadsRepris = new int[triangles * 4];
        var peintParQuad = new boolean[triangles];
        var vitreParQuad = new boolean[triangles];
        int nombreQuads = 0;
        for (int t = 0; t < triangles; t++) {
            if (vus[t]) {
                continue;
            }
            // Marking t before the search also stops it from pairing with itself through a
            // degenerate edge.
            vus[t] = true;
            int ia = -1;
            int ib = -1;
            int ic = -1;
            int id = -1;
            for (int i = 0; i < 3 && id < 0; i++) {
                // A neighbour wound the same way runs the shared edge in the opposite direction,
                // so the reversed edge is looked up.
                var voisin = aretes.get(new Arete(clefs[t * 3 + (i + 1) % 3], clefs[t * 3 + i]));
                // Only an unused neighbour with the same paint and glass flags may join, so each
                // quad has a single flag pair.
                if (voisin == null || vus[voisin] || peintParTriangle[voisin] != peintParTriangle[t]
                        || vitreParTriangle[voisin] != vitreParTriangle[t]) {
                    continue;
                }
                // Finds the neighbour corner j where the shared edge starts; (j + 2) % 3 is then
                // its corner that is not on the edge.
                for (int j = 0; j < 3; j++) {
                    if (clefs[voisin * 3 + j] == clefs[t * 3 + (i + 1) % 3]
                            && clefs[voisin * 3 + (j + 1) % 3] == clefs[t * 3 + i]) {
                        ia = t * 3 + i;
                        ib = t * 3 + (i + 1) % 3;
                        ic = t * 3 + (i + 2) % 3;
                        id = voisin * 3 + (j + 2) % 3;
                        vus[voisin] = true;
                    }
                }
            }
            // With t = a→b→c and a neighbour b→a→d, the outline b, c, a, d keeps the shared
            // winding. A lone triangle repeats its last corner, which gives a degenerate quad.
            var quad = id >= 0 ? new int[]{ib, ic, ia, id} : new int[]{t * 3, t * 3 + 1, t * 3 + 2, t * 3 + 2};
            System.arraycopy(quad, 0, quadsRepris, nombreQuads * 4, 4);
            vitreParQuad[nombreQuads] = vitreParTriangle[t];
            peintParQuad[nombreQuads++] = peintParTriangle[t];
        }

        // Stable partition: opaque quads keep their relative order in the first block, glass quads
        // follow, and `opaques` counts the first block.
        var quadsOrdonnes = new int[nombreQuads * 4];
        var peintsOrdonnes = new boolean[nombreQuads];
        int quadAjoute = 0;
        int opaques = 0;
        for (int vitre = 0; vitre < 2; vitre++) {
            for (int i = 0; i < nombreQuads; i++) {
                if (vitreParQuad[i] == (vitre == 1)) {
                    System.arraycopy(quadsRepris, i * 4, quadsOrdonnes, quadAjoute * 4, 4);
                    peintsOrdonnes[quadAjoute++] = peintParQuad[i];
                    if (vitre == 0) {
                        opaques++;
                    }
                }
            }
        }
        // Copies only the filled part of the corner buffer; `sol` is the floor height in
        // pivot-relative space.
        return new Maillage(
                Arrays.copyOf(coins.valeurs, coins.taille),
                quadsOrdonnes,
                peintsOrdonnes,
                opaques,
                triangles,
                -pivot[1]);
    }

    /**
     * Wraps UVs outside [0,1): on a 64-wide image, u = 1.25 gives 80 and then 16, and u = -0.25
     * gives -16 and then 48.
     */
    private static int pixel(NativeImage image, float u, float v) {
        int largeur = image.getWidth();
        int hauteur = image.getHeight();
        int x = Math.floorMod((int) (u * largeur), largeur);
        int y = Math.floorMod((int) (v * hauteur), hauteur);
        return image.getPixel(x, y);
    }

    /**
     * Directed edge between two corner keys; record equality makes it usable as a map key, and (a,
     * b) differs from (b, a).
     */
    private record Arete(long de, long vers) {
    }

    /**
     * OBJ indices are 1-based, and negative ones count back from the last entry read: with 10
     * entries, "1" gives 0, "-1" gives 9, and "0" or "11" are rejected.
     */
    private static int indice(String texte, int taille) {
        int valeur = Integer.parseInt(texte);
        int indice = valeur < 0 ? taille + valeur : valeur - 1;
        if (indice < 0 || indice >= taille) {
            throw new IllegalArgumentException("indice hors du maillage : " + texte);
        }
        return indice;
    }

    /**
     * Appends one corner's eight floats to `sortie`. A missing UV becomes (0, 0), left unflipped,
     * and a missing normal becomes (0, 1, 0).
     */
    private static void coin(Liste sortie, int[] indices, int index, Liste sommets, Liste uvs, Liste normales, float[] pivot) {
        int sommet = indices[index * 3];
        int uv = indices[index * 3 + 1];
        int normale = indices[index * 3 + 2];
        sortie.ajouter(
                sommets.valeurs[sommet * 3] - pivot[0],
                sommets.valeurs[sommet * 3 + 1] - pivot[1],
                sommets.valeurs[sommet * 3 + 2] - pivot[2]);
        // OBJ place v=0 en bas ; Minecraft le prend en haut.
        sortie.ajouter(uv < 0 ? 0 : uvs.valeurs[uv * 2], uv < 0 ? 0 : 1 - uvs.valeurs[uv * 2 + 1]);
        if (normale < 0) {
            sortie.ajouter(0, 1, 0);
        } else {
            sortie.ajouter(normales.valeurs[normale * 3], normales.valeurs[normale * 3 + 1], normales.valeurs[normale * 3 + 2]);
        }
    }

    /**
     * Emits quads [debut, fin) as four vertices each; because of the ordering in `lire`, [0,
     * opaques()) draws only opaque quads and [opaques(), quads()) only glass.
     */
    void dessiner(PoseStack.Pose pose, VertexConsumer consommateur, int couleur, int lumiere, int saillie, int debut, int fin) {
        // Matrix entries are copied into locals once per call instead of once per vertex; JOML's
        // mCR names column C and row R.
        Matrix4f position = pose.pose();
        Matrix3f transformationNormale = pose.normal();
        float px0 = position.m00();
        float px1 = position.m01();
        float px2 = position.m02();
        float py0 = position.m10();
        float py1 = position.m11();
        float py2 = position.m12();
        float pz0 = position.m20();
        float pz1 = position.m21();
        float pz2 = position.m22();
        float tx = position.m30();
        float ty = position.m31();
        float tz = position.m32();

        // Divides the normal matrix by the length of its first column, so a uniform scale leaves
        // normals at unit length; a column length of 2 gives a factor of 0.5. The 1e-12 term keeps
        // a zero matrix from dividing by zero.
        float facteur = (float) (1 / Math.sqrt(
                transformationNormale.m00() * transformationNormale.m00()
                        + transformationNormale.m01() * transformationNormale.m01()
                        + transformationNormale.m02() * transformationNormale.m02()
                        + 1.0e-12));
        float nx0 = transformationNormale.m00() * facteur;
        float nx1 = transformationNormale.m01() * facteur;
        float nx2 = transformationNormale.m02() * facteur;
        float ny0 = transformationNormale.m10() * facteur;
        float ny1 = transformationNormale.m11() * facteur;
        float ny2 = transformationNormale.m12() * facteur;
        float nz0 = transformationNormale.m20() * facteur;
        float nz1 = transformationNormale.m21() * facteur;
        float nz2 = transformationNormale.m22() * facteur;

        for (int quad = debut; quad < fin; quad++) {
            // Unpainted quads use -1, which sets every colour channel to 255.
            int couleurQuad = peint[quad] ? couleur : -1;
            for (int i = 0; i < 4; i++) {
                int debutCoin = quads[quad * 4 + i] * PAR_COIN;
                float x = coins[debutCoin];
                float y = coins[debutCoin + 1];
                float z = coins[debutCoin + 2];
                float u = coins[debutCoin + 3];
                float v = coins[debutCoin + 4];
                float nx = coins[debutCoin + 5];
                float ny = coins[debutCoin + 6];
                float nz = coins[debutCoin + 7];
                // Uses VertexConsumer's all-in-one overload; the position and normal are this
                // corner's values multiplied by the matrices unpacked above.
                consommateur.addVertex(
                        px0 * x + py0 * y + pz0 * z + tx,
                        px1 * x + py1 * y + pz1 * z + ty,
                        px2 * x + py2 * y + pz2 * z + tz,
                        couleurQuad,
                        u,
                        v,
                        saillie,
                        lumiere,
                        nx0 * nx + ny0 * ny + nz0 * nz,
                        nx1 * nx + ny1 * ny + nz1 * nz,
                        nx2 * nx + ny2 * ny + nz2 * nz);
            }
        }
    }

    /**
     * One paint flag is stored per quad, so the flag array's length is the quad count.
     */
    int quads() {
        return peint.length;
    }

    int opaques() {
        return opaques;
    }

    /** Tableau de flottants qui grossit au besoin. */
    private static final class Liste {
        /**
         * Grows only as needed; the first growth doubles the initial 16384 floats unless a single
         * append needs more.
         */
        float[] valeurs = new float[16384];
        int taille;

        void ajouter(float... nouvelles) {
            if (taille + nouvelles.length > valeurs.length) {
                // Grows to at least double the old size, or to the exact size needed if that is
                // larger.
                valeurs = Arrays.copyOf(valeurs, Math.max(valeurs.length * 2, taille + nouvelles.length));
            }
            System.arraycopy(nouvelles, 0, valeurs, taille, nouvelles.length);
            taille += nouvelles.length;
        }

        /**
         * Reads the first `composantes` numbers after the tag and ignores any extra fields; fewer
         * than that number is an error.
         */
        void lire(String ligne, int composantes) {
            var jetons = ligne.trim().split("\\s+");
            if (jetons.length < composantes + 1) {
                throw new IllegalArgumentException("ligne OBJ incomplète : " + ligne);
            }
            var nouvelles = new float[composantes];
            for (int i = 0; i < composantes; i++) {
                nouvelles[i] = Float.parseFloat(jetons[i + 1]);
            }
            ajouter(nouvelles);
        }
    }
}
