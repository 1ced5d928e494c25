package unnamed;

final class DeleteConfirmDialog2 extends ConfirmDialog
{
	private CommentPage owner;

	DeleteConfirmDialog2(CommentPage owner)
	{
		this.owner = owner;
	}

	public final void onConfirm()
	{
		// Deletes the selected comment only when the dialog result is 1.
		if (result == 1)
		{
			CommentPage.deleteSelectedComment(owner);
		}
	}
}
