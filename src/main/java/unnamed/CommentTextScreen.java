/*
 * Shows one comment's full text under a speaker line, reading the comment and view mode from
 * static fields that CommentPage sets before switching screens.
 */
package unnamed;

import engine.base.GameCanvas2;

public final class CommentTextScreen extends TitledMenu
{
	public static PlayerInfo selectedComment;
	public static int viewMode;
	private WrappedTextPanel contentField;

	public CommentTextScreen()
	{
		int i = top;
		String speaker = "";

		// Mode 0 names the author, using the local user's name when avatarUrl is null; mode 1 uses
		// the first-person label; other values leave the speaker empty.
		if(viewMode==0)
		{
			speaker= selectedComment.avatarUrl==null? GameState.localUser.userName : selectedComment.avatarUrl;
		}
		else if(viewMode==1)
		{
			speaker="我";
		}
		addTextItem(speaker + "说:", 25, i, 10);

		this.contentField = WrappedTextPanel.createWithSmallFont(selectedComment.title, this.width * 10 / 11);
		contentField.font = Theme.smallFont;
		this.contentField.setBounds(this.left, this.top + 25, this.width, this.height);
		addComponent(this.contentField);
		this.contentField.autoScroll = true;
		this.contentField.selectedIndex = 0;
	}

	public final void update()
	{
		super.update();
		if (GameCanvas2.pressAction == 98)
			GameState.current.nextScreen = 4;
		else if (GameCanvas2.pressAction == 99)
			GameState.quitGame();
	}
}
