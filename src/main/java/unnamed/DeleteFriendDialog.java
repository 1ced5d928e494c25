/*
 * Confirmation dialog that deletes FriendListScreen.selectedFriend and updates the screen's
 * vectors and list once the user confirms.
 */
package unnamed;

final class DeleteFriendDialog extends ConfirmDialog {
    private FriendListScreen screen;

    DeleteFriendDialog(FriendListScreen screen) {
        this.screen = screen;
    }

    public final void onConfirm() {
        if (this.result == 1 && GameState.deleteFriend(FriendListScreen.selectedFriend.uid)) {
            // shown is indexed with the list position before removeSelected changes it. When shown
            // is the same Vector as friends, this removal already takes the friend out of friends.
            FriendListScreen.shown.removeElementAt(this.screen.friendList.selectedIndex);
            FriendListScreen.friends.removeElement(FriendListScreen.selectedFriend);
            this.screen.friendList.removeSelected();
            // A page left empty is loaded again and the list rebuilt.
            if (FriendListScreen.friends.size() == 0) {
                FriendListScreen.removeListFrom(this.screen);
                FriendListScreen.reloadFriends();
                this.screen.buildList(FriendListScreen.friends);
            }
        }
    }
}
