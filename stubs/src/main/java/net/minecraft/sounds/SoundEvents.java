// Stand-in for Minecraft's SoundEvents (host, not rebuilt): the vanilla sounds the mod names, registered once.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Registers only the vanilla sounds listed here into the Forge sound registry, far fewer than
 * Minecraft's full list. Registration happens as the class initialises, so nothing is registered
 * until this class is first loaded. Any other vanilla name has neither a field nor a registry
 * entry here.
 */
public class SoundEvents {
    public static final SoundEvent f_11668_ = register("block.amethyst_block.chime");
    public static final SoundEvent f_11671_ = register("block.amethyst_block.hit");
    public static final Holder.Reference<SoundEvent> f_11689_ = registerHolder("ambient.cave");
    public static final SoundEvent f_11705_ = register("block.anvil.land");
    public static final SoundEvent f_11708_ = register("entity.bat.takeoff");
    public static final SoundEvent f_11736_ = register("block.beacon.activate");
    public static final SoundEvent f_11737_ = register("block.beacon.ambient");
    public static final SoundEvent f_11738_ = register("block.beacon.deactivate");
    public static final SoundEvent f_11739_ = register("block.beacon.power_select");
    public static final SoundEvent f_11772_ = register("block.brewing_stand.brew");
    public static final SoundEvent f_11851_ = register("entity.enderman.teleport");
    public static final SoundEvent f_11852_ = register("entity.evoker.cast_spell");
    public static final SoundEvent f_11862_ = register("entity.evoker.prepare_summon");
    public static final SoundEvent f_11868_ = register("entity.evoker.prepare_wololo");
    public static final SoundEvent f_11874_ = register("item.firecharge.use");
    public static final SoundEvent f_11887_ = register("block.enchantment_table.use");
    public static final SoundEvent f_11893_ = register("entity.enderman.scream");
    public static final SoundEvent f_11899_ = register("block.end_portal.spawn");
    public static final SoundEvent f_11908_ = register("entity.blaze.shoot");
    public static final SoundEvent f_11911_ = register("entity.ender_dragon.growl");
    public static final SoundEvent f_11913_ = register("entity.generic.explode");
    public static final SoundEvent f_11936_ = register("block.fire.ambient");
    public static final SoundEvent f_11937_ = register("block.fire.extinguish");
    public static final SoundEvent f_11951_ = register("entity.ghast.scream");
    public static final SoundEvent f_11983_ = register("entity.illusioner.cast_spell");
    public static final SoundEvent f_12019_ = register("entity.illusioner.mirror_move");
    public static final SoundEvent f_12057_ = register("entity.phantom.swoop");
    public static final SoundEvent f_12090_ = register("entity.lightning_bolt.thunder");
    public static final SoundEvent f_12230_ = register("entity.ravager.roar");
    public static final SoundEvent f_12273_ = register("entity.player.burp");
    public static final SoundEvent f_12275_ = register("entity.player.levelup");
    public static final SoundEvent f_12288_ = register("block.portal.trigger");
    public static final SoundEvent f_12313_ = register("entity.player.attack.crit");
    public static final SoundEvent f_12314_ = register("entity.player.attack.knockback");
    public static final SoundEvent f_12316_ = register("entity.player.attack.strong");
    public static final SoundEvent f_12317_ = register("entity.player.attack.sweep");
    public static final SoundEvent f_12320_ = register("entity.polar_bear.warning");
    public static final SoundEvent f_12322_ = register("entity.player.hurt");
    public static final SoundEvent f_12323_ = register("entity.player.hurt_on_fire");
    public static final Holder.Reference<SoundEvent> f_12325_ = registerHolder("block.note_block.bell");
    public static final SoundEvent f_12346_ = register("block.respawn_anchor.charge");
    public static final SoundEvent f_12363_ = register("entity.shulker.shoot");
    public static final SoundEvent f_12404_ = register("entity.wither.ambient");
    public static final SoundEvent f_12436_ = register("block.sculk_sensor.clicking");
    public static final SoundEvent f_12496_ = register("ui.toast.challenge_complete");
    public static final SoundEvent f_12513_ = register("entity.vex.charge");
    public static final SoundEvent f_12554_ = register("entity.warden.roar");
    public static final SoundEvent f_12557_ = register("entity.wither.spawn");
    public static final SoundEvent f_12558_ = register("entity.wither.death");
    public static final SoundEvent f_12563_ = register("entity.wither.shoot");
    public static final SoundEvent f_12598_ = register("entity.zombie.ambient");
    public static final SoundEvent f_12617_ = register("entity.wolf.ambient");
    public static final SoundEvent f_12619_ = register("entity.wolf.howl");
    public static final SoundEvent f_12620_ = register("entity.wolf.growl");
    public static final SoundEvent f_12621_ = register("entity.wolf.hurt");
    public static final SoundEvent f_12622_ = register("entity.wolf.pant");
    public static final SoundEvent f_12625_ = register("entity.wolf.whine");
    public static final SoundEvent f_144242_ = register("block.amethyst_cluster.break");
    public static final SoundEvent f_144243_ = register("block.amethyst_block.resonate");
    public static final SoundEvent f_215670_ = register("entity.allay.item_taken");
    public static final SoundEvent f_215762_ = register("block.sculk.spread");
    public static final SoundEvent f_215771_ = register("block.sculk_shrieker.shriek");
    public static final SoundEvent f_215772_ = register("entity.warden.sonic_boom");
    public static final SoundEvent f_215775_ = register("entity.warden.heartbeat");
    public static final SoundEvent f_276532_ = register("block.sculk_catalyst.bloom");
    /**
     * These two aliases reuse existing instances rather than registering again, so no name in this
     * class is registered twice.
     */
    public static final SoundEvent ENCHANTMENT_TABLE_USE = f_11887_;
    public static final SoundEvent PLAYER_LEVELUP = f_12275_;
    public static final SoundEvent VILLAGER_CELEBRATE = register("entity.villager.celebrate");
    public static final SoundEvent VILLAGER_YES = register("entity.villager.yes");

    private static SoundEvent register(String name) {
        ResourceLocation id = new ResourceLocation("minecraft", name);
        SoundEvent sound = SoundEvent.m_262824_(id);
        ForgeRegistries.SOUND_EVENTS.register(id, sound);
        return sound;
    }

    /**
     * The holder is built directly from its key and event, rather than handed back by the registry
     * as Minecraft's own holder registration does.
     */
    private static Holder.Reference<SoundEvent> registerHolder(String name) {
        return new Holder.Reference<>(ResourceKey.m_135785_(Registries.f_256840_, new ResourceLocation("minecraft", name)), register(name));
    }
}
