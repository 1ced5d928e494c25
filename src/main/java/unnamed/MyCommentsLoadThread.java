package unnamed;

/**
 * First load of the own-comments tab; builds the list and shows it instead of the comment list.
 */
final class MyCommentsLoadThread extends Thread
{
	private CommentPage owner;

	MyCommentsLoadThread(CommentPage owner)
	{
		this.owner = owner;
	}

	/**
	 * A failed load shows the shared error message and leaves the comment list showing.
	 */
	public final void run()
	{
		try
		{
			CommentPage.loadMyFirstPage(owner);
			CommentPage.rebuildMyCommentList(owner);
			owner.components.removeElement(owner.myCommentList);
			owner.components.removeElement(owner.commentList);
			owner.components.addElement(owner.myCommentList);
			owner.commentList.autoScroll = false;
			owner.myCommentList.autoScroll = true;
		}
		catch (Exception e)
		{
			GameState.showMessage(GameState.errorMessage);
		}
		GameState.endLoading();
	}
}
