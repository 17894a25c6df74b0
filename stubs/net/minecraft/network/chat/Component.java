// Stand-in du type du jeu Component : un texte avec son style et ses enfants.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * In the game Component is an interface; this final class keeps only literal text, a color and
 * children.
 */
public final class Component {
    private final String texte;
    private final Style style;
    private final List<Component> enfants;

    private Component(String texte, Style style, List<Component> enfants) {
        this.texte = texte;
        this.style = style;
        this.enfants = enfants;
    }

    public static Component literal(String texte) {
        return new Component(texte, Style.EMPTY, List.of());
    }

    /** La forme JSON du serveur : un texte, ou {text, color "#RRGGBB", extra}. */
    public static Component lire(String json) {
        return lire(JsonParser.parseString(json));
    }

    private static Component lire(JsonElement element) {
        if (!element.isJsonObject()) {
            return literal(element.getAsString());
        }
        var objet = element.getAsJsonObject();
        // Only a "#RRGGBB" color is read here, while the game's text codec also accepts named
        // colors such as "red".
        var style = objet.has("color")
                ? Style.EMPTY.withColor(TextColor.fromRgb(Integer.parseInt(objet.get("color").getAsString().substring(1), 16)))
                : Style.EMPTY;
        var enfants = new ArrayList<Component>();
        if (objet.has("extra")) {
            objet.getAsJsonArray("extra").forEach(enfant -> enfants.add(lire(enfant)));
        }
        return new Component(objet.has("text") ? objet.get("text").getAsString() : "", style, enfants);
    }

    public String getString() {
        var tout = new StringBuilder();
        visit((style, texte) -> {
            tout.append(texte);
            return Optional.empty();
        }, Style.EMPTY);
        return tout.toString();
    }

    /** Ce texte puis ses enfants, dans l'ordre et avec le style fusionné, jusqu'au premier résultat. */
    public <T> Optional<T> visit(StyledContentConsumer<T> consommateur, Style parent) {
        var fusionne = style.applyTo(parent);
        var resultat = consommateur.accept(fusionne, texte);
        for (int i = 0; i < enfants.size() && resultat.isEmpty(); i++) {
            resultat = enfants.get(i).visit(consommateur, fusionne);
        }
        return resultat;
    }

    @FunctionalInterface
    public interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String texte);
    }
}
