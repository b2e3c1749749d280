package com.priroto.plotAPI.model;

/**
 * A plot's cell on the grid: x and z count cells, not blocks.
 */
public final class PlotId {
    private final int x;
    private final int z;

    public PlotId(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public int getX() { return x; }
    public int getZ() { return z; }

    @Override
    public boolean equals(Object o) {
        return o instanceof PlotId && ((PlotId) o).x == x && ((PlotId) o).z == z;
    }

    @Override
    public int hashCode() { return 31 * x + z; }

    @Override
    public String toString() { return x + ";" + z; }
}
