// Stand-in for JEI's GiveMode.
package mezz.jei.common.config;

public enum GiveMode {
    INVENTORY,
    MOUSE_PICKUP
}
