/*
 * Tests two things: Maillage.lire, which reads OBJ text into triangles paired into quads, and
 * TextureLisse.niveaux, which builds the reduced levels of a texture. The helper coins draws a
 * mesh into the stub collector under the lightning render type. It lists each drawn corner as
 * integer x,y, so the expected lists read four corners per quad.
 */
package fr.meltatro.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;

import org.junit.jupiter.api.Test;

/** Les règles de Maillage.lire et des niveaux de TextureLisse. */
class MaillageTest {

    private static Maillage lire(String obj, NativeImage texture) {
        return Maillage.lire(obj.getBytes(StandardCharsets.UTF_8), new float[3], null, texture);
    }

    /** Les positions (x, y) des coins dessinés, quad après quad. */
    private static List<String> coins(Maillage maillage) {
        var collecteur = new SubmitNodeCollector();
        collecteur.submitCustomGeometry(new PoseStack(), RenderTypes.lightning(),
                (pose, donnees) -> maillage.dessiner(pose, donnees, -1, 0, 0, 0, maillage.quads()));
        return collecteur.geometrie.get(RenderTypes.lightning()).stream()
                .map(s -> (int) s.x() + "," + (int) s.y()).toList();
    }

    @Test
    void eventailEtQuads() {
        String sommets = "v 0 0 0\nv 1 0 0\nv 2 1 0\nv 1 2 0\nv 0 1 0\n";
        // Pentagone : trois triangles en éventail ; les deux premiers forment un quad, le dernier reste seul
        var pentagone = lire(sommets + "f 1 2 3 4 5\n", null);
        // A five-vertex face gives 5 − 2 = 3 triangles fanned from vertex 1: (1,2,3), (1,3,4) and
        // (1,4,5).
        assertEquals(3, pentagone.triangles);
        // The first two triangles share an edge and make the quad 1,2,3,4. The lone third triangle
        // is drawn as 1,4,5 with vertex 5 at 0,1 repeated as the fourth corner.
        assertEquals(List.of("0,0", "1,0", "2,1", "1,2", "0,0", "1,2", "0,1", "0,1"), coins(pentagone));
        // Les indices négatifs comptent depuis la fin
        assertEquals(coins(pentagone), coins(lire(sommets + "f -5 -4 -3 -2 -1\n", null)));
    }

    @Test
    void opaquesAvantVitres() {
        var texture = new NativeImage(2, 1, false);
        texture.setPixel(0, 0, 0xFFFFFFFF);
        texture.setPixel(1, 0, 0x80FFFFFF);
        // On the 2×1 texture, face one samples u 0.75, the half-transparent pixel, and face two
        // samples u 0.25, the opaque one.
        var maillage = lire("v 0 0 0\nv 1 0 0\nv 1 1 0\nv 5 5 0\nvt 0.75 0.5\nvt 0.25 0.5\n"
                + "f 1/1 2/1 3/1\nf 2/2 3/2 4/2\n", texture);
        assertEquals(1, maillage.opaques());
        // So opaques() is 1, and face two is drawn first although it comes second in the file.
        assertEquals(List.of("1,0", "1,1", "5,5", "5,5", "0,0", "1,0", "1,1", "1,1"), coins(maillage));
    }

    @Test
    void refus() {
        String sommets = "v 0 0 0\nv 1 0 0\nv 1 1 0\n";
        // Index 4 is past the three vertices, and index 0 is invalid because OBJ counts from 1;
        // both throw.
        assertThrows(IllegalArgumentException.class, () -> lire(sommets + "f 1 2 4\n", null));
        assertThrows(IllegalArgumentException.class, () -> lire(sommets + "f 0 1 2\n", null));
        // Exactly MAX_TRIANGLES faces are accepted, and one more is refused.
        assertEquals(Maillage.MAX_TRIANGLES, lire(sommets + "f 1 2 3\n".repeat(Maillage.MAX_TRIANGLES), null).triangles);
        assertThrows(IllegalArgumentException.class,
                () -> lire(sommets + "f 1 2 3\n".repeat(Maillage.MAX_TRIANGLES + 1), null));
    }

    @Test
    void niveaux() {
        var base = new NativeImage(64, 64, false);
        base.setPixel(0, 0, 0xFF0A0A0A);
        base.setPixel(1, 0, 0xFF0A0A0A);
        base.setPixel(0, 1, 0xFE0B0B0B);
        base.setPixel(1, 1, 0xFE0B0B0B);
        // The top-left 2×2 block averages alpha (255+254)/2 = 254.5 and each colour (10+11)/2 =
        // 10.5. Both round up, giving 0xFF0B0B0B in level 1.
        var niveaux = TextureLisse.niveaux(base);
        // From 64 the chain stops at 16, so there are three levels. An image of 66×34 halves once
        // to 33×17, then stops on the odd side, giving two levels.
        assertEquals(List.of(64, 32, 16), Arrays.stream(niveaux).map(NativeImage::getWidth).toList());
        // Moyenne arrondie canal par canal, alpha compris
        assertEquals(0xFF0B0B0B, niveaux[1].getPixel(0, 0));
        // Un côté impair arrête la réduction
        assertEquals(2, TextureLisse.niveaux(new NativeImage(66, 34, false)).length);
    }
}
