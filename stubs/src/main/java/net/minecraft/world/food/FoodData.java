// Stand-in for Minecraft's FoodData (host, not rebuilt): food level, saturation and exhaustion.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;
    private float exhaustionLevel;

    public int m_38702_() {
        return foodLevel;
    }

    public void m_38705_(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public float m_38722_() {
        return saturationLevel;
    }

    public void m_38717_(float saturation) {
        this.saturationLevel = saturation;
    }

    public void m_38707_(int food, float saturationModifier) {
        foodLevel = Math.min(food + foodLevel, 20);
        saturationLevel = Math.min(saturationLevel + food * saturationModifier * 2.0F, foodLevel);
    }

    public void m_38703_(float exhaustion) {
        exhaustionLevel = Math.min(exhaustionLevel + exhaustion, 40.0F);
    }

    public void m_150378_(float exhaustion) {
        exhaustionLevel = exhaustion;
    }

    public boolean m_38721_() {
        return foodLevel < 20;
    }

    /**
     * Only the drain is kept: there is no healing on a full bar and no starvation damage, unlike
     * Minecraft's tick, which takes the player.
     */
    public void m_38710_() {
        if (exhaustionLevel > 4.0F) {
            exhaustionLevel -= 4.0F;
            if (saturationLevel > 0.0F)
                saturationLevel = Math.max(saturationLevel - 1.0F, 0.0F);
            else
                foodLevel = Math.max(foodLevel - 1, 0);
        }
    }
}
