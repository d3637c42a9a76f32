// Stand-in for JEI's BatchRenderElement: an ingredient and where to draw it.
package mezz.jei.api.ingredients.rendering;

public record BatchRenderElement<T>(T ingredient, int x, int y) {
}
