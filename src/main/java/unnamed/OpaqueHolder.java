/*
 * Holder whose constructor takes a GameScreen and ignores it. It keeps no state.
 */
package unnamed;

public final class OpaqueHolder
{
    public OpaqueHolder(GameScreen screen)
    {
    }
    
}
