// Stand-in de la classe du jeu Entity : une position, jamais de véhicule.
package net.minecraft.world.entity;

public class Entity {
    private double x;
    private double y;
    private double z;

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double distanceToSqr(double x, double y, double z) {
        return (this.x - x) * (this.x - x) + (this.y - y) * (this.y - y) + (this.z - z) * (this.z - z);
    }

    public Entity getVehicle() {
        // Always null in this stub; the game returns the ridden entity.
        return null;
    }
}
