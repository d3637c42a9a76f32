// Stand-in for JEI's GiveAmount: one item or a full stack.
package mezz.jei.gui.util;

public enum GiveAmount {
    ONE,
    MAX
}
