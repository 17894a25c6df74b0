// Stand-in de la classe du jeu Style : réduit à la couleur.
package net.minecraft.network.chat;

public record Style(TextColor couleur) {
    public static final Style EMPTY = new Style(null);

    public TextColor getColor() {
        return couleur;
    }

    public Style withColor(TextColor couleur) {
        return new Style(couleur);
    }

    /** Ce style posé sur celui du parent : sa couleur, s'il en a une, l'emporte. */
    public Style applyTo(Style parent) {
        return couleur != null ? this : parent;
    }
}
