// Stand-in de la classe du jeu Display : les entités d'affichage, dont l'item display.
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;

public class Display extends Entity {
    public static class ItemDisplay extends Display {
        private final ItemRenderState etat;

        public ItemDisplay(ItemStack objet) {
            etat = new ItemRenderState(objet);
        }

        public ItemRenderState itemRenderState() {
            return etat;
        }

        public record ItemRenderState(ItemStack itemStack) {
        }
    }
}
