// Stand-in for the game server's API: the data of a block, here only its type.
package org.bukkit.block.data;

import org.bukkit.Material;

public class BlockData {
    private final Material material;

    public BlockData(Material material) {
        this.material = material;
    }

    @Override
    public String toString() {
        return material.name();
    }
}
