// Stands in for a Bukkit server: loads plugins/*.jar, then reads a world's set-up and one
// player's actions from the console, one line each (see the README).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Cat;
import org.bukkit.entity.Entity;
import org.bukkit.entity.HappyGhast;
import org.bukkit.entity.Horse;
import org.bukkit.entity.Nautilus;
import org.bukkit.entity.Player;
import org.bukkit.entity.Tameable;
import org.bukkit.entity.Wolf;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Bukkit's Server is an interface that a running server implements; this is a final class run
 * through main, with no server methods of its own.
 */
public final class Server {
    private static final Map<String, Supplier<Entity>> TYPES = Map.of("wolf", Wolf::new, "cat", Cat::new,
            "horse", Horse::new, "nautilus", Nautilus::new, "happy_ghast", HappyGhast::new);

    private Server() {
    }

    public static void main(String[] args) throws Exception {
        File pluginsDir = new File("plugins");
        File[] jars = pluginsDir.listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            ClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader());
            Bukkit.getPluginManager().loadPlugin(loader, pluginsDir);
        }
        World world = new World();
        Map<String, Player> players = new HashMap<>();
        CommandSender console = () -> "CONSOLE";
        Player player = null;
        Entity last = null;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !(line = line.trim()).equals("stop")) {
            String[] w = line.split("\\s+");
            try {
                switch (w[0]) {
                    case "" -> { }
                    case "join" -> {
                        Location here = at(world, w, 2);
                        player = players.computeIfAbsent(w[1], name -> world.spawn(here, new Player(name)));
                        player.teleport(here);
                    }
                    case "spawn" -> {
                        last = world.spawn(at(world, w, 2), TYPES.get(w[1].toLowerCase()).get());
                        List<String> flags = Arrays.asList(w).subList(5, w.length);
                        if (last instanceof Tameable animal) {
                            animal.owner = flags.contains("tamed") ? player.getUniqueId() : null;
                            animal.sitting = flags.contains("sitting");
                        }
                        last.leashed = flags.contains("leashed");
                        System.out.println("spawned " + last.getUniqueId());
                    }
                    case "block" -> world.blocks.put(List.of(Integer.parseInt(w[1]), Integer.parseInt(w[2]),
                            Integer.parseInt(w[3])), Material.valueOf(w[4].toUpperCase()));
                    case "hold" -> player.getInventory().mainHand = new ItemStack(Material.valueOf(w[1].toUpperCase()));
                    case "ride" -> player.vehicle = last;
                    case "perm" -> player.permissions.add(w[1]);
                    case "sneak" -> {
                        for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) {
                            Bukkit.getPluginManager().callEvent(new PlayerToggleSneakEvent(player, true));
                            Bukkit.getPluginManager().callEvent(new PlayerToggleSneakEvent(player, false));
                        }
                    }
                    case "wait" -> Thread.sleep(Long.parseLong(w[1]));
                    case "list" -> {
                        for (Entity entity : world.getEntities()) {
                            if (entity instanceof Player) continue;
                            Location loc = entity.getLocation();
                            String owner = "untamed";
                            boolean sitting = false;
                            if (entity instanceof Tameable animal) {
                                sitting = animal.sitting;
                                for (Player p : players.values()) {
                                    if (p.getUniqueId().equals(animal.owner)) owner = p.getName();
                                }
                            }
                            System.out.printf("%s %s %s %s %s %s %s %s%n", entity.getClass().getSimpleName(),
                                    entity.getUniqueId(), loc.getX(), loc.getY(), loc.getZ(), owner,
                                    sitting ? "sitting" : "standing", entity.leashed ? "leashed" : "unleashed");
                        }
                    }
                    default -> {
                        if (line.startsWith("/")) {
                            Bukkit.dispatchCommand(player, line.substring(1));
                        } else {
                            Bukkit.dispatchCommand(console, line);
                        }
                    }
                }
            } catch (RuntimeException e) {
                // A mistyped line is reported, and the server goes on.
                System.out.println("Cannot run '" + line + "': " + e);
            }
        }
        Bukkit.getPluginManager().disablePlugins();
    }

    private static Location at(World world, String[] words, int from) {
        return new Location(world, Double.parseDouble(words[from]), Double.parseDouble(words[from + 1]),
                Double.parseDouble(words[from + 2]));
    }
}
