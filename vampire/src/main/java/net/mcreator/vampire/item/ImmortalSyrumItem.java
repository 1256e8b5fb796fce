package net.mcreator.vampire.item;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.vampire.network.VampireModVariables;
import net.minecraft.advancements.Advancement;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Drinking the syrum makes the player immortal only once; later drinks only act as food. The
 * psychic check and the storing of witch magic run only on that first drink.
 */
public class ImmortalSyrumItem extends Item {

    private static final ResourceLocation IMMORTAL_ADVANCEMENT =
            new ResourceLocation("vampire", "immortal");
    private static final ResourceLocation PSYCHIC_ADVANCEMENT =
            new ResourceLocation("vampire", "psychic");
    private static final ResourceLocation IMMORTAL_PSYCHIC_ADVANCEMENT =
            new ResourceLocation("vampire", "immortal_psychic");
    private static final ResourceLocation BLOODLINE_KNOWLEDGE_ADVANCEMENT =
            new ResourceLocation("vampire", "bloodline_knowledge");
    // persistent-data NBT keys holding a witch's level and magic bar, stored aside
    // when she becomes immortal without becoming psychic.
    public static final String NBT_STORED_WITCH_LEVEL = "vampire:stored_witch_level";
    public static final String NBT_STORED_MAGIC = "vampire:stored_magic";
    // marks a player whose Bloodline Knowledge advancement was revoked because she
    // took the syrum without becoming psychic.
    public static final String NBT_LOST_BLOODLINE = "vampire:lost_bloodline_knowledge";
    // a witch at/above this level who also holds at least this much magic in her
    // magic bar becomes psychic and keeps her magic instead of having it stored aside.
    private static final int PSYCHIC_MIN_WITCH_LEVEL = 10;
    private static final double PSYCHIC_MIN_MAGIC = 20000.0;

    public ImmortalSyrumItem() {
        super(new Item.Properties().m_41487_(64).m_41497_(Rarity.COMMON)
                .m_41489_((new FoodProperties.Builder()).m_38760_(4).m_38758_(0.3f).m_38765_().m_38767_()));
    }

    @OnlyIn(Dist.CLIENT)
    @Override
    public boolean m_5812_(ItemStack itemstack) {
        return true;
    }

    @Override
    public void m_7373_(ItemStack itemstack, Level world, List<Component> list, TooltipFlag flag) {
        super.m_7373_(itemstack, world, list, flag);
        list.add(Component.m_237115_("item.vampire.immortal_syrum.description_0"));
    }

    @Override
    public ItemStack m_5922_(ItemStack itemstack, Level world, LivingEntity entity) {
        ItemStack retval = super.m_5922_(itemstack, world, entity);
        // Runs only on the server and only for players, since advancements and persistent data are
        // read from the ServerPlayer.
        if (!world.m_5776_() && entity instanceof ServerPlayer player) {
            Advancement adv = player.f_8924_.m_129889_().m_136041_(IMMORTAL_ADVANCEMENT);
            // If the immortal advancement is not loaded, nothing below happens, including the
            // psychic check.
            if (adv != null) {
                boolean alreadyImmortal =
                        player.m_8960_().m_135996_(adv).m_8193_();
                // This guard means a later drink never overwrites the magic stored aside on the
                // first one.
                if (!alreadyImmortal) {
                    grant(player, adv);
                    player.m_213846_(Component.m_237113_("§5§l✦ ETERNAL ✦"));
                    player.m_213846_(
                            Component.m_237113_("§7The syrum settles in your veins — §5death no longer has a claim on you. ✧"));
                    // a witch who is worthy becomes psychic and KEEPS her magic;
                    // everyone else has theirs stored aside.
                    boolean worthy = grantPsychicIfWorthy(player);
                    // Psychic and stored magic exclude each other. The worthy branch wipes any
                    // stored copy and the lost-bloodline flag so neither is left behind.
                    if (worthy) {
                        // nothing is stored or lost for the psychic.
                        clearStoredWitchMagic(player);
                        player.getPersistentData().m_128473_(NBT_LOST_BLOODLINE);
                    } else {
                        // not psychic: her magic is stored aside.
                        storeWitchMagic(player);
                        // bloodline knowledge is revoked while she is immortal and
                        // flagged as lost.
                        Advancement bk = player.f_8924_.m_129889_()
                                .m_136041_(BLOODLINE_KNOWLEDGE_ADVANCEMENT);
                        // The lost flag is set only when she actually held Bloodline Knowledge, so
                        // it never marks a player who had nothing to lose.
                        if (bk != null && player.m_8960_().m_135996_(bk).m_8193_()) {
                            revoke(player, bk);
                            player.getPersistentData().m_128379_(NBT_LOST_BLOODLINE, true);
                        }
                    }
                }
            }
        }
        return retval;
    }

