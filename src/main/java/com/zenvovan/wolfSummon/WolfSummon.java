/*
 * Lets a player bring tamed pets to their side by sneaking several times in quick succession, with
 * the item in their main hand choosing which kind of pet responds and whether sitting or leashed
 * pets are included. onEnable writes config defaults and copies them into fields through
 * loadConfigValues, which the reload command also calls, so those fields are the shared settings
 * the sneak handler reads. Each sneak press that passes the optional permission check updates a
 * per-player counter in sneakDataMap. Once the count reaches the threshold, one branch teleports
 * or seats the matching entities and clears the counter. Happy ghast ownership is not read from
 * the entity: the happyclaim command appends claims to a text file, and three lookup methods scan
 * that file.
 */
package com.zenvovan.wolfSummon;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Cat;
import org.bukkit.entity.Entity;
import org.bukkit.entity.HappyGhast;
import org.bukkit.entity.Horse;
import org.bukkit.entity.Nautilus;
import org.bukkit.entity.Player;
import org.bukkit.entity.Wolf;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Registered in onEnable as the listener for its own sneak handler and as the executor for the
 * wolfsummon command.
 */
public class WolfSummon extends JavaPlugin implements Listener {

    /**
     * Per-player run state: the epoch-millisecond time of the last counted sneak and the length of
     * the current run. For a fresh entry, either branch of the counting step leaves count at 1.
     */
    private static class SneakData {
        long lastTimestamp = 0;
        int count = 0;
    }

    /**
     * Keyed by player UUID. An entry is created on a player's first counted sneak and removed only
     * when the threshold is reached, so a run that never completes leaves its entry in place.
     */
    private final Map<UUID, SneakData> sneakDataMap = new HashMap<>();

    private int requiredSneaks;
    /**
     * Milliseconds allowed between two consecutive sneaks, not across the whole run. With 6
     * required and 3000 ms, sneaks 2 s apart still trigger after 10 s.
     */
    private long timeWindow;
    private boolean usePerm;
    private String permNode;
    private boolean summonSitting;
    /**
     * Held with summon-sitting enabled, this also stands up and brings wolves that are sitting.
     */
    private Material holdMaterial;
    private boolean forceSit;
    /**
     * Checked only while forceSit is true. It seats the player's standing wolves instead of moving
     * them.
     */
    private Material forceMaterial;
    /**
     * Each pet kind has a plain item and a force item. The plain item skips leashed pets (sitting
     * ones for cats); the force item takes them as well.
     */
    private Material horseMaterial;
    private Material horseForce;
    private Material catMaterial;
    private Material catForce;
    private Material ghastMaterial;
    private Material ghastForce;
    private Material nautilusMaterial;
    private Material nautilusForce;

    @Override
    public void onEnable() {
        // Ensures the data folder exists before saveConfig and before the claim file is appended
        // to.
        getDataFolder().mkdirs();
        FileConfiguration config = getConfig();
        config.addDefault("required-sneaks", 6);
        config.addDefault("time-window", 3000L);
        config.addDefault("use-permissions", false);
        config.addDefault("permission-node", "wolfsummon.use");
        config.addDefault("summon-sitting", true);
        config.addDefault("sitting-radius", 50.0);
        config.addDefault("hold-item", "STICK");
        config.addDefault("force-sit", true);
        config.addDefault("force-item", "BONE");
        config.addDefault("horse-item", "WHEAT");
        config.addDefault("horse-force", "CARROT");
        config.addDefault("cat-item", "COOKED_COD");
        config.addDefault("cat-force", "FEATHER");
        config.addDefault("ghast-item", "SNOWBALL");
        config.addDefault("ghast-force", "GHAST_TEAR");
        config.addDefault("nautilus-item", "PUFFERFISH");
        config.addDefault("nautilus-force", "NAUTILUS_SHELL");
        // copyDefaults plus saveConfig fills in keys missing from the file while keeping values
        // the user already set.
        config.options().copyDefaults(true);
        saveConfig();
        // Runs after the defaults are set and before the listener is registered, so the handler
        // never sees unset material fields.
        loadConfigValues();
        Bukkit.getPluginManager().registerEvents(this, this);
        // Needs wolfsummon declared in the plugin descriptor, because getCommand returns null
        // otherwise. A plugin's own commands, happyclaim included, default to its onCommand.
        getCommand("wolfsummon").setExecutor(this);
        getLogger().info("Wolf Summon plugin enabled.");
    }

