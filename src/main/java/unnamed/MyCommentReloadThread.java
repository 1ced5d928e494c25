/*
 * Reloads and rebuilds the own-comments list on a background thread, swaps it into the page, moves
 * focus to it from the main list and ends loading.
 */
package unnamed;

final class MyCommentReloadThread extends Thread
{
	private CommentPage owner;

	MyCommentReloadThread(CommentPage owner)
	{
		this.owner = owner;
	}

	public final void run()
	{
		CommentPage.loadMyFirstPage(owner);
		owner.components.removeElement(owner.myCommentList);
		CommentPage.rebuildMyCommentList(owner);
		owner.addComponent(owner.myCommentList);
		owner.myCommentList.autoScroll = true;
		owner.commentList.autoScroll = false;
		owner.myCommentList.selectFirst();
		GameState.endLoading();
	}
}
