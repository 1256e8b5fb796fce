/*
 * Adds a Hell dimension that operators in creative mode enter with /hell and leave with /hell
 * leave. enter saves the player's dimension and coordinates in their persistent data, then
 * teleports them to a spot near the Hell origin. leave reads that record back. If the record is
 * missing, unparsable or points at Hell, leave uses the player's respawn position instead, or
 * failing that the spawn of the level returned by server.m_129783_. Magma cubes are not allowed to
 * join the Hell level.
 */
package net.mcreator.vampire.eventhandlers;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.MagmaCube;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "vampire")
public class HellDimension {

	public static final ResourceKey<Level> HELL = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("vampire", "hell"));

	private static final String NBT_RETURN = "vampire:hell_return";

	public static boolean isInHell(Entity e) {
		return e != null && e.m_9236_().m_46472_().equals(HELL);
	}

	@SubscribeEvent
	public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
		if (event.getEntity() instanceof MagmaCube && event.getLevel().m_46472_().equals(HELL)) {
			event.setCanceled(true);
		}
	}

	public static boolean enter(ServerPlayer p) {
		MinecraftServer server = p.m_20194_();
		if (server == null)
			return false;
		ServerLevel hell = server.m_129880_(HELL);
		if (hell == null) {
			p.m_213846_(Component.m_237113_("\u00a7cThe Hell dimension isn't loaded. Check the data/vampire/ JSON files and the log."));
			return false;
		}
		if (isInHell(p)) {
			p.m_213846_(Component.m_237113_("\u00a77You are already in Hell."));
			return false;
		}

		// The return point is stored under NBT_RETURN as the dimension id string plus x, y and z
		// doubles. Because a second enter from inside Hell is refused above, an existing record is
		// never overwritten from within Hell.
		CompoundTag back = new CompoundTag();
		back.m_128359_("dim", p.m_9236_().m_46472_().m_135782_().toString());
		back.m_128347_("x", p.m_20185_());
		back.m_128347_("y", p.m_20186_());
		back.m_128347_("z", p.m_20189_());
		p.getPersistentData().m_128365_(NBT_RETURN, back);
		BlockPos spot = findSafeSpot(hell);
		// The player lands in the centre of the chosen block column and keeps the same facing as
		// before.
		p.m_8999_(hell, spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5, p.m_146908_(), p.m_146909_());
		p.m_213846_(Component.m_237113_("\u00a74\u00a7lHell\u00a7r\u00a77 swallows you."));
		return true;
	}

	public static boolean leave(ServerPlayer p) {
		MinecraftServer server = p.m_20194_();
		if (server == null)
			return false;
		if (!isInHell(p)) {
			p.m_213846_(Component.m_237113_("\u00a77You are not in Hell."));
			return false;
		}

		ServerLevel target = null;
		double x = 0, y = 0, z = 0;
		// If there is no record, this gives an empty tag; target then stays null and the fallback
		// below is used.
		CompoundTag back = p.getPersistentData().m_128469_(NBT_RETURN);
		if (!back.m_128456_()) {
			// The parse can return null for a malformed id, which also leads to the fallback.
			ResourceLocation dim = ResourceLocation.m_135820_(back.m_128461_("dim"));
			if (dim != null)
				target = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, dim));
			x = back.m_128459_("x");
			y = back.m_128459_("y");
			z = back.m_128459_("z");
		}
		// A record that points at Hell is treated the same as a missing one, so the stored point
		// can't send the player back into Hell.
		if (target == null || target.m_46472_().equals(HELL)) {
			BlockPos respawn = p.m_8961_();
			ServerLevel respawnLevel = server.m_129880_(p.m_8963_());
			if (respawn != null && respawnLevel != null) {
				target = respawnLevel;
				x = respawn.m_123341_() + 0.5;
				y = respawn.m_123342_();
				z = respawn.m_123343_() + 0.5;
			} else {
				target = server.m_129783_();
				BlockPos spawn = target.m_220360_();
				x = spawn.m_123341_() + 0.5;
				y = spawn.m_123342_();
				z = spawn.m_123343_() + 0.5;
			}
		}

		// The record is removed before the teleport, so any later leave uses the fallback unless
		// enter has written a new record.
		p.getPersistentData().m_128473_(NBT_RETURN);
		p.m_8999_(target, x, y, z, p.m_146908_(), p.m_146909_());
		p.m_213846_(Component.m_237113_("\u00a77You climb out of Hell."));
		return true;
	}

	/**
	 * Searches square rings around column 0,0 with radius 0 to 64 in steps of 4, testing only the
	 * points on each ring's edge. Radius 0 is just the origin; radius 4 gives eight points, each
	 * coordinate being -4, 0 or 4. A point is accepted when the block below the heightmap top
	 * isn't air and neither that block nor the feet block holds fluid. If none of the 17 rings has
	 * such a point, it returns the origin one block above its heightmap top.
	 */
	public static BlockPos findSafeSpot(ServerLevel level) {
		for (int r = 0; r <= 64; r += 4) {
			for (int dx = -r; dx <= r; dx += 4) {
				for (int dz = -r; dz <= r; dz += 4) {
					if (Math.max(Math.abs(dx), Math.abs(dz)) != r)
						continue;
					int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, dx, dz);
					BlockPos feet = new BlockPos(dx, y, dz);
					BlockPos ground = feet.m_7495_();
					if (level.m_8055_(ground).m_60819_().m_76178_() && !level.m_8055_(ground).m_60795_() && level.m_8055_(feet).m_60819_().m_76178_())
						return feet;
				}
			}
		}
		int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 0, 0);
		return new BlockPos(0, y + 1, 0);
	}

	private static boolean creativeOnly(ServerPlayer p) {
		if (!p.m_7500_()) {
			p.m_213846_(Component.m_237113_("\u00a7cThe /hell command only works in creative mode."));
			return false;
		}
		return true;
	}

	@SubscribeEvent
	public static void onRegisterCommands(RegisterCommandsEvent event) {
		// /hell requires permission level 2 and creative mode. Both it and /hell leave return 1
		// when the teleport happens and 0 otherwise.
		event.getDispatcher().register(Commands.m_82127_("hell").requires(src -> src.m_6761_(2)).executes(ctx -> {
			ServerPlayer p = ctx.getSource().m_81375_();
			if (!creativeOnly(p))
				return 0;
			return enter(p) ? 1 : 0;
		}).then(Commands.m_82127_("leave").executes(ctx -> {
			ServerPlayer p = ctx.getSource().m_81375_();
			if (!creativeOnly(p))
				return 0;
			return leave(p) ? 1 : 0;
		})));
	}
}