    /**
     * Reads each key with the same fallback as its default. Material.matchMaterial returns null
     * for unknown names, and every material field then falls back to its built-in item with a
     * warning, so none of them is null afterwards.
     */
    private void loadConfigValues() {
        FileConfiguration config = getConfig();
        requiredSneaks = config.getInt("required-sneaks", 6);
        timeWindow = config.getLong("time-window", 3000L);
        usePerm = config.getBoolean("use-permissions", false);
        permNode = config.getString("permission-node", "wolfsummon.use");
        summonSitting = config.getBoolean("summon-sitting", true);
        String holdName = config.getString("hold-item", "STICK");
        holdMaterial = Material.matchMaterial(holdName);
        if (holdMaterial == null) {
            getLogger().warning("Invalid hold-item: " + holdName + ". Defaulting to STICK.");
            holdMaterial = Material.STICK;
        }
        forceSit = config.getBoolean("force-sit", true);
        // All names are read first and resolved afterwards. Each resolution is independent, so one
        // bad name does not affect the others.
        String forceName = config.getString("force-item", "BONE");
        String horseHoldName = config.getString("horse-item", "WHEAT");
        String horseForceName = config.getString("horse-force", "CARROT");
        String catHoldName = config.getString("cat-item", "COOKED_COD");
        String catForceName = config.getString("cat-force", "FEATHER");
        String ghastHoldName = config.getString("ghast-item", "SNOWBALL");
        String ghastForceName = config.getString("ghast-force", "GHAST_TEAR");
        String nautilusHoldName = config.getString("nautilus-item", "PUFFERFISH");
        String nautilusForceName = config.getString("nautilus-force", "NAUTILUS_SHELL");
        forceMaterial = Material.matchMaterial(forceName);
        if (forceMaterial == null) {
            getLogger().warning("Invalid force-item: " + forceName + ". Defaulting to BONE.");
            forceMaterial = Material.BONE;
        }
        horseMaterial = Material.matchMaterial(horseHoldName);
        if (horseMaterial == null) {
            getLogger().warning("Invalid horse-item: " + horseHoldName + ". Defaulting to WHEAT.");
            horseMaterial = Material.WHEAT;
        }
        horseForce = Material.matchMaterial(horseForceName);
        if (horseForce == null) {
            getLogger().warning("Invalid horse-force: " + horseForceName + ". Defaulting to CARROT.");
            horseForce = Material.CARROT;
        }
        catMaterial = Material.matchMaterial(catHoldName);
        if (catMaterial == null) {
            getLogger().warning("Invalid cat-item: " + catHoldName + ". Defaulting to COOKED_COD.");
            catMaterial = Material.COOKED_COD;
        }
        catForce = Material.matchMaterial(catForceName);
        if (catForce == null) {
            getLogger().warning("Invalid cat-force: " + catForceName + ". Defaulting to FEATHER.");
            catForce = Material.FEATHER;
        }
        ghastMaterial = Material.matchMaterial(ghastHoldName);
        if (ghastMaterial == null) {
            getLogger().warning("Invalid ghast-item: " + ghastHoldName + ". Defaulting to SNOWBALL.");
            ghastMaterial = Material.SNOWBALL;
        }
        ghastForce = Material.matchMaterial(ghastForceName);
        if (ghastForce == null) {
            getLogger().warning("Invalid ghast-force: " + ghastForceName + ". Defaulting to GHAST_TEAR.");
            ghastForce = Material.GHAST_TEAR;
        }
        nautilusMaterial = Material.matchMaterial(nautilusHoldName);
        if (nautilusMaterial == null) {
            getLogger().warning("Invalid nautilus-item: " + nautilusHoldName + ". Defaulting to PUFFERFISH.");
            nautilusMaterial = Material.PUFFERFISH;
        }
        nautilusForce = Material.matchMaterial(nautilusForceName);
        if (nautilusForce == null) {
            getLogger().warning("Invalid nautilus-force: " + nautilusForceName + ". Defaulting to NAUTILUS_SHELL.");
            nautilusForce = Material.NAUTILUS_SHELL;
        }
    }

