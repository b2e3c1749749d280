/*
 * Runs the plug-in on an in-process server rooted in a temporary folder: before each test it
 * enables the plug-in and places the player Steve in plot 0;0, and after each test it shuts the
 * server down. Tests drive the plug-in through its PublicAPI service, Bukkit events and commands,
 * then check blocks, results, log records and saved files. Persistence tests stop the server and
 * call start() again on the same root. Tests needing Vault or PlaceholderAPI replace the default
 * server with one built by Server.create, load the helper plug-in before PlotPlugin, enable both,
 * and then call join.
 */
package com.priroto.plot;

import static org.junit.jupiter.api.Assertions.*;

import com.priroto.plot.model.Plot;
import com.priroto.plotAPI.PublicAPI;
import com.priroto.plotAPI.enums.ClaimResult;
import com.priroto.plotAPI.enums.PlotResetResult;
import com.priroto.plotAPI.enums.ReportStatus;
import com.priroto.plotAPI.events.PlotReportEvent;
import com.priroto.plotAPI.model.PlotId;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The plug-in as the stand-in server loads it from plugin.yml. */
class PlotPluginTest {
    /**
     * Fresh for each test but reused by restarts within one, so a restarted server reads what the
     * previous one saved.
     */
    @TempDir File root;
    Server server;
    PlotPlugin plugin;
    PublicAPI api;
    World world;
    Player steve;

    @BeforeEach
    void start() {
        server = Server.start(root, null, PlotPlugin.class);
        // join re-reads plug-in, API, world and player, so after any restart the fields point at
        // the current server's objects.
        join();
    }

    /** The plug-in, its API and world, and Steve standing in plot 0;0. */
    void join() {
        plugin = (PlotPlugin) server.getPluginManager().getPlugin("Plot");
        api = server.getServicesManager().getRegistration(PublicAPI.class).getProvider();
        world = Bukkit.getWorld("plotworld");
        steve = server.addPlayer("Steve");
        // At y 65 Steve stands above the grass at y 63 of plot 0;0.
        steve.teleport(new Location(world, 5, 65, 5));
    }

    @AfterEach
    void stop() {
        // Stops whichever server the test left in the field, including one a test built itself.
        server.shutdown();
    }

    @Test
    void enablesWithItsWorldAndApi() {
        assertTrue(plugin.isEnabled());
        assertNotNull(world);
        assertFalse(api.isPremium(), "no licence, no premium");
        // The grid cell is 42 blocks while the configured plot-width is 35; the template test
        // relies on the 42 to reach plot 1;0.
        assertEquals(42, plugin.getPlotManager().getPlotSize());
        assertEquals(35, api.getConfig().getInt("plot-width"));
    }

    /** Stands for the Vault plug-in. */
    public static class Vault extends JavaPlugin {}

    @Test
    void handsOnVaultsEconomy() {
        // The default server is replaced so the Economy can be registered, with Vault as its
        // owner, before PlotPlugin is loaded and enabled.
        server.shutdown();
        server = Server.create(root);
        Economy economy = new Economy() {};
        server.getServicesManager().register(Economy.class, economy,
                server.getPluginManager().loadPlugin(Vault.class), ServicePriority.Normal);
        server.getPluginManager().loadPlugin(PlotPlugin.class);
        server.getPluginManager().enablePlugins();
        join();
        // assertSame demands the very instance registered, not an equal one.
        assertSame(economy, api.getVault());
    }

    @Test
    void generatesPlotAndRoadColumns() {
        // With blank hidden text the generator starts each chunk at local x 9, lays chunk x at
        // 29 blocks a chunk, fills dirt from y 5 to 61 and puts the lower road block at y 57.
        assertEquals(Material.AIR, world.getBlockAt(8, 63, 0).getType());
        // The column at x 9 runs from bedrock at y 0 through dirt at y 61 to grass at y 63.
        assertEquals(Material.BEDROCK, world.getBlockAt(9, 0, 0).getType());
        assertEquals(Material.DIRT, world.getBlockAt(9, 61, 0).getType());
        assertEquals(Material.GRASS_BLOCK, world.getBlockAt(9, 63, 0).getType(), "x 9 is plot");
        // Chunk 1's first column is generated as x 29 + 9 = 38, which is road.
        assertEquals(Material.SMOOTH_STONE_SLAB, world.getBlockAt(16 + 9, 57, 0).getType());
        // The road column carries a slab at y 64 as well as at y 57.
        assertEquals(Material.SMOOTH_STONE_SLAB, world.getBlockAt(16 + 9, 64, 0).getType());
    }

    /** Stands for the PlaceholderAPI plug-in. */
    public static class PlaceholderAPI extends JavaPlugin {}

