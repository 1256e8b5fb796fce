// Stand-in for Forge's SimpleChannel (host, not rebuilt): in-process; a message is encoded when sent, and decoded and
// handled at once on the server, on the client when the client next reads its connection (flushToClient).
package net.minecraftforge.network.simple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

public class SimpleChannel {
    private final ResourceLocation name;
    private final Map<Class<?>, Codec<?>> codecs = new HashMap<>();
    private static final List<Runnable> toClient = new ArrayList<>();

    private record Codec<M>(Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        Runnable encode(Object message, ServerPlayer sender) {
            FriendlyByteBuf buf = new FriendlyByteBuf();
            encoder.accept(type.cast(message), buf);
            return () -> {
                M copy = decoder.apply(buf);
                NetworkEvent.Context context = new NetworkEvent.Context(sender);
                handler.accept(copy, () -> context);
            };
        }
    }

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    /**
     * The index is ignored here, while Forge writes it as the message's discriminator; a second
     * registration of the same class replaces the first.
     */
    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer) {
        codecs.put(messageType, new Codec<>(messageType, encoder, decoder, messageConsumer));
    }

    private Codec<?> codec(Object message) {
        Codec<?> codec = codecs.get(message.getClass());
        if (codec == null) {
            throw new IllegalArgumentException("Invalid message " + message.getClass().getName() + " on channel " + name);
        }
        return codec;
    }

    private static UUID clientPlayerId() {
        Minecraft mc = Minecraft.m_91087_();
        return mc == null || mc.f_91074_ == null ? null : mc.f_91074_.m_20148_();
    }

    public <M> void sendToServer(M message) {
        Codec<?> codec = codec(message);
        UUID id = clientPlayerId();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerPlayer sender = null;
        if (server != null && id != null) {
            for (ServerPlayer p : server.m_6846_().m_11314_()) {
                if (id.equals(p.m_20148_())) {
                    sender = p;
                }
            }
        }
        codec.encode(message, sender).run();
    }

    /**
     * Nothing goes over a connection: the message is queued only when the client's own player is
     * among the targets, other players get nothing, and the handler runs at the next
     * flushToClient.
     */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Codec<?> codec = codec(message);
        UUID id = clientPlayerId();
        if (id != null && target.players().stream().anyMatch(p -> id.equals(p.m_20148_()))) {
            toClient.add(codec.encode(message, null));
        }
    }

    public static void flushToClient() {
        while (!toClient.isEmpty())
            toClient.remove(0).run();
    }
}
