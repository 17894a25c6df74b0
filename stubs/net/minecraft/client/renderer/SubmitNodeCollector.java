// Stand-in de la classe du jeu SubmitNodeCollector : note les sommets soumis, par type de rendu.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

public class SubmitNodeCollector {
    public final Map<RenderType, List<Sommet>> geometrie = new LinkedHashMap<>();
    /** Objets dessinés à la manière vanilla. */
    public final List<String> objets = new ArrayList<>();

    public void submitCustomGeometry(PoseStack poses, RenderType type, CustomGeometryRenderer dessin) {
        // The geometry callback runs at once and writes into a vertex list for each render type;
        // the game queues it for a later render pass.
        dessin.render(poses.last(), new Enregistreur(geometrie.computeIfAbsent(type, t -> new ArrayList<>())));
    }

    public void submitItem(PoseStack poses, ItemStack objet, int lumiere) {
        // Only the item's text is kept, and the pose and light are ignored.
        objets.add(objet.toString());
    }

    public record Sommet(float x, float y, float z, int couleur) {
    }

    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer donnees);
    }

    private record Enregistreur(List<Sommet> sommets) implements VertexConsumer {
        @Override
        public void addVertex(float x, float y, float z, int couleur, float u, float v, int saillie, int lumiere,
                              float nx, float ny, float nz) {
            sommets.add(new Sommet(x, y, z, couleur));
        }

        @Override
        public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
            var position = pose.pose().transformPosition(new Vector3f(x, y, z));
            sommets.add(new Sommet(position.x, position.y, position.z, -1));
            return this;
        }

        @Override
        public VertexConsumer setColor(float r, float g, float b, float a) {
            var dernier = sommets.removeLast();
            sommets.add(new Sommet(dernier.x(), dernier.y(), dernier.z(),
                    Math.round(a * 255) << 24 | Math.round(r * 255) << 16 | Math.round(g * 255) << 8 | Math.round(b * 255)));
            return this;
        }
    }
}
