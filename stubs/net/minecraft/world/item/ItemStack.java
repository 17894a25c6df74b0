// Stand-in de la classe du jeu ItemStack : un objet et ses composants.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;

/**
 * A plain name with no Item and no count, unlike the game's ItemStack.
 */
public final class ItemStack {
    private final String objet;
    private final Map<DataComponentType<?>, Object> composants = new HashMap<>();

    public ItemStack(String objet) {
        this.objet = objet;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) composants.get(type);
    }

    public <T> void set(DataComponentType<T> type, T valeur) {
        composants.put(type, valeur);
    }

    @Override
    public String toString() {
        return objet;
    }
}
