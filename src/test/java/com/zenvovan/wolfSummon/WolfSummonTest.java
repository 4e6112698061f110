/*
 * Drives the WolfSummon plug-in end to end: each test resets Bukkit, loads the plug-in from the
 * test classpath into a fresh temporary plugins folder, then fires sneak press-and-release events
 * and dispatches commands as Steve or the console. Results are read three ways: pet positions
 * compared as coordinate strings with Steve's, replies captured by redirecting System.out, where
 * every CommandSender prints, and log lines gathered from the WolfSummon logger. configure edits
 * the config.yml written on enable and then reloads it. Six presses are used because five are
 * shown not to summon by default.
 */
package com.zenvovan.wolfSummon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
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
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

/** Each test runs the plug-in as the stand-in server loads it, from a fresh server and data folder. */
class WolfSummonTest {
    /**
     * Kept in a static field because java.util.logging holds loggers only weakly, and a collected
     * logger would lose the handler below; LOGS sees only records published to this logger or
     * passed up from its children.
     */
    private static final Logger LOG = Logger.getLogger("WolfSummon");
    private static final List<String> LOGS = new ArrayList<>();

    static {
        LOG.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                // getMessage is the raw text before any parameters are filled in, so assertions
                // compare against the unformatted message.
                LOGS.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    /**
     * JUnit gives each test a new empty folder; the plug-in's data folder becomes
     * pluginsDir/WolfSummon, as file() resolves.
     */
    @TempDir
    File pluginsDir;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final PrintStream stdout = System.out;
    /**
     * CommandSender's only abstract method is getName, so this lambda is a sender whose replies
     * print as "CONSOLE: ...".
     */
    private final CommandSender console = () -> "CONSOLE";
    private final World world = new World();
    /**
     * Pets and ghasts spawn here, 20 blocks from Steve at 0 64 0, so ending on Steve's exact
     * position means the pet was summoned.
     */
    private final Location far = new Location(world, 20, 64, 5);
    private final Player steve = world.spawn(new Location(world, 0, 64, 0), new Player("Steve"));
    private WolfSummon plugin;

    @BeforeEach
    void start() throws Exception {
        // Redirected before enabling so anything printed during enable is captured too; autoflush
        // makes each println visible at once.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        LOGS.clear();
        enable();
    }

    @AfterEach
    void restoreOut() {
        System.setOut(stdout);
    }

    private void enable() throws Exception {
        // Without the reset, a second enable in one test would append a second listener, and every
        // sneak would be counted by both plug-in instances.
        Bukkit.reset();
        // plugin.yml is read through the test class loader, so the plug-in's resources must be on
        // the test classpath.
        plugin = (WolfSummon) Bukkit.getPluginManager().loadPlugin(getClass().getClassLoader(), pluginsDir);
    }

    private Path file(String name) {
        return pluginsDir.toPath().resolve("WolfSummon").resolve(name);
    }

    private String output() {
        return out.toString(StandardCharsets.UTF_8);
    }

    /** Sets one key in config.yml, then reloads it from the console. */
    private void configure(String key, String value) throws Exception {
        // (?m) lets ^ match at each line start, so the whole first line beginning with the key is
        // replaced: for cat-item and stick, "cat-item: <old>" becomes "cat-item: stick". A key
        // with no line leaves the file unchanged.
        Files.writeString(file("config.yml"),
                Files.readString(file("config.yml")).replaceFirst("(?m)^" + key + ":.*", key + ": " + value));
        Bukkit.dispatchCommand(console, "wolfsummon reload");
    }

    /** Presses and releases sneak n times. */
    private void sneak(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            // Each press is followed by a release; the tests rely on releases not adding to the
            // count.
            Bukkit.getPluginManager().callEvent(new PlayerToggleSneakEvent(steve, true));
            Bukkit.getPluginManager().callEvent(new PlayerToggleSneakEvent(steve, false));
        }
    }

    private void hold(Material item) {
        steve.getInventory().mainHand = new ItemStack(item);
    }

    private <T extends Tameable> T pet(T animal, UUID owner, boolean sitting, boolean leashed) {
        animal.owner = owner;
        animal.sitting = sitting;
        animal.leashed = leashed;
        return world.spawn(far, animal);
    }

    private HappyGhast claimed(boolean leashed) {
        HappyGhast ghast = world.spawn(far, new HappyGhast());
        ghast.leashed = leashed;
        // happyclaim reads the rider's vehicle, so Steve is seated only for the command and then
        // left on foot for later sneaks.
        steve.vehicle = ghast;
        Bukkit.dispatchCommand(steve, "happyclaim");
        steve.vehicle = null;
        return ghast;
    }

    private static String where(Entity entity) {
        Location loc = entity.getLocation();
        return loc.getX() + " " + loc.getY() + " " + loc.getZ();
    }

    /**
     * Exact string equality: a pet placed even slightly off Steve's coordinates, such as at a
     * block centre, does not count as having come.
     */
    private boolean came(Entity entity) {
        return where(entity).equals(where(steve));
    }

