/*
 * Performs the first load of a ChallengeScreen's history on a background thread. It fetches and
 * builds the list, replaces the challenge list with it in components, moves focus to it and routes
 * its actions to the screen.
 */
package unnamed;

final class SwitchToHistoryThread extends Thread
{
    private ChallengeScreen owner;
    
    SwitchToHistoryThread(ChallengeScreen owner)
    {
        this.owner = owner;
    }

    public final void run()
    {
        // The try block means endLoading still runs if loading or building throws, so the loading
        // state is not left on.
        try 
        {
            ChallengeScreen.loadHistoryDataFor(owner);
            
            ChallengeScreen.buildHistoryListFor(owner);
            
            // Here the challenge list is removed and the history list appended directly. The
            // loaded list is not focused with selectFirst, unlike in HistoryReloadThread.
            owner.components.removeElement(owner.challengeList);
            owner.components.addElement(owner.historyList);
            owner.challengeList.autoScroll = false;
            owner.historyList.autoScroll = true;
            owner.historyList.listener = owner;
        } catch (Exception e) {
            e.printStackTrace();
        }
            
        GameState.instance.endLoading();
    }
    
}
