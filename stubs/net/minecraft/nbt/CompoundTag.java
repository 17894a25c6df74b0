// Stand-in de la classe du jeu CompoundTag : textes et sous-étiquettes par clé.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores only strings and nested compounds, unlike the game's CompoundTag, which holds every tag
 * type.
 */
public class CompoundTag {
    private final Map<String, Object> valeurs = new HashMap<>();

    public void putString(String cle, String valeur) {
        valeurs.put(cle, valeur);
    }

    public void put(String cle, CompoundTag valeur) {
        valeurs.put(cle, valeur);
    }

    public boolean isEmpty() {
        return valeurs.isEmpty();
    }

    public CompoundTag copy() {
        var copie = new CompoundTag();
        valeurs.forEach((cle, valeur) ->
                copie.valeurs.put(cle, valeur instanceof CompoundTag sous ? sous.copy() : valeur));
        return copie;
    }

    public CompoundTag getCompoundOrEmpty(String cle) {
        return valeurs.get(cle) instanceof CompoundTag sous ? sous : new CompoundTag();
    }

    public String getStringOr(String cle, String sinon) {
        return valeurs.get(cle) instanceof String texte ? texte : sinon;
    }
}
