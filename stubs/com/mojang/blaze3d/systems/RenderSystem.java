// Stand-in de la classe du jeu RenderSystem : le périphérique GPU et le cache d'échantillonneurs.
package com.mojang.blaze3d.systems;

import com.mojang.renderpearl.api.device.GpuDevice;

public final class RenderSystem {
    private static final GpuDevice PERIPHERIQUE = new GpuDevice();
    private static final SamplerCache ECHANTILLONNEURS = new SamplerCache();

    public static GpuDevice getDevice() {
        return PERIPHERIQUE;
    }

    public static SamplerCache getSamplerCache() {
        return ECHANTILLONNEURS;
    }
}
