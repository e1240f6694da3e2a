// Host part (stands in for Minecraft's dedicated server main): starts the mod and the server, then reads console commands from stdin.
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import net.minecraftforge.api.distmarker.Dist;

public final class DedicatedServerMain {
    private DedicatedServerMain() {}

    /**
     * Settings (system properties): {@code host.player} the online player's name (default Dev),
     * {@code host.op_level} its op level (default 4). The game directory is the working directory.
     * Console lines: a command (leading {@code /} optional) run as the console (op level 4),
     * {@code as <player> <command>} run as that online player (its op level, as if typed in chat),
     * {@code save-all}, {@code stop}; end of input stops too.
     */
    public static void main(String[] args) throws Exception {
        long started = System.nanoTime();
        // Mixin starts here, before any class it targets is loaded; ServerRunner (which names
        // such classes) is only loaded after it.
        Host.start(Dist.DEDICATED_SERVER);
        var server = ServerRunner.start(true);
        Host.printReady(started);

        var console = server.createCommandSourceStack();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = Host.readLine(in)) != null; ) {
            String command = line.strip();
            if (command.startsWith("/")) command = command.substring(1).strip();
            if (command.isEmpty()) continue;
            if (command.equals("stop")) {
                System.out.println("Stopping the server");
                break;
            }
            if (command.equals("save-all")) {
                ServerRunner.runOnServer(() -> {
                    System.out.println("Saving the game (this may take a moment!)");
                    ServerRunner.saveTeams();
                    System.out.println("Saved the game");
                });
            } else if (command.startsWith("as ")) {
                ServerRunner.commandAs(command.substring(3).strip());
            } else {
                ServerRunner.command(command, console);
            }
        }
        ServerRunner.stop();
        System.out.println("Server stopped");
        System.out.flush();
        System.exit(0);
    }
}
