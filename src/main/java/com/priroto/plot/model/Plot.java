/*
 * Holds one grid cell's state in memory. PlotManager creates it, fills it on load and writes it
 * back on save, while callers change it through the setters. The member, banned and rating
 * collections are returned directly, so changes made through those getters are what gets saved.
 * Ownership changes go through setOwner, which also resets the members.
 */
package com.priroto.plot.model;

import com.priroto.plot.managers.PlotManager;
import com.priroto.plotAPI.enums.PlotResetResult;
import com.priroto.plotAPI.enums.ReportStatus;
import com.priroto.plotAPI.model.IPlot;
import com.priroto.plotAPI.model.PlotId;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.entity.Player;

/**
 * One cell of the plot grid in one world, with its owner, trusted members, banned players,
 * ratings and report state.
 */
public class Plot implements IPlot {
    private final PlotManager manager;
    private final String worldName;
    private final PlotId id;
    private UUID owner;
    private String name;
    private long lastActivity;
    private final Set<UUID> members = new HashSet<>();
    private final Set<UUID> banned = new HashSet<>();
    /**
     * Keyed by rater, so each player has one rating, and a new rating replaces the old one.
     */
    private final Map<UUID, Integer> ratings = new HashMap<>();
    private ReportStatus status = ReportStatus.NONE;
    private UUID reporterUUID;

    public Plot(PlotManager manager, String worldName, PlotId id) {
        this.manager = manager;
        this.worldName = worldName;
        this.id = id;
    }

    @Override public PlotId getId() { return id; }
    public String getWorldName() { return worldName; }
    public UUID getOwner() { return owner; }
    public boolean hasOwner() { return owner != null; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public long getLastActivity() { return lastActivity; }
    public void setLastActivity(long lastActivity) { this.lastActivity = lastActivity; }
    public Set<UUID> getMembers() { return members; }
    public Set<UUID> getBanned() { return banned; }
    public Map<UUID, Integer> getRatings() { return ratings; }
    @Override public ReportStatus getStatus() { return status; }
    @Override public void setStatus(ReportStatus status) { this.status = status; }
    @Override public UUID getReporterUUID() { return reporterUUID; }
    @Override public void setReporterUUID(UUID uuid) { this.reporterUUID = uuid; }

    /**
     * A new owner starts the plot afresh: members are dropped. Null unclaims the plot.
     */
    public void setOwner(UUID owner) {
        this.owner = owner;
        // Members are cleared even when the same owner is set again.
        members.clear();
        // Only unclaiming drops the name. A new owner keeps the old name until the caller sets
        // one, as claimPlot does.
        if (owner == null) name = null;
    }

    public boolean isMember(UUID uuid) { return members.contains(uuid); }
    public void addMember(UUID uuid) { members.add(uuid); }
    public void removeMember(UUID uuid) { members.remove(uuid); }
    public boolean isBanned(UUID uuid) { return banned.contains(uuid); }
    public void addBanned(UUID uuid) { banned.add(uuid); }
    public void removeBanned(UUID uuid) { banned.remove(uuid); }

    /** The owner and trusted members may build. */
    public boolean canBuild(UUID uuid) {
        // An unclaimed plot has a null owner, and uuid.equals(null) is false, so only members
        // pass. uuid itself must not be null.
        return uuid.equals(owner) || isMember(uuid);
    }

    public double getAverageRating() {
        // Ratings 4 and 5 give 4.5. With no ratings the result is 0.0.
        return ratings.values().stream().mapToInt(Integer::intValue).average().orElse(0.0);
    }

    /**
     * Unclaims the target plot and resets its blocks, when the player owns it.
     */
    public CompletableFuture<PlotResetResult> deletePlot(Player player, Plot target) {
        // This tests the target's owner, not this plot's. An unclaimed target always gives
        // NOT_OWNER.
        if (!player.getUniqueId().equals(target.getOwner())) {
            return CompletableFuture.completedFuture(PlotResetResult.NOT_OWNER);
        }
        // setOwner(null) drops the members and name, then bans and ratings are cleared. The blocks
        // are reset and the file saved before an already completed future is returned, so all the
        // work happens in this call.
        target.setOwner(null);
        target.banned.clear();
        target.ratings.clear();
        manager.resetPlot(target);
        manager.save();
        return CompletableFuture.completedFuture(PlotResetResult.SUCCESS);
    }
}