    @Override
    public void onDisable() {
        getLogger().info("Wolf Summon plugin disabled.");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Only an exact single argument of reload matches. Any other wolfsummon arguments fall
        // through and return false, which makes Bukkit show the command's usage.
        if (cmd.getName().equalsIgnoreCase("wolfsummon") && args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            getDataFolder().mkdirs();
            File configFile = new File(getDataFolder(), "config.yml");
            // If the file was deleted, the in-memory config, which still holds the copied defaults
            // and earlier values, is written back before reloadConfig reads it.
            if (!configFile.exists()) {
                saveConfig();
                sender.sendMessage("§aDefault config file recreated.");
            }
            reloadConfig();
            // Refreshes the fields from the reloaded file. Existing sneak counters are kept.
            loadConfigValues();
            sender.sendMessage("§aWolfSummon config reloaded!");
            return true;
        }

        // Console and other non-player senders stop here, since a claim needs a ridden vehicle.
        if (!(sender instanceof Player)) return false;
        Player player = (Player) sender;
        if (cmd.getName().equalsIgnoreCase("happyclaim")) {
            Entity vehicle = player.getVehicle();
            if (vehicle instanceof HappyGhast) {
                HappyGhast hg = (HappyGhast) vehicle;
                UUID playerUUID = player.getUniqueId();
                UUID ghastUUID = hg.getUniqueId();
                // A ghast with any existing claim line is only reported, so the first claim
                // stands, even against a repeat claim by the same player.
                UUID owner = getGhastOwner(ghastUUID);
                if (owner != null) {
                    player.sendMessage("§aThis Happy Ghast belongs to " + getGhastOwnerName(ghastUUID));
                } else {
                    // Claims are stored one per line as name:playerUUID:ghastUUID
                    File dataFile = new File(getDataFolder(), "happyghasts.txt");
                    // Append mode lets claims accumulate, and the file is created on the first
                    // claim. Lookups split on ':' and need exactly three parts, so a line only
                    // matches while the name holds no colon.
                    try (BufferedWriter writer = new BufferedWriter(new FileWriter(dataFile, true))) {
                        writer.write(player.getName() + ":" + playerUUID.toString() + ":" + ghastUUID.toString());
                        writer.newLine();
                        player.sendMessage("§aHappy Ghast successfully claimed!");
                    } catch (IOException e) {
                        // On a write failure, the trace is printed and the player is told. No
                        // further claim handling happens.
                        e.printStackTrace();
                        player.sendMessage("§cFailed to save your ghast claim!");
                    }
                }
            } else {
                player.sendMessage("§cYou are not riding a HappyGhast!");
            }
            return true;
        }
        return false;
    }

