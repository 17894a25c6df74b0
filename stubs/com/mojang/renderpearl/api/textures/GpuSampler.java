// Stand-in de la classe du jeu GpuSampler.
package com.mojang.renderpearl.api.textures;

public record GpuSampler(FilterMode filtre, boolean mips) {
}