    @Test
    void enableWritesEveryDefaultKeepsSetValuesAndLogs() throws Exception {
        Files.writeString(file("config.yml"), "required-sneaks: 2\n");
        enable();
        Map<String, Object> config = new Yaml().load(Files.readString(file("config.yml")));
        // Counts all top-level keys once the defaults are added; it must change when a default key
        // is added or removed.
        assertEquals(17, config.size());
        assertEquals(2, config.get("required-sneaks"));
        Wolf wolf = pet(new Wolf(), steve.getUniqueId(), false, false);
        sneak(2);
        assertTrue(came(wolf));
        assertTrue(LOGS.contains("Wolf Summon plugin enabled."));
        Bukkit.getPluginManager().disablePlugins();
        assertTrue(LOGS.contains("Wolf Summon plugin disabled."));
    }

    @Test
    void anInvalidItemNameFallsBackToItsDefault() throws Exception {
        Cat cat = pet(new Cat(), steve.getUniqueId(), false, false);
        configure("cat-item", "NOT_AN_ITEM");
        assertTrue(LOGS.contains("Invalid cat-item: NOT_AN_ITEM. Defaulting to COOKED_COD."));
        hold(Material.COOKED_COD);
        sneak(6);
        assertTrue(came(cat));
    }

    @Test
    void reloadAppliesAnEditedItem() throws Exception {
        Cat cat = pet(new Cat(), steve.getUniqueId(), false, false);
        configure("cat-item", "stick");
        assertTrue(output().contains("CONSOLE: §aWolfSummon config reloaded!"));
        hold(Material.STICK);
        sneak(6);
        assertTrue(came(cat));
    }

    @Test
    void reloadRecreatesADeletedConfigAndOtherArgumentsShowTheUsage() throws Exception {
        Files.delete(file("config.yml"));
        Bukkit.dispatchCommand(console, "wolfsummon reload");
        assertTrue(output().contains("CONSOLE: §aDefault config file recreated."));
        assertTrue(Files.readString(file("config.yml")).contains("hold-item: STICK"));
        // Any argument other than reload is expected to get this usage line.
        Bukkit.dispatchCommand(steve, "wolfsummon");
        assertTrue(output().contains("Steve: /wolfsummon reload"));
    }

    @Test
    void happyClaimRecordsTheRiderAndNamesThemToALaterRider() throws Exception {
        HappyGhast ghast = claimed(false);
        UUID id = ghast.getUniqueId();
        assertEquals(List.of("Steve:" + steve.getUniqueId() + ":" + id), Files.readAllLines(file("happyghasts.txt")));
        assertEquals(steve.getUniqueId(), plugin.getGhastOwner(id));
        assertEquals("Steve", plugin.getGhastOwnerName(id));
        Player alex = world.spawn(far, new Player("Alex"));
        alex.vehicle = ghast;
        Bukkit.dispatchCommand(alex, "happyclaim");
        assertTrue(output().contains("Alex: §aThis Happy Ghast belongs to Steve"));
        // Alex only hears the owner's name; the file still holds Steve's single line.
        assertEquals(1, Files.readAllLines(file("happyghasts.txt")).size());
    }

    @Test
    void happyClaimNeedsAPlayerRidingAGhast() {
        Bukkit.dispatchCommand(steve, "happyclaim");
        Bukkit.dispatchCommand(console, "happyclaim");
        assertTrue(output().contains("Steve: §cYou are not riding a HappyGhast!"));
        assertTrue(output().contains("CONSOLE: /happyclaim"));
        assertFalse(Files.exists(file("happyghasts.txt")));
    }

    @Test
    void ownWolvesComeAndSittingOnesOnlyWithTheHoldItem() throws Exception {
        Wolf standing = pet(new Wolf(), steve.getUniqueId(), false, false);
        Wolf sitting = pet(new Wolf(), steve.getUniqueId(), true, false);
        Wolf untamed = pet(new Wolf(), null, false, false);
        Wolf others = pet(new Wolf(), UUID.randomUUID(), false, false);
        sneak(6);
        assertTrue(came(standing));
        // An empty hand brings only the owner's standing wolves, not sitting, untamed or other
        // players' ones.
        assertFalse(came(sitting) || came(untamed) || came(others));
        // STICK is the hold-item default seen in the recreated config; it also brings sitting
        // wolves and stands them up.
        hold(Material.STICK);
        sneak(6);
        assertTrue(came(sitting));
        assertFalse(sitting.isSitting());
    }

    @Test
    void forceItemSitsStandingWolves() throws Exception {
        Wolf wolf = pet(new Wolf(), steve.getUniqueId(), false, false);
        // BONE sits standing wolves where they are instead of bringing them, so the second round
        // finds none standing.
        hold(Material.BONE);
        sneak(6);
        assertTrue(wolf.isSitting());
        assertFalse(came(wolf));
        sneak(6);
        assertTrue(output().contains("Steve: §cNo standing wolves found."));
    }

