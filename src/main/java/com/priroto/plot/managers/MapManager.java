// Stand-in for the web-map renderer hook: the renderer is not part of this plug-in. It keeps the
// chunk centres that wait for a re-render.
package com.priroto.plot.managers;

import java.util.LinkedHashSet;
import java.util.Set;

public class MapManager {
    private final Set<String> pending = new LinkedHashSet<>();

    public void updateChunk(String worldName, int x, int z) {
        pending.add(worldName + ";" + x + ";" + z);
    }
}
