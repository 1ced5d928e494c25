/*
 * Confirm dialog for a friend request: when result is 1, it accepts
 * FriendRequestScreen.selectedRequest for its owner.
 */
package unnamed;

final class SelectionHandler extends ConfirmDialog {
    private FriendRequestScreen owner;
    SelectionHandler (FriendRequestScreen t) {
        this.owner = t;
    }
    public final void onConfirm () {
        if (result == 1) FriendRequestScreen.acceptRequest(owner, FriendRequestScreen.selectedRequest);
    }
}