    @Test
    void catItemBringsStandingCatsAndCatForceSittingOnes() throws Exception {
        Cat standing = pet(new Cat(), steve.getUniqueId(), false, false);
        Cat sitting = pet(new Cat(), steve.getUniqueId(), true, false);
        hold(Material.COOKED_COD);
        sneak(6);
        assertTrue(came(standing));
        assertFalse(came(sitting));
        hold(Material.FEATHER);
        sneak(6);
        assertTrue(came(sitting));
    }

    @Test
    void claimedGhastsComeToTheCentreOfTheOpenColumnAbove() throws Exception {
        steve.teleport(new Location(world, 10.7, 64, 3.2));
        HappyGhast free = claimed(false);
        HappyGhast leashed = claimed(true);
        HappyGhast unclaimed = world.spawn(far, new HappyGhast());
        hold(Material.SNOWBALL);
        sneak(6);
        // Steve's block is x 10, z 3 (floors of 10.7 and 3.2), so its centre is 10.5, 3.5; the
        // ghast lands four blocks above his feet at 64, at 68.
        assertEquals("10.5 68.0 3.5", where(free));
        // SNOWBALL skips leashed ghasts; GHAST_TEAR, next, brings them, but never an unclaimed
        // one.
        assertEquals("20.0 64.0 5.0", where(leashed));
        hold(Material.GHAST_TEAR);
        sneak(6);
        assertEquals("10.5 68.0 3.5", where(leashed));
        assertEquals("20.0 64.0 5.0", where(unclaimed));
    }

    @Test
    void aGhastStaysWithoutAnOpenColumnAbove() throws Exception {
        // A stone every third block leaves no 4 passable blocks from 68 to 97.
        for (int y = 68; y <= 97; y += 3) {
            // Keys are List.of(x, y, z), as Block.getType looks them up; only Steve's column at x
            // 0, z 0 is filled.
            world.blocks.put(List.of(0, y, 0), Material.STONE);
        }
        HappyGhast ghast = claimed(false);
        hold(Material.SNOWBALL);
        sneak(6);
        assertEquals("20.0 64.0 5.0", where(ghast));
        assertTrue(output().contains("Steve: §cNo safe space found above you!"));
    }

    @Test
    void nautilusesComeOnlyInOrOnWater() throws Exception {
        Nautilus free = pet(new Nautilus(), steve.getUniqueId(), false, false);
        Nautilus leashed = pet(new Nautilus(), steve.getUniqueId(), false, true);
        hold(Material.PUFFERFISH);
        sneak(6);
        assertTrue(output().contains("Steve: §cYou must be in water to call your Nautilus."));
        assertFalse(came(free));
        // Water in the block under Steve's feet, at y 63, is enough to count as being in water.
        world.blocks.put(List.of(0, 63, 0), Material.WATER);
        sneak(6);
        assertTrue(came(free));
        // PUFFERFISH brings only unleashed nautiluses; NAUTILUS_SHELL then brings the leashed one
        // too.
        assertFalse(came(leashed));
        hold(Material.NAUTILUS_SHELL);
        sneak(6);
        assertTrue(came(leashed));
    }

    @Test
    void horseItemBringsUnleashedHorsesAndHorseForceAll() throws Exception {
        Horse free = pet(new Horse(), steve.getUniqueId(), false, false);
        Horse leashed = pet(new Horse(), steve.getUniqueId(), false, true);
        hold(Material.WHEAT);
        sneak(6);
        assertTrue(came(free));
        assertFalse(came(leashed));
        hold(Material.CARROT);
        sneak(6);
        assertTrue(came(leashed));
    }

    @Test
    void onlyPressesCountAndTheCountStartsAgainAfterASummon() throws Exception {
        Wolf wolf = pet(new Wolf(), steve.getUniqueId(), false, false);
        sneak(5);
        assertFalse(came(wolf));
        sneak(1);
        assertTrue(came(wolf));
        wolf.teleport(far);
        sneak(5);
        // Five more presses do not summon: after the sixth the count started again from zero, not
        // from six.
        assertFalse(came(wolf));
    }

    @Test
    void aGapLongerThanTheWindowStartsTheCountAgain() throws Exception {
        // With a window of 100 and a 200 ms pause, the five earlier presses expire: 5 then 1 does
        // not summon, while that 1 plus 5 more makes six inside the window.
        configure("time-window", "100");
        Wolf wolf = pet(new Wolf(), steve.getUniqueId(), false, false);
        sneak(5);
        Thread.sleep(200);
        sneak(1);
        assertFalse(came(wolf));
        sneak(5);
        assertTrue(came(wolf));
    }

    @Test
    void withPermissionsOnOnlyPlayersWithTheNodeSummon() throws Exception {
        configure("use-permissions", "true");
        Wolf wolf = pet(new Wolf(), steve.getUniqueId(), false, false);
        sneak(6);
        assertFalse(came(wolf));
        steve.permissions.add("wolfsummon.use");
        sneak(6);
        assertTrue(came(wolf));
    }
}
