// Stand-in for the Minecraft single-player host (host, not rebuilt): the loader with the mods, a server with its
// levels, server start and command registration, one player who joins, the client with its player, and ticks.
package standin;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.server.ServerLifecycleHooks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.level.BlockEvent;

public class Host {
    public final Loader loader = new Loader();
    public final MinecraftServer server;
    public final ServerPlayer player;
    public final Minecraft client = Minecraft.m_91087_();

    private Host() throws Exception {
        loader.load();
        server = new MinecraftServer();
        ServerLifecycleHooks.setServer(server);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().m_82094_()));
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes()), "Player");
        ServerLevel overworld = server.m_129783_();
        player = new ServerPlayer(server, overworld, profile);
        server.m_6846_().m_11314_().add(player);
        overworld.m_7967_(player);
        client.f_91073_ = new ClientLevel(overworld.m_46472_());
        client.f_91074_ = new LocalPlayer(client.f_91073_, profile);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        SimpleChannel.flushToClient();
    }

    public static Host start() throws Exception {
        return new Host();
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tick();
            // The server sends the player's inventory slots to the client each tick (the inventory menu's broadcast).
            for (int s = 0; s < player.m_150109_().m_6643_(); s++)
                client.f_91074_.m_150109_().m_6836_(s, player.m_150109_().m_8020_(s).m_41777_());
            // ... and its health, food, experience level and the level's game time (the health, experience and time packets).
            client.f_91074_.m_21153_(player.m_21223_());
            client.f_91074_.m_36324_().m_38705_(player.m_36324_().m_38702_());
            client.f_91074_.f_36078_ = player.f_36078_;
            client.f_91073_.m_104637_(player.m_9236_().m_46467_());
            SimpleChannel.flushToClient();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            if (client.f_91080_ != null)
                client.f_91080_.m_86600_();
            client.f_91061_.m_107388_();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        }
    }

    public List<Component> command(String line) {
        int from = player.received.size();
        server.m_129892_().m_230957_(player.m_20203_(), line);
        SimpleChannel.flushToClient();
        return new ArrayList<>(player.received.subList(from, player.received.size()));
    }

    /**
     * The game skips an item that is on cooldown before using it; no such check runs here, and the
     * returned stack replaces the held one only when it is a different object.
     */
    public void useItem(InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand))) {
            ItemStack result = stack.m_41720_().m_7203_(player.m_9236_(), player, hand).m_19095_();
            if (result != stack)
                player.m_21008_(hand, result);
        }
        SimpleChannel.flushToClient();
    }

    /**
     * Only the held item's use-on-block runs; the game first lets the clicked block handle the
     * click, which this skips.
     */
    public void useItemOn(BlockPos pos, InteractionHand hand) {
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false);
        if (!MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit)))
            player.m_21120_(hand).m_41720_().m_6225_(new UseOnContext(player, hand, hit));
        SimpleChannel.flushToClient();
    }

    /**
     * The block is removed at once with drops; the game's mining time, tool and game-mode checks
     * are not applied.
     */
    public void breakBlock(BlockPos pos) {
        Level level = player.m_9236_();
        if (!MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos, Direction.UP, PlayerInteractEvent.LeftClickBlock.Action.START))
                && !MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, level.m_8055_(pos), player)))
            level.m_46961_(pos, true);
        SimpleChannel.flushToClient();
    }

    /**
     * The entity's own interaction, which the game tries before the item's, is not called here.
     */
    public void interact(Entity target, InteractionHand hand) {
        if (!MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, hand, target)) && target instanceof LivingEntity living) {
            ItemStack stack = player.m_21120_(hand);
            stack.m_41720_().m_6880_(stack, player, living, hand);
        }
        SimpleChannel.flushToClient();
    }

    /**
     * Damage is the plain attack attribute; the game's attack also weighs attack cooldown,
     * criticals, enchantments and knockback.
     */
    public void attack(Entity target) {
        if (!MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(player, target)))
            target.m_6469_(player.m_269291_().m_269075_(player), (float) player.m_21133_(Attributes.f_22281_));
        SimpleChannel.flushToClient();
    }

    public void press(KeyMapping key) {
        KeyMapping.click(key);
        tick(1);
    }

    public List<String> hud() {
        GuiGraphics graphics = new GuiGraphics();
        new ForgeGui(client, loader.overlays).render(graphics, 0f);
        return graphics.drawn.stream().map(GuiGraphics.DrawnText::text).toList();
    }

    public List<Component> chat(String line) {
        int from = player.received.size();
        Component message = Component.m_237113_(line);
        if (!MinecraftForge.EVENT_BUS.post(new ServerChatEvent(player, line, message))) {
            for (ServerPlayer p : server.m_6846_().m_11314_()) {
                p.m_213846_(Component.m_237113_("<" + player.m_36316_().getName() + "> " + line));
            }
        }
        SimpleChannel.flushToClient();
        return new ArrayList<>(player.received.subList(from, player.received.size()));
    }
}