    // awards PSYCHIC + IMMORTAL PSYCHIC if the player has the witch level AND magic
    // for it. Returns true if she meets both thresholds, false otherwise.
    private static boolean grantPsychicIfWorthy(ServerPlayer player) {
        VampireModVariables.PlayerVariables v = player
                .getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (v == null) return false;
        // The level is truncated before comparing, so 9.9 counts as 9 and fails while 10.0 passes.
        if ((int) v.witch_level < PSYCHIC_MIN_WITCH_LEVEL) return false;
        // Magic must be at least 20000.0; 19999.5 fails.
        if (v.magic_bar < PSYCHIC_MIN_MAGIC) return false;
        Advancement psychic = player.f_8924_.m_129889_().m_136041_(PSYCHIC_ADVANCEMENT);
        Advancement immortalPsychic = player.f_8924_.m_129889_().m_136041_(IMMORTAL_PSYCHIC_ADVANCEMENT);
        // This flag only decides whether the messages are sent. The method returns true once both
        // thresholds pass, even if she already held both advancements.
        boolean granted = false;
        if (psychic != null && !player.m_8960_().m_135996_(psychic).m_8193_()) {
            grant(player, psychic);
            granted = true;
        }
        if (immortalPsychic != null && !player.m_8960_().m_135996_(immortalPsychic).m_8193_()) {
            grant(player, immortalPsychic);
            granted = true;
        }
        if (granted) {
            player.m_213846_(Component.m_237113_("§d§l✦ THE MIND AWAKENS ✦"));
            player.m_213846_(
                    Component.m_237113_("§7Immortality and a witch's power collide — §dyou are psychic. ✧"));
        }
        return true;
    }

    // copies the witch's magic (witch level + magic bar) into persistent-data NBT;
    // clears any stale copy if she has no magic to keep.
    private static void storeWitchMagic(ServerPlayer player) {
        VampireModVariables.PlayerVariables v = player
                .getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (v == null) return;
        // The copy is skipped only when both values are empty. Level 0 with 500 magic is still
        // stored, and so is level 0.5, which truncates to 0 but is written unchanged.
        if ((int) v.witch_level <= 0 && v.magic_bar <= 0) {
            clearStoredWitchMagic(player);
            return;
        }
        player.getPersistentData().m_128347_(NBT_STORED_WITCH_LEVEL, v.witch_level);
        player.getPersistentData().m_128347_(NBT_STORED_MAGIC, v.magic_bar);
    }

    private static void clearStoredWitchMagic(ServerPlayer player) {
        player.getPersistentData().m_128473_(NBT_STORED_WITCH_LEVEL);
        player.getPersistentData().m_128473_(NBT_STORED_MAGIC);
    }

    // grants the advancement by awarding each of its remaining criteria.
    private static void grant(ServerPlayer player, Advancement adv) {
        // Only remaining criteria are awarded, so calling this on a completed advancement changes
        // nothing.
        player.m_8960_().m_135996_(adv).m_8219_()
                .forEach(criterion -> player.m_8960_().m_135988_(adv, criterion));
    }

    // revokes the advancement's completed criteria. Collected to a list first so we
    // don't mutate the progress mid-iteration.
    private static void revoke(ServerPlayer player, Advancement adv) {
        List<String> done = new ArrayList<>();
        for (String criterion : player.m_8960_().m_135996_(adv).m_8220_())
            done.add(criterion);
        for (String criterion : done) player.m_8960_().m_135998_(adv, criterion);
    }
}
