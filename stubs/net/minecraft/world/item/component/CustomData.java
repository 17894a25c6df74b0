// Stand-in de la classe du jeu CustomData : une étiquette libre portée par l'objet.
package net.minecraft.world.item.component;

import net.minecraft.nbt.CompoundTag;

public final class CustomData {
    private final CompoundTag etiquette;

    private CustomData(CompoundTag etiquette) {
        this.etiquette = etiquette;
    }

    public static CustomData of(CompoundTag etiquette) {
        return new CustomData(etiquette.copy());
    }

    public boolean isEmpty() {
        return etiquette.isEmpty();
    }

    public CompoundTag copyTag() {
        return etiquette.copy();
    }
}
