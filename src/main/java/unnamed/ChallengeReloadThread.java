/*
 * Rebuilds a ChallengeScreen's challenge list on a background thread. It fetches the page data and
 * replaces the old list component with a newly built one. It then focuses the first row and ends
 * the loading state that the caller began.
 */
package unnamed;

final class ChallengeReloadThread extends Thread
{
    private ChallengeScreen owner;
    
    ChallengeReloadThread(ChallengeScreen owner)
    {
        this.owner = owner;
    }

    public final void run()
    {
        ChallengeScreen.loadChallengeDataFor(owner);
        owner.components.removeElement(owner.challengeList);
        ChallengeScreen.buildChallengeListFor(owner);         
        owner.addComponent(owner.challengeList);
        owner.challengeList.autoScroll = true;
        owner.challengeList.selectFirst();
        // This runs last, so the loading state stays on until the new list is attached and
        // focused.
        GameState.instance.endLoading();
    }
    
}
