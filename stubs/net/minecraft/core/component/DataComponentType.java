// Stand-in de la classe du jeu DataComponentType : un nom de composant typé.
package net.minecraft.core.component;

public record DataComponentType<T>(String nom) {
}
