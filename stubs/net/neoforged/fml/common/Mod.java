// Stand-in for NeoForge's @Mod, which no registry here serves: only the members the mod sets.
package net.neoforged.fml.common;

import net.neoforged.api.distmarker.Dist;

public @interface Mod {
    String value();

    Dist dist();
}
