// Stand-in de la classe du jeu RenderType : un nom et sa texture.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public record RenderType(String nom, Identifier texture) {
    @Override
    public String toString() {
        return texture == null ? nom : nom + "(" + texture + ")";
    }
}