    /**
     * Cancelled toggle events are skipped entirely and never count toward a run.
     */
    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onPlayerSneak(PlayerToggleSneakEvent event) {
        // Only the press that starts sneaking counts, so each crouch adds one.
        if (!event.isSneaking()) return;
        Player player = event.getPlayer();
        // With permissions on, players lacking the node are not counted at all.
        if (usePerm && !player.hasPermission(permNode)) return;
        UUID playerId = player.getUniqueId();
        long currentTime = System.currentTimeMillis();
        SneakData data = sneakDataMap.computeIfAbsent(playerId, id -> new SneakData());
        // Strictly greater than, so a gap of exactly timeWindow continues the run. With 3000 ms,
        // sneaks at 0, 1000, 2000, 3000, 4000 and 5000 reach 6, while a 3500 ms gap restarts at 1.
        if ((currentTime - data.lastTimestamp) > timeWindow) {
            data.count = 1;
        } else {
            data.count++;
        }
        // Set on every counted sneak, so the window always measures the gap since the previous
        // press.
        data.lastTimestamp = currentTime;
        // The branches are tried in a fixed order: cats, ghasts, nautiluses, horses, force-sit,
        // then the wolf summon. If one material is configured for two kinds, the earlier branch
        // wins. Any other item, including an empty hand, reaches the wolf summon.
        if (data.count >= requiredSneaks) {
            ItemStack hand = player.getInventory().getItemInMainHand();
            // An empty hand comes back as AIR; the null guard maps null to AIR as well.
            Material inHand = hand != null ? hand.getType() : Material.AIR;
            // Only entities loaded in the player's current world are searched, so pets in other
            // worlds stay put.
            World world = player.getWorld();

            // Standing cats come with either cat item. Sitting cats come only with the force item
            // and are moved without being stood up.
            if (inHand.equals(catMaterial) || inHand.equals(catForce)) {
                int catsSummoned = 0;
                for (Cat cat : world.getEntitiesByClass(Cat.class)) {
                    if (cat.isTamed() && cat.getOwnerUniqueId().equals(playerId)) {
                        if (!cat.isSitting()) {
                            cat.teleport(player.getLocation());
                            catsSummoned++;
                        } else if (cat.isSitting() && inHand.equals(catForce)) {
                            cat.teleport(player.getLocation());
                            catsSummoned++;
                        }
                    }
                }
                if (catsSummoned > 0) {
                    player.sendMessage("§aYour cats have arrived!");
                } else {
                    player.sendMessage("§cNo cats found.");
                }
                // Removing the entry makes the next summon need a full run again; every branch
                // that acts does this.
                sneakDataMap.remove(playerId);
                return;
            }

            // Ownership comes from the claim file rather than the entity. The plain item skips
            // leashed ghasts and the force item takes them all.
            if (inHand.equals(ghastMaterial) || inHand.equals(ghastForce)) {
                boolean holdingSnowball = inHand.equals(ghastMaterial);
                List<UUID> playerGhasts = getOwnedGhasts(playerId);
                int summoned = 0;
                for (HappyGhast ghast : world.getEntitiesByClass(HappyGhast.class)) {
                    if (!playerGhasts.contains(ghast.getUniqueId())) continue;
                    if (holdingSnowball && ghast.isLeashed()) continue;
                    // Looks for a spot 4 to 30 blocks above the player's block with 4 passable
                    // blocks; at y=64 that tests start rows 68 through 94. The search runs once
                    // per owned ghast and its result does not change between iterations, so with
                    // no spot the warning repeats per ghast.
                    Location safeLoc = findOpenSpaceAbove(player.getLocation(), 4, 30, 4);
                    if (safeLoc != null) {
                        ghast.teleport(safeLoc);
                        summoned++;
                    } else {
                        player.sendMessage("§cNo safe space found above you! Ghasts cannot be summoned here.");
                    }
                }
                if (summoned > 0) {
                    player.sendMessage("§aYour Happy Ghast has arrived!");
                } else {
                    player.sendMessage(holdingSnowball ? "§cNo free happy ghasts found.": "§cNo happy ghasts found.");
                }
                sneakDataMap.remove(playerId);
                return;
            }

            if (inHand.equals(nautilusMaterial) || inHand.equals(nautilusForce)) {
                boolean holdingPufferfish = inHand.equals(nautilusMaterial);
                Block feetBlock = player.getLocation().getBlock();
                Block belowBlock = feetBlock.getRelative(BlockFace.DOWN);
                // Counts as in water when either the feet block or the block beneath is plain
                // WATER.
                boolean inOrOnWater = feetBlock.getType() == Material.WATER || belowBlock.getType() == Material.WATER;

                if (!inOrOnWater) {
                    player.sendMessage("§cYou must be in water to call your Nautilus.");
                    // The counter is reset even when the summon is refused.
                    sneakDataMap.remove(playerId);
                    return;
                }

                int nautilusSummoned = 0;
                for (Nautilus nautilus : world.getEntitiesByClass(Nautilus.class)) {
                    if (nautilus.isTamed() && nautilus.getOwnerUniqueId().equals(playerId)) {
                        // With the plain item, leashed nautiluses are skipped. The force item
                        // pulls them from their leash point too.
                        if (holdingPufferfish && nautilus.isLeashed()) continue;
                        nautilus.teleport(player.getLocation());
                        nautilusSummoned++;
                    }
                }
                if (nautilusSummoned > 0) {
                    player.sendMessage("§aYour Nautilus has arrived!");
                } else {
                    if (holdingPufferfish) {
                        player.sendMessage("§cNo unleashed Nautilus found.");
                    } else{
                        player.sendMessage("§cNo Nautilus found.");
                    }
                }
                sneakDataMap.remove(playerId);
                return;
            }

            if (inHand.equals(horseMaterial) || inHand.equals(horseForce)) {
                boolean holdingWheat = inHand.equals(horseMaterial);
                int horsesSummoned = 0;
                for (Horse horse : world.getEntitiesByClass(Horse.class)) {
                    if (horse.isTamed() && horse.getOwnerUniqueId().equals(playerId)) {
                        if (holdingWheat && horse.isLeashed()) continue;
                        // Tests whether a 3-block passable column starts within 0 to 5 blocks of
                        // the player's block, so at y=64 the start rows are 64 through 69. That
                        // result only decides whether the horse moves; the horse goes to the
                        // player's own location.
                        Location safeLoc = findOpenSpaceAbove(player.getLocation(), 0, 5, 3);
                        if (safeLoc != null) {
                            horse.teleport(player.getLocation());
                            horsesSummoned++;
                        } else {
                            player.sendMessage("§cNo safe space found! Horses cannot be summoned here.");
                        }
                    }
                }
                if (horsesSummoned > 0) {
                    player.sendMessage("§aYour horses have arrived!");
                } else{
                    if (holdingWheat) {
                        player.sendMessage("§cNo unleashed horses found.");
                    } else{
                        player.sendMessage("§cNo horses found.");
                    }
                }
                sneakDataMap.remove(playerId);
                return;
            }

            // With force-sit off, the force item reaches the wolf summon below and acts like any
            // non-hold item.
            if (forceSit && inHand.equals(forceMaterial)) {
                int forced = 0;
                for (Wolf wolf : world.getEntitiesByClass(Wolf.class)) {
                    // Only tamed wolves owned by the player that are still standing are seated.
                    // None are moved.
                    if (wolf.isTamed() && wolf.getOwnerUniqueId().equals(playerId) && !wolf.isSitting()) {
                        wolf.setSitting(true);
                        forced++;
                    }
                }
                if (forced > 0) {
                    player.sendMessage("§aYour wolves sit diligently!");
                } else {
                    player.sendMessage("§cNo standing wolves found.");
                }
                sneakDataMap.remove(playerId);
                return;
            }

            // Standing owned wolves always come. Sitting ones are stood up and moved only when the
            // hold item is in hand and summon-sitting is on.
            boolean holding = inHand.equals(holdMaterial);
            int teleported = 0;
            for (Wolf wolf : world.getEntitiesByClass(Wolf.class)) {
                if (wolf.isTamed() && wolf.getOwnerUniqueId().equals(playerId)) {
                    if (!wolf.isSitting()) {
                        wolf.teleport(player.getLocation());
                        teleported++;
                    } else if (holding && summonSitting) {
                        wolf.setSitting(false);
                        wolf.teleport(player.getLocation());
                        teleported++;
                    }
                }
            }
            // No message is sent when nothing was moved, unlike the other branches.
            if (teleported > 0) {
                player.sendMessage("§aYour wolves have been summoned!");
            }
            // Resets the run whether or not any wolf was moved.
            sneakDataMap.remove(playerId);
        }
    }

