// Stand-in de la classe du jeu GpuTexture : son libellé, ses niveaux et ceux qui ont été écrits.
package com.mojang.renderpearl.api.textures;

public class GpuTexture {
    public final String libelle;
    public final int niveaux;
    public int niveauxEcrits;

    public GpuTexture(String libelle, int niveaux) {
        this.libelle = libelle;
        this.niveaux = niveaux;
    }
}
