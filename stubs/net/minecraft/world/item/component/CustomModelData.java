// Stand-in de la classe du jeu CustomModelData : les couleurs du modèle.
package net.minecraft.world.item.component;

import java.util.List;

public record CustomModelData(List<Integer> colors) {
    public Integer getColor(int indice) {
        return indice < colors.size() ? colors.get(indice) : null;
    }
}
