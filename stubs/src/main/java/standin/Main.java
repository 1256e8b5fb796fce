// The example host (host, not rebuilt): boots single-player with the mods, then reads lines from standard input;
// a line that starts with / runs as the player's command, any other line is the player's chat. Twenty ticks pass
// after each line, and what the player was sent is printed.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import net.minecraft.network.chat.Component;

public class Main {
    public static void main(String[] args) throws Exception {
        Host host = Host.start();
        System.out.println("Ready. Type a /command or a chat line.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) {
                continue;
            }
            int from = host.player.received.size();
            if (line.startsWith("/")) {
                host.command(line);
            } else {
                host.chat(line);
            }
            host.tick(20);
            for (Component c : host.player.received.subList(from, host.player.received.size())) {
                System.out.println(c.getString());
            }
        }
    }
}
