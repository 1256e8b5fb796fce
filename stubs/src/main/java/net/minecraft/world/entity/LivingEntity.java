// Stand-in for Minecraft's LivingEntity (host, not rebuilt): health, attributes, effects, equipment; damage posts Forge's living events in Forge's order.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorptionAmount;
    private float lastHurt;
    private ItemStack useItem = ItemStack.f_41583_;
    private InteractionHand useHand = InteractionHand.MAIN_HAND;
    private int useItemRemaining;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    protected boolean f_20890_;
    public float f_20883_;
    public float f_20884_;
    public float f_20885_;
    public float f_20886_;
    public boolean f_20911_;
    public int f_20916_;
    public int f_20919_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.m_22297_(type);
        attributes = new AttributeMap(supplier != null ? supplier : m_21183_().m_22265_());
        health = m_21233_();
    }

    public static AttributeSupplier.Builder m_21183_() {
        return new AttributeSupplier.Builder().m_22268_(Attributes.f_22276_, 20.0).m_22268_(Attributes.f_22278_, 0.0)
                .m_22268_(Attributes.f_22279_, 0.7).m_22268_(Attributes.f_22284_, 0.0).m_22268_(Attributes.f_22285_, 0.0);
    }

    // ---- ticking ----

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!useItem.m_41619_() && --useItemRemaining == 0 && !m_9236_().f_46443_)
            completeUsingItem();
        m_8107_();
    }

    @Override
    public void m_6075_() {
        super.m_6075_();
        if (f_20916_ > 0)
            f_20916_--;
        if (f_19802_ > 0)
            f_19802_--;
        if (m_21224_() && !m_9236_().f_46443_)
            m_6153_();
        for (MobEffectInstance inst : new ArrayList<>(activeEffects.values()))
            if (!inst.m_19552_() && activeEffects.remove(inst.m_19544_()) != null)
                onEffectRemoved(inst);
        f_20886_ = f_20885_;
        f_20884_ = f_20883_;
    }

    /**
     * Empty in this stub, so ticking brings no movement, travel or entity pushing, unlike the
     * game, where this step drives them.
     */
    public void m_8107_() {
    }

    protected void m_6153_() {
        if (++f_20919_ >= 20 && !m_213877_())
            m_142687_(RemovalReason.KILLED);
    }

    // ---- health ----

    public float m_21223_() {
        return health;
    }

    public float getHealth() {
        return m_21223_();
    }

    public void m_21153_(float health) {
        this.health = Math.max(0.0F, Math.min(health, m_21233_()));
    }

    public void setHealth(float health) {
        m_21153_(health);
    }

    public float m_21233_() {
        return (float) m_21133_(Attributes.f_22276_);
    }

    public float getMaxHealth() {
        return m_21233_();
    }

    public void m_5634_(float amount) {
        if (health > 0.0F)
            m_21153_(health + amount);
    }

    public void heal(float amount) {
        m_5634_(amount);
    }

    public boolean m_21224_() {
        return health <= 0.0F;
    }

    @Override
    public boolean m_6084_() {
        return !m_213877_() && health > 0.0F;
    }

    public float m_6103_() {
        return absorptionAmount;
    }

    public void m_7911_(float amount) {
        absorptionAmount = Math.max(0.0F, amount);
    }

    public int m_21230_() {
        return (int) Math.floor(m_21133_(Attributes.f_22284_));
    }

    // ---- attributes ----

    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.m_22146_(attribute);
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        return m_21051_(attribute);
    }

    public double m_21133_(Attribute attribute) {
        AttributeInstance inst = m_21051_(attribute);
        return inst == null ? 0.0 : inst.m_22135_();
    }

    public double m_21172_(Attribute attribute) {
        AttributeInstance inst = m_21051_(attribute);
        return inst == null ? 0.0 : inst.m_22115_();
    }

    // ---- effects ----

    public boolean m_7292_(MobEffectInstance inst) {
        // No immunity check is made and no Forge effect event is posted here, unlike Forge, where
        // handlers can refuse or observe the new effect.
        MobEffectInstance old = activeEffects.get(inst.m_19544_());
        if (old == null) {
            activeEffects.put(inst.m_19544_(), inst);
            if (inst.m_19544_() == MobEffects.f_19617_)
                m_7911_(absorptionAmount + 4 * (inst.m_19564_() + 1));
            return true;
        }
        int oldAmplifier = old.m_19564_();
        if (!old.m_19558_(inst))
            return false;
        if (old.m_19544_() == MobEffects.f_19617_)
            m_7911_(absorptionAmount - 4 * (oldAmplifier + 1) + 4 * (old.m_19564_() + 1));
        return true;
    }

    private void onEffectRemoved(MobEffectInstance inst) {
        if (inst.m_19544_() == MobEffects.f_19617_)
            m_7911_(absorptionAmount - 4 * (inst.m_19564_() + 1));
    }

    public boolean m_21023_(MobEffect effect) {
        return activeEffects.containsKey(effect);
    }

    public MobEffectInstance m_21124_(MobEffect effect) {
        return activeEffects.get(effect);
    }

    public boolean m_21195_(MobEffect effect) {
        // Forge's removal event is not posted here, so handlers cannot keep the effect, as they
        // can in Forge.
        MobEffectInstance inst = activeEffects.remove(effect);
        if (inst == null)
            return false;
        onEffectRemoved(inst);
        return true;
    }

    public boolean m_21219_() {
        if (activeEffects.isEmpty())
            return false;
        for (MobEffect effect : new ArrayList<>(activeEffects.keySet()))
            m_21195_(effect);
        return true;
    }

    // ---- equipment ----

    public ItemStack m_6844_(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.f_41583_);
    }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack m_21205_() {
        return m_6844_(EquipmentSlot.MAINHAND);
    }

    public ItemStack m_21206_() {
        return m_6844_(EquipmentSlot.OFFHAND);
    }

    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || !useItem.m_41619_())
            return;
        useItem = stack;
        useHand = hand;
        useItemRemaining = stack.m_41720_().m_8105_(stack);
    }

    private void completeUsingItem() {
        ItemStack used = useItem;
        ItemStack copy = used.m_41777_();
        ItemStack result = used.m_41720_().m_5922_(used, m_9236_(), this);
        LivingEntityUseItemEvent.Finish event = new LivingEntityUseItemEvent.Finish(this, copy, useItemRemaining, result);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.getResultStack() != used)
            m_21008_(useHand, event.getResultStack());
        m_5810_();
    }

    public HumanoidArm m_5737_() {
        return HumanoidArm.RIGHT;
    }

    public void m_21166_(EquipmentSlot slot) {
    }

    public ItemStack m_5584_(Level level, ItemStack stack) {
        // Only shrinks the stack by one; the game's version also plays the eating sound and
        // applies the food's effects.
        stack.m_41774_(1);
        return stack;
    }

    // ---- rotation ----

    @Override
    public void m_5616_(float yHeadRot) {
        f_20885_ = yHeadRot;
    }

    @Override
    public void m_5618_(float yBodyRot) {
        f_20883_ = yBodyRot;
    }

    // ---- combat ----

    public LivingEntity m_21188_() {
        return lastHurtByMob;
    }

    public LivingEntity getLastHurtByMob() {
        return m_21188_();
    }

    public int m_21213_() {
        return lastHurtByMobTimestamp;
    }

    public int getLastHurtByMobTimestamp() {
        return m_21213_();
    }

    public void m_6703_(LivingEntity entity) {
        lastHurtByMob = entity;
        lastHurtByMobTimestamp = tickCount;
    }

    public LivingEntity m_21214_() {
        return lastHurtMob;
    }

    public int m_21215_() {
        return lastHurtMobTimestamp;
    }

    public boolean m_7327_(Entity target) {
        lastHurtMob = target instanceof LivingEntity le ? le : lastHurtMob;
        lastHurtMobTimestamp = tickCount;
        return false;
    }

    public boolean m_142582_(Entity other) {
        // Only compares levels, so blocks never hide a target here, unlike the game, which traces
        // a ray through blocks.
        return other.m_9236_() == m_9236_();
    }

    public MobType m_6336_() {
        return MobType.f_21640_;
    }

    public boolean m_6162_() {
        return false;
    }

    public boolean isBaby() {
        return m_6162_();
    }

    public boolean m_5803_() {
        return false;
    }

    public void m_5810_() {
        useItem = ItemStack.f_41583_;
        useItemRemaining = 0;
    }

    /**
     * No knockback event is posted here, unlike Forge, where handlers can change or cancel the
     * push before it is applied.
     */
    public void m_147240_(double strength, double x, double z) {
        strength *= 1.0 - m_21133_(Attributes.f_22278_);
        if (strength <= 0.0)
            return;
        f_19812_ = true;
        Vec3 motion = m_20184_();
        Vec3 push = new Vec3(x, 0.0, z).m_82541_().m_82490_(strength);
        m_20334_(motion.f_82479_ / 2.0 - push.f_82479_, m_20096_() ? Math.min(0.4, motion.f_82480_ / 2.0 + strength) : motion.f_82480_,
                motion.f_82481_ / 2.0 - push.f_82481_);
    }

    public boolean m_6128_() {
        return false;
    }

    protected void m_7324_(Entity entity) {
    }

    protected void m_6138_() {
    }

    protected boolean m_6125_() {
        return true;
    }

    protected SoundEvent m_7975_(DamageSource source) {
        return null;
    }

    protected SoundEvent m_5592_() {
        return null;
    }

    @Override
    public boolean m_6087_() {
        return !m_213877_();
    }

    @Override
    public void m_6074_() {
        m_6469_(m_269291_().m_287172_(), Float.MAX_VALUE);
    }

    @Override
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        // Jump effects, fall-immune types and the landing sound are ignored here, unlike the
        // game's fall damage.
        LivingFallEvent event = new LivingFallEvent(this, fallDistance, multiplier);
        if (MinecraftForge.EVENT_BUS.post(event))
            return false;
        int damage = (int) Math.ceil((event.getDistance() - 3.0F) * event.getDamageMultiplier());
        if (damage <= 0)
            return false;
        m_6469_(source, damage);
        return true;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // This stub has no shield blocking, no knockback from the attacker and no hurt sound, all
        // of which the game's hurt performs.
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount)))
            return false;
        if (m_6673_(source) || m_9236_().f_46443_ || m_21224_())
            return false;
        if (source.m_269533_(DamageTypeTags.f_268745_) && m_21023_(MobEffects.f_19607_))
            return false;
        if (f_19802_ > 10) {
            if (amount <= lastHurt)
                return false;
            m_6475_(source, amount - lastHurt);
            lastHurt = amount;
        } else {
            lastHurt = amount;
            f_19802_ = 20;
            m_6475_(source, amount);
            f_20916_ = 10;
        }
        f_19864_ = true;
        if (source.m_7639_() instanceof LivingEntity attacker && attacker != this) {
            m_6703_(attacker);
            attacker.lastHurtMob = this;
            attacker.lastHurtMobTimestamp = attacker.tickCount;
        }
        if (m_21224_())
            m_6667_(source);
        return true;
    }

    protected void m_6475_(DamageSource source, float amount) {
        // Armour items take no wear and enchantment protection is skipped here, unlike the game's
        // damage steps.
        if (m_6673_(source))
            return;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt) || hurt.getAmount() <= 0.0F)
            return;
        amount = hurt.getAmount();
        if (!source.m_269533_(DamageTypeTags.f_268630_)) {
            float armor = m_21230_();
            float toughness = (float) m_21133_(Attributes.f_22285_);
            float absorbed = Math.max(armor * 0.2F, Math.min(armor - amount / (2.0F + toughness / 4.0F), 20.0F));
            amount *= 1.0F - absorbed / 25.0F;
        }
        MobEffectInstance resistance = m_21124_(MobEffects.f_19606_);
        if (resistance != null && !source.m_269533_(DamageTypeTags.f_268738_))
            amount = Math.max(amount * (25 - (resistance.m_19564_() + 1) * 5) / 25.0F, 0.0F);
        float afterAbsorption = Math.max(amount - absorptionAmount, 0.0F);
        m_7911_(absorptionAmount - (amount - afterAbsorption));
        LivingDamageEvent damage = new LivingDamageEvent(this, source, afterAbsorption);
        if (MinecraftForge.EVENT_BUS.post(damage))
            return;
        if (damage.getAmount() != 0.0F)
            m_21153_(health - damage.getAmount());
    }

    public void m_6667_(DamageSource source) {
        // Only marks the entity dead; the game's version also drops its loot.
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source)))
            return;
        if (m_213877_() || f_20890_)
            return;
        f_20890_ = true;
    }

    // ---- saving ----

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Effects, hurt and death timers and the rest of the game's living data are neither saved
        // nor loaded here.
        tag.m_128350_("Health", health);
        tag.m_128350_("AbsorptionAmount", absorptionAmount);
        tag.m_128365_("Attributes", attributes.m_22180_());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        attributes.m_22168_(tag.m_128437_("Attributes", 10));
        if (tag.m_128441_("Health"))
            health = (float) tag.m_128459_("Health");
        absorptionAmount = (float) tag.m_128459_("AbsorptionAmount");
    }
}
