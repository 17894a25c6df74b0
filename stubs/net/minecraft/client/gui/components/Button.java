// Stand-in de la classe du jeu Button : un libellé, une place et une action.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Button {
    public boolean active = true;
    private Component message;
    private final OnPress action;

    private Button(Component message, OnPress action) {
        this.message = message;
        this.action = action;
    }

    public static Builder builder(Component message, OnPress action) {
        return new Builder(message, action);
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public void onPress() {
        action.onPress(this);
    }

    @FunctionalInterface
    public interface OnPress {
        void onPress(Button bouton);
    }

    public static final class Builder {
        private final Component message;
        private final OnPress action;

        private Builder(Component message, OnPress action) {
            this.message = message;
            this.action = action;
        }

        /** Place et taille : ce stand-in ne dessine pas les écrans. */
        public Builder bounds(int x, int y, int largeur, int hauteur) {
            return this;
        }

        public Button build() {
            return new Button(message, action);
        }
    }
}
