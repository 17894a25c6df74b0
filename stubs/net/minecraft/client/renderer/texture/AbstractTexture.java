// Stand-in de la classe du jeu AbstractTexture : la texture GPU, sa vue et son échantillonneur.
package net.minecraft.client.renderer.texture;

import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

public abstract class AbstractTexture {
    protected GpuTexture texture;
    protected GpuTextureView textureView;
    protected GpuSampler sampler;
}
