// Stand-in de la classe du jeu ItemDisplayEntityRenderState : ce que l'extraction retient.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.item.ItemStack;

public class ItemDisplayEntityRenderState {
    public double distanceToCameraSq;
    public ItemStack item;
}
