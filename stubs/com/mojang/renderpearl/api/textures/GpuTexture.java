// Stand-in de la classe du jeu GpuTexture : ses dimensions et les niveaux écrits.
package com.mojang.renderpearl.api.textures;

public class GpuTexture {
    public final String libelle;
    public final int largeur;
    public final int hauteur;
    public final int niveaux;
    public int niveauxEcrits;

    public GpuTexture(String libelle, int largeur, int hauteur, int niveaux) {
        this.libelle = libelle;
        this.largeur = largeur;
        this.hauteur = hauteur;
        this.niveaux = niveaux;
    }
}
