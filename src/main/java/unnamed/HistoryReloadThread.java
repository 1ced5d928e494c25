/*
 * Rebuilds a ChallengeScreen's history list on a background thread. It fetches the page, swaps the
 * old list component for a new one, focuses its first row, then ends the loading state that
 * reloadHistoryList began.
 */
package unnamed;

final class HistoryReloadThread extends Thread
{
    private ChallengeScreen owner;
    
    HistoryReloadThread(ChallengeScreen owner)
    {
        this.owner = owner;
    }

    public final void run()
    {
        ChallengeScreen.loadHistoryDataFor(owner);
        owner.components.removeElement(owner.historyList);
        ChallengeScreen.buildHistoryListFor(owner);         
        owner.addComponent(owner.historyList);
        owner.historyList.autoScroll = true;
        owner.historyList.selectFirst();
        GameState.instance.endLoading();
    }
    
}
