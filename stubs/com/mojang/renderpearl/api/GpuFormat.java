// Stand-in de l'énumération du jeu GpuFormat.
package com.mojang.renderpearl.api;

public enum GpuFormat {
    RGBA8_UNORM
}
