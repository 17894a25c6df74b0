// Stand-in de la classe du jeu FoodData : le niveau de faim, de 0 à 20.
package net.minecraft.world.food;

public class FoodData {
    private int niveau = 20;

    public int getFoodLevel() {
        return niveau;
    }

    public void setFoodLevel(int niveau) {
        this.niveau = niveau;
    }
}
