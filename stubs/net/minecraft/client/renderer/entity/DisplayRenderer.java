// Stand-in de la classe du jeu DisplayRenderer : le rendu des item displays (caméra à l'origine).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.ItemDisplayEntityRenderState;
import net.minecraft.world.entity.Display;

public class DisplayRenderer {
    public static class ItemDisplayRenderer {
        public void extractRenderState(Display.ItemDisplay entite, ItemDisplayEntityRenderState etat, float partiel) {
            etat.distanceToCameraSq = entite.distanceToSqr(0, 0, 0);
            etat.item = entite.itemRenderState().itemStack();
        }

        /** Le dessin vanilla de l'objet. */
        public void submitInner(ItemDisplayEntityRenderState etat, PoseStack poses, SubmitNodeCollector collecteur,
                                int lumiere, float partiel) {
            collecteur.submitItem(poses, etat.item, lumiere);
        }
    }
}
