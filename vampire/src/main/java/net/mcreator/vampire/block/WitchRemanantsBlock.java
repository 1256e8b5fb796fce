package net.mcreator.vampire.block;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WitchRemanantsBlock extends Block {

	public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
	/** false = weak remains, true = strong remains. */
	public static final BooleanProperty STRONG = BooleanProperty.m_61465_("strong");

	public WitchRemanantsBlock() {
		super(BlockBehaviour.Properties.m_284310_().m_60918_(SoundType.f_56739_).m_60913_(1f, 10f).m_60955_()
				.m_60924_((bs, br, bp) -> false));
		this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH).m_61124_(STRONG, false));
	}

	// Lets light through, blocks no light and has no visual shape.
	@Override
	public boolean m_7420_(BlockState state, BlockGetter reader, BlockPos pos) {
		return true;
	}

	@Override
	public int m_7753_(BlockState state, BlockGetter worldIn, BlockPos pos) {
		return 0;
	}

	@Override
	public VoxelShape m_5909_(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
		return Shapes.m_83040_();
	}

	@Override
	protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
		super.m_7926_(builder);
		builder.m_61104_(FACING, STRONG);
	}

	@Override
	public BlockState m_5573_(BlockPlaceContext context) {
		// Faces the placer, opposite its horizontal direction. Blocks placed this way are always
		// weak; only the spawner sets STRONG.
		return super.m_5573_(context).m_61124_(FACING, context.m_8125_().m_122424_()).m_61124_(STRONG, false);
	}

	@Override
	public BlockState m_6843_(BlockState state, Rotation rot) {
		return state.m_61124_(FACING, rot.m_55954_(state.m_61143_(FACING)));
	}

	@Override
	public BlockState m_6943_(BlockState state, Mirror mirrorIn) {
		// Mirroring is done as the rotation that mirror applies to the current facing, so it
		// reuses the rotate logic.
		return state.m_60717_(mirrorIn.m_54846_(state.m_61143_(FACING)));
	}

	// ─────────────────────────────────────────────────────────────
	// Naturally-spawning remnants.
	//
	// Every TICK_INTERVAL ticks, the overworld chunks within SCAN_CHUNKS of each player are checked once
	// (tracked in an overworld SavedData that persists across sessions — so nothing already decided is
	// ever re-rolled). A chunk qualifies by lying in one of the three zones below; only if it qualifies
	// does it roll that zone's chance, and a successful roll places a single set of remains on a valid
	// floor tile in the chunk. Chunks outside every zone are remembered in memory and skipped.
	//
	// TUNING: each zone below has a 1-in-N chance, rolled EXACTLY ONCE per chunk (lower = more remains).
	// The height bands (minY/maxY) limit where in the world a chunk may put the block. The block is
	// placed on a floor tile in the chunk that lies inside the zone's structure or biome; for a biome-
	// based zone (the Deep Dark) the chunk is detected by sampling a few spots in it.
	//   • Ancient City : every Ancient City chunk gets up to one set, in the deep dark (y ≤ -20).
	//   • Stronghold   : every Stronghold chunk gets up to one set, anywhere y ≤ 60.
	//   • Deep Dark    : every deep-dark-biome chunk gets up to one set, anywhere y ≤ 0.
	// Each placed set is STRONG with probability STRONG_CHANCE, else weak.
	// ─────────────────────────────────────────────────────────────
	@Mod.EventBusSubscriber(modid = "vampire")
	public static class Spawner {
		private static final Logger LOGGER = LogManager.getLogger();

		/** Chunk radius scanned around each overworld player. */
		private static final int SCAN_CHUNKS = 4;
		/** How often (game ticks) the scan runs. */
		private static final int TICK_INTERVAL = 100;
		/** Random columns tried in a chunk when looking for floor spots (a chunk holds at most one set). */
		private static final int ATTEMPTS = 24;
		/** Probability a placed set is the strong variant. */
		public static final double STRONG_CHANCE = 0.20;

		/**
		 * A region that can produce remains. Exactly one of {@code structure} or {@code biome} is
		 * non-null: structure zones are detected via StructureManager and the remains are placed on a
		 * floor tile inside the structure; biome zones are detected by sampling the biome and the
		 * remains are placed on a floor tile inside that biome. Either way floor tiles are only
		 * searched if the chunk's roll succeeds (1-in-{@code oneIn}).
		 */
		private record Zone(String name, int oneIn, int minY, int maxY,
				ResourceKey<Structure> structure, ResourceKey<Biome> biome) {
			/**
			 * A structure zone needs a position inside the structure itself; a biome zone needs
			 * only the exact block's biome.
			 */
			boolean contains(ServerLevel level, BlockPos p) {
				if (structure != null)
					return level.m_215010_().m_220488_(p, structure).m_73603_();
				return level.m_204166_(p).m_203565_(biome);
			}

			boolean touches(ServerLevel level, ChunkPos cp) {
				if (structure != null) {
					var reg = level.m_9598_().m_175515_(Registries.f_256944_);
					java.util.function.Predicate<Structure> match = s -> reg.m_7854_(s).map(k -> k.equals(structure)).orElse(false);
					// True when any structure start referencing this chunk is the zone's
					// structure, even if the pieces lie elsewhere in the chunk.
					return !level.m_215010_().m_220477_(cp, match).isEmpty();
				}
				// Biome zones have no structure bounding-box; sample a few spots at a band Y.
				int x = cp.m_45604_(), z = cp.m_45605_();
				// Five columns at y = -40 only: the centre and four points near the corners. Deep
				// dark that misses all five spots at that height leaves the chunk outside the
				// zone.
				int[][] sample = {{8, 8}, {2, 2}, {13, 2}, {2, 13}, {13, 13}};
				for (int[] s : sample)
					if (contains(level, new BlockPos(x + s[0], -40, z + s[1])))
						return true;
				return false;
			}
		}

		/**
		 * Order matters: the first zone that touches wins. An Ancient City chunk in deep dark
		 * therefore uses the Ancient City odds (1 in 15) and band, not the Deep Dark ones.
		 */
		private static final Zone[] ZONES = {
				// every Ancient City chunk
				new Zone("Ancient City", 15, -60, -20, BuiltinStructures.f_226492_, null),
				new Zone("Stronghold", 40, -60, 60, BuiltinStructures.f_209855_, null),
				// every chunk in the deep dark biome
				new Zone("Deep Dark", 30, -60, 0, null, Biomes.f_220594_)
		};

		/**
		 * Found lazily. While no instance is registered it stays null, and the registry is
		 * searched and the error logged again on every scan.
		 */
		private static net.minecraft.world.level.block.Block remnantsBlock;
		/** In-memory set of chunks found to lie outside every zone. */
		private static final java.util.Set<Long> skipped = new java.util.HashSet<>();

		private static net.minecraft.world.level.block.Block remnants() {
			if (remnantsBlock == null) {
				for (net.minecraft.world.level.block.Block b : ForgeRegistries.BLOCKS.getValues()) {
					// match by instance, not registry key
					if (b instanceof WitchRemanantsBlock) {
						remnantsBlock = b;
						break;
					}
				}
				if (remnantsBlock == null)
					LOGGER.error("[WitchRemnants] No registered block is an instance of WitchRemanantsBlock!");
			}
			return remnantsBlock;
		}

		/**
		 * Overworld SavedData persisting the set of chunks CHECKED for natural remains, stored as plain
		 * long chunk keys. Written to disk automatically and survives across sessions.
		 */
		public static class RemnantData extends SavedData {
			private final java.util.Set<Long> chunks = new java.util.HashSet<>();

			public static RemnantData get(ServerLevel level) {
				// This name is the save-file key; changing it loses the record, and every chunk
				// would be rolled again.
				return level.m_8895_().m_164861_(RemnantData::load, RemnantData::new, "vampire_witch_remnants");
			}

			static RemnantData load(CompoundTag tag) {
				RemnantData d = new RemnantData();
				for (long l : tag.m_128467_("Chunks"))
					d.chunks.add(l);
				return d;
			}

			@Override
			public CompoundTag m_7176_(CompoundTag tag) {
				tag.m_128388_("Chunks", chunks.stream().mapToLong(Long::longValue).toArray());
				return tag;
			}

			boolean has(long key) {
				return chunks.contains(key);
			}

			void add(long key) {
				chunks.add(key);
				// Marks the data dirty so the new key is written on the next save.
				m_77762_();
			}
		}

		@SubscribeEvent
		public static void onLevelTick(TickEvent.LevelTickEvent event) {
			if (event.phase != TickEvent.Phase.END || event.side != LogicalSide.SERVER)
				return;
			if (!(event.level instanceof ServerLevel level))
				return;
			if (level.m_46472_() != Level.f_46428_)
				return; // overworld only
			// Runs only on game ticks that are multiples of 100, which is every 5 seconds at 20
			// ticks per second.
			if (level.m_46467_() % TICK_INTERVAL != 0)
				return;
			if (remnants() == null)
				return;

			// Clearing only causes zone membership to be tested again. Rolled chunks live in
			// RemnantData and are never rolled twice.
			if (skipped.size() > 50000)
				skipped.clear(); // soft cap so the in-memory set can't grow without bound

			for (ServerPlayer player : level.m_6907_())
				scan(level, player.m_146902_());
		}

		@SubscribeEvent
		public static void onLevelUnload(LevelEvent.Unload event) {
			// The in-memory skip set belongs to the world being unloaded.
			if (event.getLevel() instanceof ServerLevel level && level.m_46472_() == Level.f_46428_)
				skipped.clear();
		}

		private static void scan(ServerLevel level, ChunkPos origin) {
			RemnantData data = RemnantData.get(level);
			// 9×9 = 81 chunks per player. Where players overlap, the shared chunks are skipped
			// through data.has.
			for (int dx = -SCAN_CHUNKS; dx <= SCAN_CHUNKS; dx++) {
				for (int dz = -SCAN_CHUNKS; dz <= SCAN_CHUNKS; dz++) {
					ChunkPos cp = new ChunkPos(origin.f_45578_ + dx, origin.f_45579_ + dz);
					long key = cp.m_45588_();
					if (data.has(key) || skipped.contains(key))
						continue; // already decided — never re-roll
					// Unloaded chunks are left unmarked, so they still get their single roll once
					// loaded.
					if (level.m_7726_().m_7131_(cp.f_45578_, cp.f_45579_) == null)
						continue; // chunk not loaded yet — re-check on a later scan

					Zone zone = null;
					for (Zone z : ZONES)
						if (z.touches(level, cp)) {
							zone = z;
							break;
						}
					if (zone == null) {
						skipped.add(key); // outside every zone
						continue;
					}

					// Marked before rolling, so a miss, or a hit with no floor, is never retried.
					data.add(key); // mark as checked; persists across sessions from here on
					// Seeded from the world seed, chunk key and zone name, so the same world gives
					// each chunk the same roll and placement choices.
					Random r = new Random(level.m_7328_() ^ (key * 0x9E3779B97F4A7C15L) ^ zone.name().hashCode());
					// A hit has probability 1/oneIn, e.g. 1/15 ≈ 6.7% for an Ancient City chunk.
					if (r.nextInt(zone.oneIn()) != 0)
						continue; // chunk rolled a miss
					place(level, cp, zone, r); // a hit places exactly one set
				}
			}
		}

		private static void place(ServerLevel level, ChunkPos cp, Zone zone, Random r) {
			net.minecraft.world.level.block.Block block = remnants();
			// Clamped to the world height. With a bottom of -64, minY stays -60. The -2 keeps the
			// headroom check at y+1 inside the build limit.
			int minY = Math.max(zone.minY(), level.m_141937_() + 1);
			int maxY = Math.min(zone.maxY(), level.m_151558_() - 2);

			List<BlockPos> candidates = new ArrayList<>();
			// Columns can repeat; a column drawn twice adds its spots twice, doubling their chance
			// of being picked.
			for (int i = 0; i < ATTEMPTS; i++) {
				int x = cp.m_45604_() + r.nextInt(16);
				int z = cp.m_45605_() + r.nextInt(16);
				// Collect every valid floor spot in the band for this column.
				for (int y = maxY; y >= minY; y--) {
					BlockPos p = new BlockPos(x, y, z);
					if (isFloorSpot(level, p) && zone.contains(level, p)) {
						candidates.add(p);
					}
				}
			}
			if (candidates.isEmpty()) {
				// Chunk is in the zone but has no free floor in the band; skip it.
				LOGGER.debug("[WitchRemnants] {} chunk {} rolled a hit but had no floor to put remains on.",
						zone.name(), cp);
				return;
			}

			BlockPos spot = candidates.get(r.nextInt(candidates.size()));
			boolean strong = r.nextDouble() < STRONG_CHANCE;
			net.minecraft.core.Direction facing = net.minecraft.core.Direction.m_122407_(r.nextInt(4));
			// Flag 3 updates neighbours and sends the change to clients.
			level.m_7731_(spot, block.m_49966_().m_61124_(FACING, facing).m_61124_(STRONG, strong), 3);
			LOGGER.info("[WitchRemnants] Placed {} witch remains at {} ({}).",
					strong ? "STRONG" : "weak", spot, zone.name());
		}

		/** True for an empty spot with headroom, directly above a full-top dry floor, out of sight of the sky. */
		private static boolean isFloorSpot(ServerLevel level, BlockPos p) {
			BlockState here = level.m_8055_(p);
			// Air passes. Other blocks pass only if they are replaceable and hold no fluid, so
			// waterlogged plants are rejected.
			if (!here.m_60795_() && !(here.m_247087_() && here.m_60819_().m_76178_()))
				return false; // must be empty or replaceable without fluid
			if (!level.m_8055_(p.m_7494_()).m_60795_())
				return false; // need clear headroom
			BlockPos below = p.m_7495_();
			BlockState floor = level.m_8055_(below);
			if (!floor.m_60783_(level, below, Direction.UP) || !floor.m_60819_().m_76178_())
				return false; // need a solid, dry top face
			if (floor.m_60734_() instanceof WitchRemanantsBlock)
				return false; // never build on our own remains
			// Keeps the remains underground or under cover even inside the band.
			return !level.m_45527_(p); // must not see the sky
		}
	}
}
