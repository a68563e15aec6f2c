// Stand-in for the Paper server itself: the console start that loads, enables and drives the plug-in.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public final class ConsoleServer {

    public final World world = new World("world");
    public final JavaPlugin plugin;

    /** Starts an empty server and loads the plug-in that plugin.yml on the classpath names. */
    public ConsoleServer(File pluginsFolder) throws ReflectiveOperationException {
        Bukkit.reset();
        Bukkit.addWorld(world);
        PluginDescriptionFile description =
                new PluginDescriptionFile(ConsoleServer.class.getClassLoader().getResourceAsStream("plugin.yml"));
        plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(description, new File(pluginsFolder, description.getName()));
    }

    public void enable() { plugin.onEnable(); }

    /** Disables the plug-in and drops its tasks and listeners; enable() may start it again. */
    public void disable() {
        plugin.onDisable();
        Bukkit.getScheduler().cancelTasks(plugin);
        Bukkit.getPluginManager().unregisterAll(plugin);
    }

    private Location spawn() { return new Location(world, 0.5, 64, 0.5); }

    public Player join(String name) {
        Player p = world.addEntity(new Player(name), spawn());
        Bukkit.setOnline(p, true);
        Bukkit.getPluginManager().callEvent(new PlayerJoinEvent(p));
        return p;
    }

    public void quit(Player p) {
        Bukkit.getPluginManager().callEvent(new PlayerQuitEvent(p));
        Bukkit.setOnline(p, false);
        p.remove();
    }

    public void respawn(Player p) {
        p.revive();
        p.teleport(spawn());
        Bukkit.getPluginManager().callEvent(new PlayerRespawnEvent(p));
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) Bukkit.getScheduler().tick();
    }

    /** Runs one console line: join NAME, op NAME, as NAME COMMAND, stop, or a console command. False after stop. */
    public boolean run(String line) {
        String[] words = line.trim().split("\\s+", 3);
        switch (words[0]) {
            case "stop" -> {
                disable();
                return false;
            }
            case "join" -> join(words[1]);
            case "op", "as" -> {
                Player p = Bukkit.getPlayerExact(words[1]);
                if (p == null) System.out.println("No player " + words[1] + " is online.");
                else if (words[0].equals("op")) p.setOp(true);
                else p.performCommand(words[2]);
            }
            default -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), line);
        }
        return true;
    }

    /** Serves the console with the plug-in's data folder in server/plugins/, ticking 20 times a second. */
    public static void main(String[] args) throws Exception {
        ConsoleServer server = new ConsoleServer(new File("server/plugins"));
        server.enable();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String l; (l = in.readLine()) != null; ) lines.add(l);
            } catch (Exception ignored) {
                // the end of input stops the server all the same
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        // One line every 10 ticks, so a piped session plays out as a typed one would.
        for (long tick = 0; ; tick++) {
            long next = System.currentTimeMillis() + 50;
            String l = tick % 10 == 0 ? lines.poll() : null;
            try {
                if (l != null && !l.isBlank() && !server.run(l)) return;
            } catch (RuntimeException e) {
                System.out.println("Error in '" + l + "': " + e);
            }
            server.tick(1);
            Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
        }
    }
}
