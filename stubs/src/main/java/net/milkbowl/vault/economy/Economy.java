// Stand-in for the Vault API, not the real thing: only what the plug-in calls.
package net.milkbowl.vault.economy;

/**
 * An economy offered by another plug-in through the ServicesManager.
 */
public interface Economy {
}