    @Test
    void placeholderAnswersTheOwnerOfThePlotStoodOn() {
        server.shutdown();
        server = Server.create(root);
        // Loaded ahead of PlotPlugin so it is present when the plug-ins are enabled together.
        server.getPluginManager().loadPlugin(PlaceholderAPI.class);
        server.getPluginManager().loadPlugin(PlotPlugin.class);
        server.getPluginManager().enablePlugins();
        join();
        // The claim gives plot 0;0 the owner the placeholder should answer with.
        api.claimPlot(steve);
        // The identifier and the parameter names decode blank.
        PlaceholderExpansion expansion = PlaceholderExpansion.getExpansion("");
        assertEquals("Steve", expansion.onRequest(steve, ""));
        steve.teleport(new Location(world, 38, 65, 5));
        assertEquals("", expansion.onRequest(steve, ""), "on a road");
    }

    @Test
    void reportIsLoggedWithoutEscapingTheListener() {
        // A thread-safe list lets handler calls from any thread add to it while the test reads it.
        List<LogRecord> records = new CopyOnWriteArrayList<>();
        Handler handler = new Handler() {
            @Override public void publish(LogRecord record) { records.add(record); }
            @Override public void flush() {}
            @Override public void close() {}
        };
        // Records from child loggers that pass to their parents reach this root handler; the
        // finally removes it so later tests collect nothing.
        Logger.getLogger("").addHandler(handler);
        try {
            Bukkit.getPluginManager().callEvent(new PlotReportEvent(api.getPlotAt(steve.getLocation()), "griefing"));
        } finally {
            Logger.getLogger("").removeHandler(handler);
        }
        // PlotId prints as x;z, so the expected message starts with 0;0griefing.
        assertTrue(records.stream().anyMatch(r -> r.getMessage().startsWith(new PlotId(0, 0) + "griefing")));
        assertTrue(records.stream().noneMatch(r -> r.getLevel() == Level.SEVERE), "nothing escapes the listener");
    }

    @Test
    void claimsWithinTheLimitAndKeepsPlotsAcrossRestarts() {
        assertEquals(ClaimResult.SUCCESS, api.claimPlot(steve));
        // Claiming the same plot again is refused as already claimed.
        assertEquals(ClaimResult.ALREADY_CLAIMED, api.claimPlot(steve));
        steve.teleport(new Location(world, 38, 65, 5));
        assertEquals(ClaimResult.NOT_IN_PLOT, api.claimPlot(steve), "x 38 is road");
        steve.teleport(new Location(world, -40, 65, -40));
        // With one plot already owned, a claim on plot -1;-1 is refused, matching the count of 1
        // checked after the restart.
        assertEquals(ClaimResult.LIMIT_REACHED, api.claimPlot(steve));
        assertEquals(new PlotId(-1, -1), api.getPlotAt(steve.getLocation()).getId());

        server.shutdown();
        start();
        // The re-added Steve must carry the same UUID as before for this count and the owner check
        // to match.
        assertEquals(1, api.getPlotCount(steve.getUniqueId()));
        assertEquals(steve.getUniqueId(), api.getPlotOwner(api.getPlotById("plotworld", new PlotId(0, 0))));
        assertFalse(api.canBeClaimed(api.getPlotById("plotworld", new PlotId(0, 0))));
    }

    @Test
    void trustBanAndReportStatusAreSaved() {
        Player alex = server.addPlayer("Alex");
        api.claimPlot(steve);
        Plot plot = (Plot) api.getPlotAt(steve.getLocation());
        // Before trust, Alex, who isn't the owner, can't build.
        assertFalse(plot.canBuild(alex.getUniqueId()));
        api.trustPlayer(plot, alex.getUniqueId());
        assertTrue(plot.canBuild(alex.getUniqueId()));
        api.banPlayer(plot, alex.getUniqueId());
        // Trust, ban and status are all set before the restart, so the reload shows all three were
        // saved together.
        api.setStatus(plot, ReportStatus.PENDING);

        server.shutdown();
        start();
        // The plot is fetched again because the old Plot object belongs to the stopped server.
        Plot reloaded = (Plot) api.getPlotById("plotworld", new PlotId(0, 0));
        assertTrue(api.isTrusted(reloaded, alex.getUniqueId()));
        assertTrue(api.isBanned(reloaded, alex.getUniqueId()));
        assertEquals(ReportStatus.PENDING, api.getStatus(reloaded));
    }

    @Test
    void deleteNeedsTheOwnerAndResetsTheGround() throws Exception {
        api.claimPlot(steve);
        Plot plot = (Plot) api.getPlotAt(steve.getLocation());
        world.getBlockAt(3, 70, 3).setType(Material.STONE);
        // deletePlot returns a future, so get() waits for the result; Alex isn't the owner, so
        // nothing is reset.
        assertEquals(PlotResetResult.NOT_OWNER, api.deletePlot(server.addPlayer("Alex"), plot).get());
        assertEquals(PlotResetResult.SUCCESS, api.deletePlot(steve, plot).get());
        assertFalse(plot.hasOwner());
        // The stone placed above the plot is cleared and the surface grass at y 63 is restored.
        assertEquals(Material.AIR, world.getBlockAt(3, 70, 3).getType());
        assertEquals(Material.GRASS_BLOCK, world.getBlockAt(3, 63, 3).getType());
    }

