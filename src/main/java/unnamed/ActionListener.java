/*
 * Callback taking a source object and an action id.
 */
package unnamed;

/**
 * 行为监听器接口
 */
public interface ActionListener
{
	void onAction(Object sourceObj, int actionId);
}
