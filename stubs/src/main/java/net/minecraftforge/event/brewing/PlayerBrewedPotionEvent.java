// Stand-in for Forge's PlayerBrewedPotionEvent (host, not rebuilt): posted when a player takes a brewed potion.
package net.minecraftforge.event.brewing;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerBrewedPotionEvent extends PlayerEvent {
    public PlayerBrewedPotionEvent(Player player, ItemStack stack) {
        super(player);
    }
}
