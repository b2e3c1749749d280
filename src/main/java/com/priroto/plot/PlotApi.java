package com.priroto.plot;

import com.priroto.plot.api.YamlConfig;
import com.priroto.plot.managers.PlotManager;
import com.priroto.plot.model.Plot;
import com.priroto.plotAPI.IConfigAPI;
import com.priroto.plotAPI.PublicAPI;
import com.priroto.plotAPI.enums.ClaimResult;
import com.priroto.plotAPI.enums.PlotResetResult;
import com.priroto.plotAPI.enums.ReportStatus;
import com.priroto.plotAPI.model.IPlot;
import com.priroto.plotAPI.model.PlotId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import strings.crypt.primary.ObfuscatedStringTable;

/**
 * Bridges the public plot API to this plugin. Every IPlot argument is cast to Plot, so only plots
 * created by this plugin may be passed in; any other implementation throws ClassCastException.
 */
public class PlotApi implements PublicAPI {

    private final PlotManager plotManager;
    private final PlotPlugin plugin;

    private static int launchTime = (int)System.nanoTime();

    public PlotApi(PlotPlugin plugin) {
        this.plugin = plugin;
        // The manager is captured once here, so a manager the plugin swaps in later is not seen by
        // methods using this field.
        this.plotManager = plugin.getPlotManager();
    }

    @Override
    public ReportStatus getStatus(IPlot plot) {
        return plot.getStatus();
    }

    @Override
    public void setStatus(IPlot plot, ReportStatus status) {
        plot.setStatus(status);
        // Status changes are written out at once. Reporter, ban and unban calls do not call save()
        // themselves.
        plotManager.save();
    }

    @Override
    public UUID getReporterUUID(IPlot plot) {
        return plot.getReporterUUID();
    }

    @Override
    public void setReporterUUID(IPlot plot, UUID uuid) {
        plot.setReporterUUID(uuid);
    }

    @Override
    public IPlot getPlotAt(Location location) {
        return plotManager.getPlotAt(location);
    }

    @Override
    public List<IPlot> getPlotsByOwner(UUID owner) {
        // Callers get a fresh list, so adding or removing entries does not touch the manager's
        // collection. The Plot objects inside are still shared.
        return new ArrayList<>(plotManager.getPlotsByOwner(owner));
    }

    @Override
    public IPlot getPlotById(PlotId id) {
        // Looks up the plot in the world named by config, with a fallback when the key is absent.
        // Use the two-argument overload for any other world.
        String worldName = plugin.getConfig().getString(ObfuscatedStringTable.wipeToString(ObfuscatedStringTable.decodeAes(2)), ObfuscatedStringTable.wipeToString(ObfuscatedStringTable.decodeSecond(5)));
        return plotManager.getPlot(worldName, id);
    }

    @Override
    public IPlot getPlotById(String worldName, PlotId id) {
        return plotManager.getPlot(worldName, id);
    }

    @Override
    public int getPlotCount(UUID uuid) {
        return plotManager.getPlotsByOwner(uuid).size();
    }

    @Override
    public Collection<IPlot> getAllPlots() {
        return new ArrayList<>(plotManager.getAllPlots());
    }

    @Override
    public boolean isTrusted(IPlot plot, UUID uuid) {
        return ((Plot) plot).isMember(uuid);
    }

    @Override
    public boolean isBanned(IPlot plot, UUID uuid) {
        return ((Plot) plot).isBanned(uuid);
    }

    @Override
    public void banPlayer(IPlot plot, UUID uuid) {
        ((Plot) plot).addBanned(uuid);
    }

    @Override
    public void unbanPlayer(IPlot plot, UUID uuid) {
        ((Plot) plot).removeBanned(uuid);
    }

    @Override
    public UUID getPlotOwner(IPlot plot) {
        return ((Plot) plot).getOwner();
    }

    @Override
    public Location getPlotCenter(IPlot plot) {
        return plotManager.getPlotCenter(((Plot) plot).getWorldName(), ((Plot) plot).getId());
    }

    @Override
    public void trustPlayer(IPlot plot, UUID uuid) {
        ((Plot) plot).addMember(uuid);
        plotManager.save();
    }

    @Override
    public void untrustPlayer(IPlot plot, UUID uuid) {
        ((Plot) plot).removeMember(uuid);
        plotManager.save();
    }

    @Override
    public Set<UUID> getTruestedPlayers(IPlot plot) {
        return ((Plot) plot).getMembers();
    }

    @Override
    public Set<UUID> getBannedPlayers(IPlot plot) {
        return ((Plot) plot).getBanned();
    }

    @Override
    public ClaimResult claimPlot(Player player) {
        return plotManager.claimPlot(player);
    }

    @Override
    public void resetPlot(IPlot plot) {
        plugin.getPlotManager().resetPlot((Plot) plot);
    }

    @Override
    public CompletableFuture<PlotResetResult> deletePlot(Player player, IPlot plot) {
        // The plot both receives the call and is passed as its own target.
        return ((Plot)plot).deletePlot(player, (Plot) plot);
    }

    @Override
    public boolean canBeClaimed(IPlot plot) {
        return !((Plot) plot).hasOwner();
    }

    @Override
    public double getAverageRating(IPlot plot) {
        return ((Plot) plot).getAverageRating();
    }

    @Override
    public boolean isPremium() {
        return plugin.isPremium();
    }

    @Override
    public Object getPlotManager() {
        return plugin.getPlotManager();
    }

    @Override
    public Object getWorldEditManager() {
        return plugin.getWorldEditManager();
    }

    @Override
    public Object getMapManager() {
        return plugin.getMapManager();
    }

    @Override
    public int getMaxOwnablePlots() {
        return plugin.getMaxOwnablePlots();
    }

    @Override
    public boolean getBBB() {
        return plugin.getBBB();
    }

    @Override
    public JavaPlugin getPlugin() {
        return plugin;
    }

    @Override
    public IConfigAPI getConfig() {
        // Builds a new wrapper on every call around the plugin's current config.
        return new YamlConfig(plugin.getCfg());
    }

    @Override
    public String getSessionKey() {
        return PlotPlugin.getSessionKey();
    }

    @Override
    public String getServerID() {
        return ServerIdentifier.getServerId(plugin);
    }

    @Override
    public Object getCommandRegistry() {
        return plugin.getCommandRegistry();
    }

    @Override
    public Economy getVault() {
        return plugin.getEconomy();
    }
}
