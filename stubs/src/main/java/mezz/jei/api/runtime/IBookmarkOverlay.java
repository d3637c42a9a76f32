// Stand-in for JEI's IBookmarkOverlay; its members are not used here.
package mezz.jei.api.runtime;

public interface IBookmarkOverlay {
}
