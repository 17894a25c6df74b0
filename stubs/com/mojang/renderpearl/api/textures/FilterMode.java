// Stand-in de l'énumération du jeu FilterMode.
package com.mojang.renderpearl.api.textures;

public enum FilterMode {
    NEAREST, LINEAR
}