    // Scans upward from base for the first column of requiredHeight passable blocks; null if none in range
    private Location findOpenSpaceAbove(Location base, int minOffset, int maxOffset, int requiredHeight) {
        // Works on the block grid of base. The X and Z of base stay fixed and only Y varies.
        World world = base.getWorld();
        int startY = base.getBlockY() + minOffset;
        int endY = base.getBlockY() + maxOffset;
        // Both ends are inclusive, so minOffset 4 and maxOffset 30 test 27 start rows, each
        // needing requiredHeight blocks clear above it.
        for (int y = startY; y <= endY; y++) {
            Location check = new Location(world, base.getBlockX(), y, base.getBlockZ());
            boolean clear = true;
            for (int h = 0; h < requiredHeight; h++) {
                // clone keeps check at the start row, because Location.add changes the object it
                // is called on.
                if (!check.clone().add(0, h, 0).getBlock().isPassable()) {
                    clear = false;
                    break;
                }
            }
            // The centre of the column that was checked; Y is the block-aligned start of the
            // clear column.
            if (clear) return check.add(0.5, 0, 0.5);
        }
        // Returned when no start row in range has a clear column.
        return null;
    }

    /**
     * Scans the claim file from the top on every call and returns the owner UUID from the first
     * matching line. It returns null when the file is missing, nothing matches, or reading fails.
     * A malformed owner field makes UUID.fromString throw IllegalArgumentException.
     */
    public UUID getGhastOwner(UUID ghastUUID) {
        File dataFile = new File(getDataFolder(), "happyghasts.txt");
        if (!dataFile.exists()) return null;
        try (BufferedReader reader = new BufferedReader(new FileReader(dataFile))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split(":");
                if (parts.length == 3 && parts[2].equals(ghastUUID.toString())) {
                    return UUID.fromString(parts[1]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same scan as getGhastOwner, but it returns the name stored when the claim was written.
     * onCommand calls it only after getGhastOwner has found a claim, so the file is read twice.
     */
    public String getGhastOwnerName(UUID ghastUUID) {
        File dataFile = new File(getDataFolder(), "happyghasts.txt");
        if (!dataFile.exists()) return null;
        try (BufferedReader reader = new BufferedReader(new FileReader(dataFile))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split(":");
                if (parts.length == 3 && parts[2].equals(ghastUUID.toString())) {
                    return parts[0];
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Collects the ghast UUID of every line whose owner field matches the player. The list is
     * empty when the file is missing, nothing matches, or a read fails.
     */
    private List<UUID> getOwnedGhasts(UUID playerUUID) {
        List<UUID> ownedGhasts = new ArrayList<>();
        File dataFile = new File(getDataFolder(), "happyghasts.txt");
        if (!dataFile.exists()) return ownedGhasts;
        try (BufferedReader reader = new BufferedReader(new FileReader(dataFile))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split(":");
                if (parts.length == 3 && parts[1].equals(playerUUID.toString())) {
                    ownedGhasts.add(UUID.fromString(parts[2]));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ownedGhasts;
    }
}
