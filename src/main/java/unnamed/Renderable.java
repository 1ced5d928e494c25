package unnamed;

/**
 * Marks the game screen; it declares nothing.
 */
public interface Renderable {
}
