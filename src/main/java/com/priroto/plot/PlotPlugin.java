/*
 * Plug-in entry point: onEnable loads config.yml, fetches licence data, builds the managers,
 * registers listeners, creates the plot world, wires the plot command, hooks Vault and
 * PlaceholderAPI when they are installed, schedules three repeating tasks and registers a
 * PublicAPI service. Other classes reach the shared managers through the getters, and several of
 * these stay null until onEnable has set them. The listeners are registered before the world is
 * created so that world-load handling sees it. onDisable saves plot data when the plot manager
 * exists.
 */
package com.priroto.plot;

import com.priroto.plot.commands.CommandRegistry;
import com.priroto.plot.commands.PlotAdminSubCommand;
import com.priroto.plot.commands.PlotCommand;
import com.priroto.plot.generator.PlotChunkGenerator;
import com.priroto.plot.listeners.PlotWandListener;
import com.priroto.plot.listeners.ReportListener;
import com.priroto.plot.listeners.VoidFallListener;
import com.priroto.plot.listeners.WorldSetupListener;
import com.priroto.plot.managers.BackupManager;
import com.priroto.plot.managers.MapManager;
import com.priroto.plot.managers.PlotBlockCache;
import com.priroto.plot.managers.PlotManager;
import com.priroto.plot.managers.SelectionManager;
import com.priroto.plot.managers.TemplateManager;
import com.priroto.plot.managers.WorldEditManager;
import com.priroto.plot.placeholder.PlotPlaceholderExpansion;
import com.priroto.plot.tasks.ExpiredPlotCleanupTask;
import com.priroto.plot.tasks.PlotBackupTask;
import com.priroto.plot.tasks.PlotFillTask;
import com.priroto.plot.utils.LicenseUtil;
import com.priroto.plotAPI.PublicAPI;

import dev.dejvokep.boostedyaml.YamlDocument;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.WorldCreator;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in's main class: builds the managers, the plot world, the command, listeners and timed
 * tasks, and offers the public API as a service.
 */
public class PlotPlugin extends JavaPlugin {
    /**
     * A new random value each time this class is loaded.
     */
    private static final String sessionKey = UUID.randomUUID().toString();
    /** Whether this is the marketplace build; this one is not. */
    private static final boolean BBB = false;
    /**
     * At 20 ticks per second, 20 * 60 * 60 = 72000 ticks is one hour.
     */
    private static final long HOUR = 20L * 60 * 60;

    /**
     * Stays null when config.yml cannot be read.
     */
    private YamlDocument cfg;
    private LicenseUtil.LicenseData license;
    private PlotManager plotManager;
    private TemplateManager templateManager;
    /**
     * Holds the PlotBlockCache that getRoadManager returns.
     */
    private PlotBlockCache roadManager;
    /**
     * Built with the plug-in object itself, unlike the managers that take this and are created in
     * onEnable.
     */
    private final MapManager mapManager = new MapManager();
    private BackupManager backupManager;
    private final WorldEditManager worldEditManager = new WorldEditManager();
    private final CommandRegistry commandRegistry = new CommandRegistry();
    private PlotCommand plotCommand;
    private Economy economy;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        try {
            // Defaults come from the config.yml bundled in the jar; on an IOException enabling
            // carries on and getCfg returns null.
            cfg = YamlDocument.create(new File(getDataFolder(), "config.yml"), getResource("config.yml"));
        } catch (IOException e) {
            getLogger().severe("Could not read config.yml: " + e.getMessage());
        }
        // Premium features need a licence the licence server confirms.
        license = LicenseClient.authenticate(this);

        // Must exist before the world is created, since the world name and the chunk generator
        // both come from it.
        plotManager = new PlotManager(this);
        templateManager = new TemplateManager(this);
        backupManager = new BackupManager(this);
        roadManager = new PlotBlockCache(this);
        // Listeners first, so that WorldSetupListener sees the plot world load.
        getServer().getPluginManager().registerEvents(new WorldSetupListener(this), this);
        getServer().getPluginManager().registerEvents(new VoidFallListener(this), this);
        getServer().getPluginManager().registerEvents(new ReportListener(this), this);
        getServer().getPluginManager().registerEvents(new PlotWandListener(this, new SelectionManager()), this);
        // Loads the world of that name, or creates it with PlotChunkGenerator.
        new WorldCreator(plotManager.getWorldName()).generator(new PlotChunkGenerator(plotManager, this)).createWorld();

        // Only the admin subcommand is registered here, so other names reach the Unknown
        // subcommand reply.
        commandRegistry.register(new PlotAdminSubCommand(this));
        plotCommand = new PlotCommand(this);
        // The plot command must be declared in plugin.yml; otherwise getCommand returns null and
        // this line throws.
        getCommand("plot").setExecutor(plotCommand);

        // economy stays null without Vault or without a registered Economy provider, so getEconomy
        // callers must check for null.
        if (getServer().getPluginManager().getPlugin("Vault") != null) {
            RegisteredServiceProvider<Economy> provider = getServer().getServicesManager().getRegistration(Economy.class);
            if (provider != null) economy = provider.getProvider();
        }
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new PlotPlaceholderExpansion(this).register();
        }

        // 72000 ticks of delay and period: the first run comes an hour after enabling, then one
        // every hour.
        new ExpiredPlotCleanupTask(this).runTaskTimer(this, HOUR, HOUR);
        // 24 * 72000 = 1,728,000 ticks, so backups run once a day, the first a day after enabling.
        getServer().getScheduler().runTaskTimer(this, new PlotBackupTask(this), 24 * HOUR, 24 * HOUR);
        // 1200 ticks, so once a minute.
        getServer().getScheduler().runTaskTimer(this, new PlotFillTask(this), 20L * 60, 20L * 60);
        new UpdateChecker(this).checkForUpdates(getConfig().getString("update-url", ""));

        // Registered last, so API users find every manager already built.
        getServer().getServicesManager().register(PublicAPI.class, new PlotApi(this), this, ServicePriority.Normal);
    }

    @Override
    public void onDisable() {
        // The null check covers an onEnable that failed before the plot manager was set.
        if (plotManager != null) plotManager.save();
    }

    public static String getSessionKey() { return sessionKey; }

    public YamlDocument getCfg() { return cfg; }
    public PlotManager getPlotManager() { return plotManager; }
    public TemplateManager getTemplateManager() { return templateManager; }
    public PlotBlockCache getRoadManager() { return roadManager; }
    public MapManager getMapManager() { return mapManager; }
    public BackupManager getBackupManager() { return backupManager; }
    public WorldEditManager getWorldEditManager() { return worldEditManager; }
    public CommandRegistry getCommandRegistry() { return commandRegistry; }
    public PlotCommand getPlotCommand() { return plotCommand; }
    public Economy getEconomy() { return economy; }
    /**
     * True only when authentication returned licence data.
     */
    public boolean isPremium() { return license != null; }
    public boolean getBBB() { return BBB; }
    /**
     * One plot per player unless max-plots is configured.
     */
    public int getMaxOwnablePlots() { return getConfig().getInt("max-plots", 1); }
    public boolean isDebugEnabled() { return getConfig().getBoolean("debug", false); }

    public void debug(String message) {
        if (isDebugEnabled()) getLogger().info("[debug] " + message);
    }
}
