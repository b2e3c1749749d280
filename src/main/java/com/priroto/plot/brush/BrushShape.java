package com.priroto.plot.brush;

/**
 * The shapes a brush can paint with.
 */
public enum BrushShape {
    SPHERE, EXTINGUISH, CYLINDER, SET, SMOOTH, GRAVITY, BUTCHER, DEFORM, RAISE, LOWER, FOREST, BIOME, CLIPBOARD
}
