// Stand-in de la classe du jeu GpuTextureView.
package com.mojang.renderpearl.api.textures;

public record GpuTextureView(GpuTexture texture) {
}
