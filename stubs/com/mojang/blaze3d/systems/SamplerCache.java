// Stand-in du cache d'échantillonneurs du jeu.
package com.mojang.blaze3d.systems;

import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuSampler;

public final class SamplerCache {
    /**
     * Builds a new sampler on each call, where the game's cache returns a stored one.
     */
    public GpuSampler getRepeat(FilterMode filtre, boolean mips) {
        return new GpuSampler(filtre, mips);
    }
}
