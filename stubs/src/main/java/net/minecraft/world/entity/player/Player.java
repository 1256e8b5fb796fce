// Stand-in for Minecraft's Player (host, not rebuilt): inventory, food, experience, abilities and profile; its tick posts PlayerTickEvent START and END.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public abstract class Player extends LivingEntity {
    static {
        DefaultAttributes.put(EntityType.f_20532_, m_36340_().m_22265_());
    }

    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final FoodData foodData = new FoodData();
    private final Abilities abilities = new Abilities();
    public AbstractContainerMenu f_36096_;
    public int f_36078_;
    public int experienceLevel;
    public int f_36079_;
    public float f_36080_;
    private int enchantmentSeed = f_19796_.m_188503_(Integer.MAX_VALUE);

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.gameProfile = profile;
        m_20084_(profile.getId());
        m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yRot, 0.0F);
    }

    public static AttributeSupplier.Builder m_36340_() {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22281_, 1.0).m_22268_(Attributes.f_22279_, 0.1);
    }

    @Override
    public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.m_8119_();
        if (!m_9236_().f_46443_)
            foodData.m_38710_();
        experienceLevel = f_36078_;
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    @Override
    protected void m_6153_() {
        f_20919_++;
    }

    public GameProfile m_36316_() {
        return gameProfile;
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(gameProfile.getName());
    }

    public Inventory m_150109_() {
        return inventory;
    }

    public Inventory getInventory() {
        return m_150109_();
    }

    public FoodData m_36324_() {
        return foodData;
    }

    public Abilities m_150110_() {
        return abilities;
    }

    public void m_6885_() {
    }

    /**
     * Always false in this stub; in Minecraft the method is abstract and each player class answers
     * from its game mode.
     */
    public boolean m_7500_() {
        return false;
    }

    public boolean isCreative() {
        return m_7500_();
    }

    public Optional<GlobalPos> m_219759_() {
        return Optional.empty();
    }

    public void m_5661_(Component message, boolean actionBar) {
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        m_5661_(message, actionBar);
    }

    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public boolean m_36391_(boolean canAlwaysEat) {
        return abilities.f_35934_ || canAlwaysEat || foodData.m_38721_();
    }

    /**
     * Sets the menu to null, where Minecraft's player falls back to its own inventory menu.
     */
    public void m_6915_() {
        f_36096_ = null;
    }

    public int m_36322_() {
        return enchantmentSeed;
    }

    // The enchanting table's charge: the levels paid and a new seed for the next offers.
    public void m_7408_(ItemStack stack, int levels) {
        m_6749_(-levels);
        enchantmentSeed = f_19796_.m_188503_(Integer.MAX_VALUE);
    }

    // Where a player stands up at a respawn block: on top of it while the two blocks above are free.
    public static Optional<Vec3> m_36130_(ServerLevel level, BlockPos pos, float angle, boolean forced, boolean alive) {
        // Any block at pos qualifies and nothing is consumed, unlike Minecraft, which checks for a
        // bed or a charged respawn anchor.
        return level.m_46859_(pos.m_7494_()) && level.m_46859_(pos.m_6630_(2))
                ? Optional.of(new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5)) : Optional.empty();
    }

    public void m_6749_(int levels) {
        f_36078_ += levels;
        if (f_36078_ < 0) {
            f_36078_ = 0;
            f_36080_ = 0.0F;
            f_36079_ = 0;
        }
        experienceLevel = f_36078_;
    }

    public void giveExperienceLevels(int levels) {
        m_6749_(levels);
    }

    public void m_36399_(float exhaustion) {
        if (!abilities.f_35934_ && !m_9236_().f_46443_)
            foodData.m_38703_(exhaustion);
    }

    public boolean m_36356_(ItemStack stack) {
        return inventory.m_36054_(stack);
    }

    /**
     * includeThrowerName is ignored here; Minecraft uses it to record the player as the thrower of
     * the dropped item.
     */
    public void m_36176_(ItemStack stack, boolean includeThrowerName) {
        m_19983_(stack);
    }

    public void drop(ItemStack stack, boolean includeThrowerName) {
        m_36176_(stack, includeThrowerName);
    }

    @Override
    public ItemStack m_5584_(Level level, ItemStack stack) {
        FoodProperties food = stack.m_41720_().m_41473_();
        if (food != null)
            foodData.m_38707_(food.m_38744_(), food.m_38745_());
        if (!abilities.f_35937_)
            stack.m_41774_(1);
        return stack;
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND)
            return inventory.m_36056_();
        if (slot == EquipmentSlot.OFFHAND)
            return inventory.f_35976_.get(0);
        return inventory.f_35975_.get(slot.m_20749_());
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND)
            inventory.f_35974_.set(inventory.f_35977_, stack);
        else if (slot == EquipmentSlot.OFFHAND)
            inventory.f_35976_.set(0, stack);
        else
            inventory.f_35975_.set(slot.m_20749_(), stack);
    }

    @Override
    public boolean m_6673_(DamageSource source) {
        // Minecraft also checks the game rules for drowning, fall, fire and freeze damage; this
        // stub does not.
        return super.m_6673_(source) || abilities.f_35934_ && !source.m_269533_(DamageTypeTags.f_268738_);
    }

    @Override
    protected float m_6380_(Pose pose, EntityDimensions dimensions) {
        // Always 1.62 whatever the pose, where Minecraft lowers the eyes when crouching, swimming
        // or gliding.
        return 1.62F;
    }

    @Override
    public double m_6049_() {
        return -0.35;
    }
}
