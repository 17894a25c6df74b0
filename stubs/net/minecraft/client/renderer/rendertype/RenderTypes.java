// Stand-in de la classe du jeu RenderTypes.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private static final RenderType ECLAIR = new RenderType("lightning", null);

    public static RenderType lightning() {
        return ECLAIR;
    }

    public static RenderType entitySolid(Identifier texture) {
        // A new object is built on each call; the game memoizes one per texture.
        return new RenderType("entity_solid", texture);
    }

    public static RenderType entityTranslucentCull(Identifier texture) {
        return new RenderType("entity_translucent_cull", texture);
    }
}
