// Stand-in de la classe du jeu GpuDevice : crée des textures enregistrées en mémoire.
package com.mojang.renderpearl.api.device;

import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.util.function.Supplier;

/**
 * Only the label and level count are kept, and format and size are ignored; the game's device
 * allocates a real GPU texture.
 */
public class GpuDevice {
    public GpuTexture createTexture(Supplier<String> libelle, int usage, GpuFormat format,
                                    int largeur, int hauteur, int couches, int niveaux) {
        return new GpuTexture(libelle.get(), niveaux);
    }

    public GpuTextureView createTextureView(GpuTexture texture) {
        return new GpuTextureView(texture);
    }

    public CommandEncoder createCommandEncoder() {
        return new CommandEncoder();
    }
}
