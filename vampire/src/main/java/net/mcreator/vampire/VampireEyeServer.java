/*
 * Stores each player's eye-overlay settings in their persistent data and pushes them, plus a
 * vampire/wolf flag pair derived from two advancements, to clients over
 * VampireEyeRenderer.Net.CHANNEL. applyAndBroadcast writes the settings and then calls
 * broadcastSettings, and buildSyncPacket reads the same keys back, so both must use the NBT_*
 * names consistently. Each payload has a broadcast form (the player plus everyone tracking them)
 * and a single-observer form for sending one subject's data to one viewer.
 */
package net.mcreator.vampire;

import net.minecraft.advancements.Advancement;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server-side bookkeeping for the vampire-eye overlay. Stores per-player settings in Forge's
 * {@code getPersistentData()} and sends both the settings and the vampire/wolf state (read from
 * advancements) to clients via packets.
 */
public final class VampireEyeServer {

    private VampireEyeServer() {
    }

    /**
     * Packets carry a position in this array rather than the string, so reordering or inserting
     * entries changes what every client decodes.
     */
    public static final String[] EYE_SIZES = {"small", "medium", "large", "huge"};

    public static final String NBT_EYE_SIZE = "vampire:eyeSize";
    public static final String NBT_EYE_PIXEL_OFFSET = "vampire:eyePixelOffset";
    public static final String NBT_EYE_MODEL_OFFSET = "vampire:eyeModelHeightOffset";
    public static final String NBT_HYBRID_EYE_STYLE = "vampire:hybridEyeStyle";
    public static final String NBT_SKIN_TYPE_OVERRIDE = "vampire:skinTypeOverride";

    private static final ResourceLocation ADV_VAMPIRE_BASE =
            new ResourceLocation("vampire", "vampire_base");
    private static final ResourceLocation ADV_LYCANTHROPY =
            new ResourceLocation("vampire", "lycanthropy");

    /**
     * False when the player has no server or the id names no known advancement; otherwise reports
     * whether the player's progress on that advancement is complete.
     */
    private static boolean hasAdvancement(ServerPlayer player, ResourceLocation id) {
        if (player.m_20194_() == null) return false;
        Advancement adv = player.m_20194_().m_129889_().m_136041_(id);
        if (adv == null) return false;
        return player.m_8960_().m_135996_(adv).m_8193_();
    }

    /**
     * Unknown input falls back to 1 ("medium"): "huge" gives 3, while "tiny" or null gives 1,
     * because null never equals an array entry.
     */
    private static int indexOfSize(String v) {
        for (int i = 0; i < EYE_SIZES.length; i++) if (EYE_SIZES[i].equals(v)) return i;
        return 1;
    }

    /** Store and broadcast all eye settings for a player. */
    public static void applyAndBroadcast(ServerPlayer player, String eyeSize, int pixelOffset,
            int modelHeightOffset, String skinTypeOverride, String hybridEyeStyle) {
        net.minecraft.nbt.CompoundTag d = player.getPersistentData();
        // Normalizing through indexOfSize stores only values from EYE_SIZES, so "tiny" is saved as
        // "medium"; the two style strings below store null as "".
        d.m_128359_(NBT_EYE_SIZE, EYE_SIZES[indexOfSize(eyeSize)]);
        d.m_128405_(NBT_EYE_PIXEL_OFFSET, pixelOffset);
        d.m_128405_(NBT_EYE_MODEL_OFFSET, modelHeightOffset);
        d.m_128359_(NBT_SKIN_TYPE_OVERRIDE, skinTypeOverride == null ? "" : skinTypeOverride);
        d.m_128359_(NBT_HYBRID_EYE_STYLE, hybridEyeStyle == null ? "" : hybridEyeStyle);
        broadcastSettings(player);
    }

    /**
     * The size goes out as an index, so any stored string not in EYE_SIZES reaches clients as 1.
     */
    private static VampireEyeRenderer.Net.SyncPacket buildSyncPacket(ServerPlayer subject) {
        net.minecraft.nbt.CompoundTag d = subject.getPersistentData();
        return new VampireEyeRenderer.Net.SyncPacket(subject.m_20148_(),
                indexOfSize(d.m_128461_(NBT_EYE_SIZE)),
                d.m_128451_(NBT_EYE_PIXEL_OFFSET),
                d.m_128451_(NBT_EYE_MODEL_OFFSET),
                d.m_128461_(NBT_SKIN_TYPE_OVERRIDE),
                d.m_128461_(NBT_HYBRID_EYE_STYLE));
    }

    /** Sends a player's synced settings to themself and everyone tracking them. */
    public static void broadcastSettings(ServerPlayer player) {
        // The subject also receives their own packet, so their client shows the same settings that
        // observers see.
        VampireEyeRenderer.Net.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                buildSyncPacket(player));
    }

    /** Sends a player's synced settings to one viewer. */
    public static void sendSettingsTo(ServerPlayer subject, ServerPlayer observer) {
        VampireEyeRenderer.Net.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> observer),
                buildSyncPacket(subject));
    }

    /** Broadcasts a player's vampire/wolf state to themself and everyone tracking them. */
    public static void broadcastEyeState(ServerPlayer player) {
        // Both flags are recomputed from advancements on every call rather than cached, so this
        // reflects the player's progress at the moment it is sent.
        boolean isVamp = hasAdvancement(player, ADV_VAMPIRE_BASE);
        boolean isWolf = hasAdvancement(player, ADV_LYCANTHROPY);
        VampireEyeRenderer.Net.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new VampireEyeRenderer.Net.StatePacket(player.m_20148_(), isVamp, isWolf));
    }

    /** Sends one player's current vampire/wolf state to a single viewer. */
    public static void sendEyeStateTo(ServerPlayer subject, ServerPlayer observer) {
        boolean isVamp = hasAdvancement(subject, ADV_VAMPIRE_BASE);
        boolean isWolf = hasAdvancement(subject, ADV_LYCANTHROPY);
        VampireEyeRenderer.Net.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> observer),
                new VampireEyeRenderer.Net.StatePacket(subject.m_20148_(), isVamp, isWolf));
    }
}
