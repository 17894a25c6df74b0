// Stand-in de la classe du jeu TextureManager : les textures enregistrées, par identifiant.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class TextureManager {
    private final Map<Identifier, AbstractTexture> textures = new HashMap<>();

    public void register(Identifier id, AbstractTexture texture) {
        textures.put(id, texture);
    }

    public void release(Identifier id) {
        // Removes the texture without closing it, unlike the game, which also closes it.
        textures.remove(id);
    }
}
