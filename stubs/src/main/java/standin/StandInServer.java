// Stand-in for the Paper server: boots the plug-in from plugin.yml and plays the server's part for the console and the tests.
package standin;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer implements Server {

    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<Player> players = new ArrayList<>();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final List<String> log = new ArrayList<>();
    private JavaPlugin plugin;

    private StandInServer() {
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = boot(Path.of(args.length > 0 ? args[0] : "run/plugins/RallaDor"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.strip().equals("stop"); line = in.readLine()) {
            if (line.isBlank()) {
                continue;
            }
            try {
                server.dispatch(server.console, line);
            } catch (RuntimeException e) {
                // As a server does, a failing command is reported and the console goes on.
                e.printStackTrace(System.out);
            }
        }
        server.shutdown();
    }

    @SuppressWarnings("unchecked")
    public static StandInServer boot(Path dataFolder) {
        StandInServer server = new StandInServer();
        server.world("world");
        Map<String, Object> description;
        try (InputStream in = StandInServer.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read plugin.yml", e);
        }
        // Below, only each command's name is registered; aliases listed in plugin.yml are skipped,
        // where Paper registers them as well.
        String name = String.valueOf(description.get("name"));
        ((Map<String, Object>) description.getOrDefault("commands", Map.of()))
                .keySet().forEach(command -> server.commands.put(command.toLowerCase(Locale.ROOT), new PluginCommand()));
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of()))
                .forEach((node, settings) -> server.pluginManager.declarePermission(node, String.valueOf(settings.getOrDefault("default", "op"))));
        try {
            server.plugin = (JavaPlugin) Class.forName(String.valueOf(description.get("main"))).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create the main class of " + name, e);
        }
        server.plugin.init(server, dataFolder.toFile(), new PluginMeta(name, String.valueOf(description.get("version"))), server.logger(name));
        server.plugin.onEnable();
        return server;
    }

    private Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String line = "[" + record.getLevel() + "] [" + name + "] " + record.getMessage();
                log.add(line);
                System.out.println(line);
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace(System.out);
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    public void shutdown() {
        // Only onDisable runs; a server disabling a plug-in also cancels its scheduled tasks and
        // unregisters its listeners, which stay active here.
        plugin.onDisable();
    }

    public JavaPlugin plugin() {
        return plugin;
    }

    public ConsoleCommandSender console() {
        return console;
    }

    public List<String> log() {
        return log;
    }

    public World world(String name) {
        return worlds.computeIfAbsent(name, worldName -> new World(this, worldName));
    }

    public Player join(String name) {
        Player player = new Player(this, name, new Location(world("world"), 0.5, 64, 0.5));
        // No join event is fired, unlike Paper, which calls PlayerJoinEvent when a player joins.
        players.add(world("world").addEntity(player));
        return player;
    }

    public boolean dispatch(CommandSender sender, String line) {
        String[] words = line.strip().replaceFirst("^/", "").split("\\s+");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command: " + words[0]));
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public List<String> complete(CommandSender sender, String line) {
        // The word being typed may be empty, so trailing empties are kept.
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        return command == null || words.length < 2 ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public boolean breakBlock(Player player, Block block) {
        BlockBreakEvent event = new BlockBreakEvent(block, player);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            return false;
        }
        if (event.isDropItems()) {
            block.breakNaturally(player.getInventory().getItemInMainHand(), true, true);
        } else {
            block.setType(Material.AIR);
        }
        return true;
    }

    public PlayerInteractEvent click(Player player, Action action, Block block, BlockFace face) {
        PlayerInteractEvent event = new PlayerInteractEvent(player, action, block, face, EquipmentSlot.HAND);
        // Nothing here acts on the event's results afterwards, where a server would use or skip
        // the clicked block and held item as they say, so the caller must read them.
        pluginManager.callEvent(event);
        return event;
    }

    public PlayerInteractEntityEvent clickEntity(Player player, Entity entity) {
        PlayerInteractEntityEvent event = new PlayerInteractEntityEvent(player, entity, EquipmentSlot.HAND);
        pluginManager.callEvent(event);
        return event;
    }

    public void tick(int ticks) {
        scheduler.tick(ticks);
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public List<World> getWorlds() {
        return List.copyOf(worlds.values());
    }

    @Override
    public Player getPlayerExact(String name) {
        return players.stream().filter(player -> player.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(players);
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }
}
