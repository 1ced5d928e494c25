/*
 * Rebuilds the all-comments list on a background thread: reloads data, swaps the new list into the
 * page's components, gives it focus and ends the loading state.
 */
package unnamed;

final class CommentReloadThread extends Thread
{
	private CommentPage owner;

	CommentReloadThread(CommentPage owner)
	{
		this.owner = owner;
	}

	public final void run()
	{
		CommentPage.reloadFirstPage(owner);
		this.owner.components.removeElement(this.owner.commentList);
		CommentPage.rebuildCommentList(this.owner);


		System.out.println("reload_Comments .....1");

		this.owner.addComponent(this.owner.commentList);

		System.out.println("reload_Comments .....2");

		this.owner.commentList.autoScroll = true;
		if (this.owner.myCommentList != null)
			this.owner.myCommentList.autoScroll = false;
		this.owner.commentList.selectFirst();
		GameState.endLoading();
	}
}
