// Stand-in de la classe du jeu CommandEncoder : compte les niveaux écrits dans chaque texture.
package com.mojang.renderpearl.api.commands;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.renderpearl.api.textures.GpuTexture;

public class CommandEncoder {
    public void writeToTexture(GpuTexture texture, NativeImage image, int niveau, int couche, int x, int y) {
        // Counts only; the game uploads the pixels.
        texture.niveauxEcrits++;
    }
}
