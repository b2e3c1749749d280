/*
 * The contract other plug-ins use to look up plots by location, owner or id, change their trust,
 * bans and report state, and claim, reset or delete them. It also exposes the plug-in's managers,
 * config, economy and plugin instance. Plots cross the boundary as IPlot and PlotId, not as the
 * concrete model class.
 */
package com.priroto.plotAPI;

import com.priroto.plotAPI.enums.ClaimResult;
import com.priroto.plotAPI.enums.PlotResetResult;
import com.priroto.plotAPI.enums.ReportStatus;
import com.priroto.plotAPI.model.IPlot;
import com.priroto.plotAPI.model.PlotId;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plot plug-in's public API, for other plug-ins.
 */
public interface PublicAPI {
    ReportStatus getStatus(IPlot plot);
    void setStatus(IPlot plot, ReportStatus status);
    UUID getReporterUUID(IPlot plot);
    void setReporterUUID(IPlot plot, UUID uuid);
    IPlot getPlotAt(Location location);
    List<IPlot> getPlotsByOwner(UUID owner);
    IPlot getPlotById(PlotId id);
    IPlot getPlotById(String worldName, PlotId id);
    int getPlotCount(UUID uuid);
    Collection<IPlot> getAllPlots();
    boolean isTrusted(IPlot plot, UUID uuid);
    boolean isBanned(IPlot plot, UUID uuid);
    void banPlayer(IPlot plot, UUID uuid);
    void unbanPlayer(IPlot plot, UUID uuid);
    UUID getPlotOwner(IPlot plot);
    Location getPlotCenter(IPlot plot);
    void trustPlayer(IPlot plot, UUID uuid);
    void untrustPlayer(IPlot plot, UUID uuid);
    Set<UUID> getTruestedPlayers(IPlot plot);
    Set<UUID> getBannedPlayers(IPlot plot);
    ClaimResult claimPlot(Player player);
    void resetPlot(IPlot plot);
    CompletableFuture<PlotResetResult> deletePlot(Player player, IPlot plot);
    boolean canBeClaimed(IPlot plot);
    double getAverageRating(IPlot plot);
    boolean isPremium();
    /**
     * The managers come back as Object, so the interface names no implementing class and callers
     * must cast to use them.
     */
    Object getPlotManager();
    Object getWorldEditManager();
    Object getMapManager();
    int getMaxOwnablePlots();
    boolean getBBB();
    JavaPlugin getPlugin();
    IConfigAPI getConfig();
    String getSessionKey();
    String getServerID();
    Object getCommandRegistry();
    Economy getVault();
}
