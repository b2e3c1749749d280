// Stand-in for the WorldEdit hook: WorldEdit is a separate server plug-in, not part of this one.
// The API hands this object on; nothing in the plug-in calls into it.
package com.priroto.plot.managers;

public class WorldEditManager {
}
