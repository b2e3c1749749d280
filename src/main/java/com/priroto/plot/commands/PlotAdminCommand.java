/*
 * Runs the plot admin subcommands after a permission check, with args[1] choosing the action.
 * Template batch generation, road handling and a config write work anywhere, while template
 * capture and apply need the plot the player stands in. Batch generation is a chain of steps
 * started by the scheduler: each paste callback saves the next spiral index to the config, then
 * schedules the next step. Progress therefore survives restarts, and a step only starts after the
 * previous paste has finished. Road actions go through the road manager, whose callbacks report
 * counts and completion back to the player.
 */
package com.priroto.plot.commands;

import com.priroto.plot.PlotPlugin;
import com.priroto.plot.model.Plot;
import com.priroto.plot.utils.SchedulerUtil;
import com.priroto.plotAPI.model.PlotId;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class PlotAdminCommand {

    public static void handle(PlotPlugin plugin, CommandSender sender, String[] args) {
        // Precondition: the sender must be a Player, or this cast throws ClassCastException before
        // the permission check runs.
        Player player = (Player) sender;

        if (!player.hasPermission(app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptRc4(7)))) {
            player.sendMessage(plugin.getPlotCommand().formatMessage(app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptAes(13)), ChatColor.RED));
            return;
        }

        // args[1] is read without a length check, so callers must pass at least two elements or an
        // ArrayIndexOutOfBoundsException is thrown.
        String sub = args[1].toLowerCase();

        // These three subcommands are matched before the plot lookup below, so they work even when
        // the player stands outside every plot.
        if (sub.equals(app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptRc4(22)))) {
            handleTemplate(plugin, player, args);
            return;
        }

        if (sub.equals(app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptAes(24)))) {
            handleRoad(plugin, player, args);
            return;
        }

        if (sub.equals(app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptRc4(16)))) {
            // Writes a computed integer under a config key, and saveConfig persists it at once
            // rather than waiting for a later save.
            plugin.getConfig().set(app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptAes(1)),
                    app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptRc4(26)).length() ^ 0xf);
            plugin.saveConfig();
            player.sendMessage(ChatColor.GREEN + app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptAes(15)));
            return;
        }

        // Everything below needs the plot at the player's exact location; unlike handleRoad there
        // is no grid-cell fallback here.
        Plot plot = plugin.getPlotManager().getPlotAt(player.getLocation());
        if (plot == null) {
            player.sendMessage(plugin.getPlotCommand().formatMessage(app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptRc4(29)), ChatColor.RED));
            return;
        }

        if (sub.equals(app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptAes(21)))) {
            // Capture comes first and refresh second, so the refreshed templates for this world
            // include the plot just captured.
            plugin.getTemplateManager().captureTemplate(player.getWorld().getName(), plot.getId());
            player.sendMessage(plugin.getPlotCommand().formatMessage(app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptRc4(2)), ChatColor.GREEN));
            player.sendMessage(plugin.getPlotCommand().formatMessage(app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptAes(4)), ChatColor.YELLOW));
            plugin.getTemplateManager().refreshTemplates(player.getWorld().getName());
            player.sendMessage(plugin.getPlotCommand().formatMessage(app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptRc4(13)), ChatColor.GREEN));

        } else if (sub.equals(app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptAes(14)))) {
            // Applies the stored template to this plot, using the player's current world as the
            // target world.
            plugin.getTemplateManager().applyTemplate(player.getWorld().getName(), plot.getId());
            player.sendMessage(plugin.getPlotCommand().formatMessage(app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptRc4(0)), ChatColor.GREEN));

        } else {
            // Reached only when the player is inside a plot; outside one, an unknown subcommand
            // gets the not-in-plot message above instead.
            player.sendMessage(ChatColor.RED + app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptAes(18)));
        }
    }

    private static void handleRoad(PlotPlugin plugin, Player player, String[] args) {
        // The road action name is read from args[2], so at least three elements are required.
        if (args.length < 3) {
            player.sendMessage(ChatColor.RED + app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptRc4(1)));
            return;
        }

        String sub = args[2].toLowerCase();

        Plot plot = plugin.getPlotManager().getPlotAt(player.getLocation());
        // Falls back to the grid cell when getPlotAt finds nothing, for example when the player
        // stands on a road between plots.
        if (plot == null) {
            // Not inside a plot: resolve the plot grid cell from the block position
            int plotSize = plugin.getPlotManager().getPlotSize();
            // Math.floor on a double keeps negative coordinates in the correct cell: with plotSize
            // 64, blockX -1 gives floor(-0.016) = -1, whereas integer division would give 0;
            // blockX 130 gives 2.
            int plotX    = (int) Math.floor((double) player.getLocation().getBlockX() / plotSize);
            int plotZ    = (int) Math.floor((double) player.getLocation().getBlockZ() / plotSize);
            plot = plugin.getPlotManager().getPlot(player.getWorld().getName(),
                    new PlotId(plotX, plotZ));
        }
        if (plot == null) {
            player.sendMessage(plugin.getPlotCommand().formatMessage(app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptAes(19)), ChatColor.RED));
            return;
        }

        if (sub.equals(app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptRc4(23)))) {
            // Only detects roads and reports the count through the callback; nothing is applied.
            plugin.getRoadManager().detectRoads(player.getWorld().getName(), plot.getId(), count -> {
                if (count > 0) {
                    player.sendMessage(ChatColor.GREEN + app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptAes(28)) + count + app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptRc4(25)));
                } else {
                    player.sendMessage(ChatColor.RED + app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptAes(12)));
                }
            });

        } else if (sub.equals(app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptAes(23)))) {
            // Applies roads only when detection found some, and calls applyRoads inside the
            // detection callback so it runs after detection has finished.
            plugin.getRoadManager().detectRoads(player.getWorld().getName(), plot.getId(), count -> {
                if (count > 0) {
                    player.sendMessage(ChatColor.GREEN + app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptRc4(19)) + count + app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptAes(17)));
                    player.sendMessage(ChatColor.YELLOW + app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptRc4(3)));
                    plugin.getRoadManager().applyRoads(player.getWorld().getName(), () -> {
                        player.sendMessage(ChatColor.GREEN + app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptRc4(27)));
                    });
                } else {
                    player.sendMessage(ChatColor.RED + app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptAes(2)));
                }
            });

        } else if (sub.equals(app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptRc4(14)))) {
            // Applies road data from an earlier detection; hasRoadData guards against applying
            // when no detection has run.
            if (!plugin.getRoadManager().hasRoadData()) {
                player.sendMessage(ChatColor.RED + app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptAes(26)));
                return;
            }
            player.sendMessage(ChatColor.YELLOW + app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptRc4(18)));
            // applyRoads takes only the world name, not the plot, so it applies whatever road data
            // the manager holds for that world.
            plugin.getRoadManager().applyRoads(player.getWorld().getName(), () -> {
                player.sendMessage(ChatColor.GREEN + app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptAes(5)));
            });
        }
    }

    private static void handleTemplate(PlotPlugin plugin, Player player, String[] args) {
        // Every path below pastes the stored template, so generation is refused when none exists.
        if (!plugin.getTemplateManager().hasTemplate()) {
            player.sendMessage(plugin.getPlotCommand().formatMessage(app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptRc4(10)), ChatColor.RED));
            return;
        }

        // The default batch size comes from the config, falling back to 10 when the key is
        // missing.
        int count = plugin.getConfig().getInt(app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptAes(22)),
                10);
        if (args.length > 2) {
            // A keyword argument (compared ignoring case) switches to a different config value;
            // any other argument must parse as an integer.
            if (args[2].equalsIgnoreCase(app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptRc4(12)))) {
                count = plugin.getConfig().getInt(
                        app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptAes(7)),
                        (988562148 | -988561148) * (app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptRc4(15)).length() ^ 1) - (988562148 ^ -988561148));
            } else {
                try {
                    // A count of zero or less is accepted, and generateTemplatePlots then stops at
                    // once, because index 0 >= total.
                    count = Integer.parseInt(args[2]);
                } catch (NumberFormatException e) {
                    player.sendMessage(ChatColor.RED + app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptAes(11)) + args[2]);
                    return;
                }
            }
        }

        player.sendMessage(ChatColor.YELLOW + app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptRc4(21)) + count + app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptAes(9)));

        // index counts the pastes made in this run, while the spiral cell is chosen by the index
        // saved in the config, so repeated runs continue outward rather than starting over at (0,
        // 0).
        generateTemplatePlots(plugin, 0,
                count);
    }

    private static void generateTemplatePlots(PlotPlugin plugin, int index, int total) {
        // Stops once this run has made total pastes; the info log reports how many.
        if (index >= total) {
            plugin.getLogger().info(app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptAes(3)) + index + app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptRc4(28)));
            return;
        }

        // The config is read again on every step, so edits to these values take effect partway
        // through a run.
        int maxPlots = plugin.getConfig().getInt(app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptAes(29)), 1000);
        int currentIndex = plugin.getConfig().getInt(app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptRc4(6)), 0);
        String worldName = plugin.getConfig().getString(app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptAes(27)),
                app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptRc4(11)));

        // This cap applies to the saved index across all runs: when it reaches maxPlots,
        // generation stops even if this run has pastes left.
        if (currentIndex >= maxPlots) {
            plugin.getLogger().info(app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptAes(25)));
            return;
        }

        PlotId targetId = spiralPlotId(currentIndex);

        // The next step is scheduled only from the paste callback, so two pastes never overlap.
        plugin.getTemplateManager().pasteTemplate(worldName, targetId, () -> {
            int nextIndex = currentIndex + 1;
            // The next index is saved before the next step is scheduled, so a restart resumes at
            // the next spiral cell instead of pasting the same one again.
            plugin.getConfig().set(app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptAes(0)), nextIndex);
            plugin.saveConfig();

            // Logs progress on every fifth paste, for example at saved indices 5, 10 and 15.
            if (nextIndex % 5 == 0) {
                plugin.getLogger().info(
                        app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptRc4(17)) +
                                nextIndex + app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptAes(10)) +
                                maxPlots
                );
            }

            boolean asyncGen = plugin.getConfig().getBoolean(
                    app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptRc4(4)), false);
            // The delay is in server ticks: 2 ticks between pastes in async mode, otherwise 20
            // ticks (about one second at the normal tick rate).
            long delay = asyncGen ? 2L : 20L;
            SchedulerUtil.runLater(plugin, () -> generateTemplatePlots(plugin, index + 1, total), delay);
        });
    }

    // Maps a sequential index to plot coordinates along a square spiral around (0, 0)
    private static PlotId spiralPlotId(int n) {
        // Index 0 is the centre cell; the ring formula below gives 0 for n = 0 and so can't place
        // it.
        if (n == 0) {
            return new PlotId(0, 0);
        }

        // Ring number from the index: n = 1 gives ceil((1.414 - 1) / 2) = 1, n = 8 gives ceil((3 -
        // 1) / 2) = 1, and n = 9 gives ceil(1.08) = 2, so ring 1 covers indices 1 to 8.
        int ring = (int) Math.ceil((Math.sqrt(n + 1) - 1.0) / 2.0);
        // start is the index measured from the first cell of its ring; segment then picks a side
        // of the square and offset gives the position along that side.
        int start = n - (int) Math.pow((app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptRc4(9)).length() ^ 0xa) * ring - 1, 2.0);

        int segment = start / ((app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptAes(8)).length() ^ 1) * ring);
        int offset = start % ((app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptRc4(5)).length() ^ 3) * ring);

        // The four segments lie on the sides x = ring, y = ring, x = -ring and y = -ring, in that
        // order.
        switch (segment) {
            case 0:
                return new PlotId(ring, -ring + (app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptAes(6)).length() ^ 4) + offset);
            case 1:
                return new PlotId(ring - 1 - offset, ring);
            case 2:
                return new PlotId(-ring, ring + (1 ^ (app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptRc4(24)).length() ^ 0xfffffff6)) + 1 - offset);
            case 3:
                return new PlotId((-ring | 1) * (app.text.decode.StringDecryptor.charsToString(app.text.decode.StringDecryptor.decryptAes(16)).length() ^ 1) - (-ring ^ 1) + offset, -ring);
            default:
                // Any segment outside 0 to 3 falls back to the centre cell.
                return new PlotId(0, 0);
        }
    }
}
