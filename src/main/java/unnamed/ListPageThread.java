package unnamed;

/**
 * Rebuilds the game list for the page GameListScreen has already chosen, off the input thread.
 */
final class ListPageThread extends Thread {
	private GameListScreen owner;

	ListPageThread(GameListScreen owner) {
		this.owner = owner;
	}

	public final void run() {
		owner.components.removeElement(owner.gameMenu);
		GameListScreen.rebuildList(owner);
		owner.addComponent(owner.gameMenu);
		GameState.hideLoading();
	}
}
