// Stand-in de la classe du jeu PoseStack : une seule pose, matrices JOML réelles.
package com.mojang.blaze3d.vertex;

import com.mojang.math.Axis;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class PoseStack {
    private final Pose pose = new Pose(new Matrix4f(), new Matrix3f());

    public Pose last() {
        return pose;
    }

    public void rotate(Axis axe, float angle) {
        var rotation = axe.rotation(angle);
        pose.pose().rotate(rotation);
        pose.normal().rotate(rotation);
    }

    /**
     * Equal scales also rescale normals here; the game only flips their signs.
     */
    public void scale(float x, float y, float z) {
        pose.pose().scale(x, y, z);
        // Les normales suivent l'inverse transposée de l'échelle
        pose.normal().scale(1 / x, 1 / y, 1 / z);
    }

    public record Pose(Matrix4f pose, Matrix3f normal) {
    }
}
