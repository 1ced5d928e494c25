/*
 * Confirmation dialog that deletes CommentPage's selected comment when the result is 1.
 */
package unnamed;

final class DeleteCommentDialog extends ConfirmDialog
{
	private CommentPage owner;

	DeleteCommentDialog(CommentPage owner)
	{
		this.owner = owner;
	}

	public final void onConfirm()
	{
		if (result == 1)
		{
			CommentPage.deleteSelectedComment(owner);
		}
	}
}
