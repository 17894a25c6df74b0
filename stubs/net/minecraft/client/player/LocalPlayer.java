// Stand-in de la classe du jeu LocalPlayer : la vie et la faim du joueur.
package net.minecraft.client.player;

import net.minecraft.world.food.FoodData;

public class LocalPlayer {
    private final FoodData faim = new FoodData();
    private float vie = 20;

    public float getHealth() {
        return vie;
    }

    public void setHealth(float vie) {
        this.vie = vie;
    }

    public float getMaxHealth() {
        // Always 20 here; the game reads the max-health attribute.
        return 20;
    }

    public FoodData getFoodData() {
        return faim;
    }
}
