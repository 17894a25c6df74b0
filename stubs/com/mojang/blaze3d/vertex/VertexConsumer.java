// Stand-in de l'interface du jeu VertexConsumer : les deux façons d'ajouter un sommet.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    void addVertex(float x, float y, float z, int couleur, float u, float v, int saillie, int lumiere,
                   float nx, float ny, float nz);

    VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z);

    VertexConsumer setColor(float r, float g, float b, float a);
}