    @Test
    void templateIsCapturedAndPastedOntoAnotherPlotAndPlotsBackedUp() throws Exception {
        world.getBlockAt(2, 64, 4).setType(Material.STONE);
        plugin.getTemplateManager().captureTemplate("plotworld", new PlotId(0, 0));
        // Capturing only stores the template; it is loaded by refreshTemplates on the next line.
        assertFalse(plugin.getTemplateManager().isTemplateLoaded(), "loaded only on refresh");
        plugin.getTemplateManager().refreshTemplates("plotworld");
        // A stone in plot 1;0 at x 42 + 9 checks that pasting clears what the template lacks.
        world.getBlockAt(42 + 9, 80, 9).setType(Material.STONE);
        plugin.getTemplateManager().applyTemplate("plotworld", new PlotId(1, 0));
        // The paste finishes over a server tick, so the block checks come after tick(1).
        server.tick(1);
        // The template keeps block offsets within a 42-block cell: x 2 in plot 0;0 lands at x 44
        // in plot 1;0.
        assertEquals(Material.STONE, world.getBlockAt(42 + 2, 64, 4).getType());
        assertEquals(Material.AIR, world.getBlockAt(42 + 9, 80, 9).getType(), "the rest is cleared");

        api.claimPlot(steve);
        plugin.getBackupManager().backupPlot((Plot) api.getPlotAt(steve.getLocation()));
        // The backup file is named from world and plot id, and lists the placed stone as x y z and
        // block id.
        assertTrue(Files.readString(new File(plugin.getDataFolder(), "backups/plotworld_0_0.yml").toPath()).contains("2 64 4 minecraft:stone"));
    }

    @Test
    void wandMarksCornersOnlyWhereThePlayerMayBuild() {
        api.claimPlot(steve);
        ItemStack wand = new ItemStack(Material.STICK);
        ItemMeta meta = wand.getItemMeta();
        // The display name must match the wand name the listener checks.
        meta.setDisplayName(ChatColor.GOLD + "");
        wand.setItemMeta(meta);
        PlayerInteractEvent owner = new PlayerInteractEvent(steve, Action.LEFT_CLICK_BLOCK, wand, world.getBlockAt(3, 63, 3));
        Bukkit.getPluginManager().callEvent(owner);
        // Steve owns the plot, so his click is taken as a corner mark.
        assertTrue(owner.isCancelled(), "the corner is marked instead of breaking the block");
        Player alex = server.addPlayer("Alex");
        alex.teleport(steve.getLocation());
        PlayerInteractEvent stranger = new PlayerInteractEvent(alex, Action.LEFT_CLICK_BLOCK, wand, world.getBlockAt(3, 63, 3));
        Bukkit.getPluginManager().callEvent(stranger);
        // Alex stands in the same plot without trust, so his click passes through uncancelled.
        assertFalse(stranger.isCancelled());
    }

    @Test
    void roadBlocksAroundAPlotAreDetected() {
        assertFalse(plugin.getRoadManager().hasRoadData());
        // The stone at z 38 sits in the road beside plot 0;0, where detection should find blocks.
        world.getBlockAt(5, 60, 38).setType(Material.STONE);
        // A one-element array lets the callback lambda store the count it receives.
        int[] found = {0};
        plugin.getRoadManager().detectRoads("plotworld", new PlotId(0, 0), count -> found[0] = count);
        // Detection runs over scheduled ticks, so the count is checked only after three ticks.
        server.tick(3);
        assertTrue(found[0] > 0);
        assertTrue(plugin.getRoadManager().hasRoadData());
    }

    @Test
    void plotCommandChecksSubcommandPermissionAndPlot() {
        // Clearing first makes each command's reply land at index 0, 1, 2 and 3 in turn.
        steve.getMessages().clear();
        server.dispatchCommand(steve, "plot nothing");
        assertTrue(steve.getMessages().get(0).contains("Unknown subcommand"));
        // The admin subcommand stands under its decoded name, which is blank; its messages too.
        server.dispatchCommand(steve, "plot  x");
        assertEquals("[Plot] \u00a7c", steve.getMessages().get(1), "refused without the permission");
        // Op grants the permission the admin subcommand checks.
        steve.setOp(true);
        server.dispatchCommand(steve, "plot  x");
        assertEquals("\u00a7c", steve.getMessages().get(2), "in a plot: no such admin action");
        steve.teleport(new Location(world, 38, 65, 5));
        // The same command from the road at x 38 is refused because Steve is not in a plot.
        server.dispatchCommand(steve, "plot  x");
        assertEquals("[Plot] \u00a7c", steve.getMessages().get(3), "on a road: not in a plot");
    }
}
