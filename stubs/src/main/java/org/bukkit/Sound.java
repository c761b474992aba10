// Stand-in for the game server's API: the sounds the plug-in plays.
package org.bukkit;

public enum Sound {
    ENTITY_ITEM_PICKUP, ENTITY_ITEM_BREAK, BLOCK_CHERRY_LEAVES_BREAK, BLOCK_GRASS_PLACE, UI_BUTTON_CLICK, ITEM_CROP_PLANT
}
