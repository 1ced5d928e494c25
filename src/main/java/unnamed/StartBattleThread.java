/*
 * Sends a start-challenge request on a background thread and acts on the returned status. The
 * request uses the screen's default option, the chosen duration and the opponent name.
 */
package unnamed;

final class StartBattleThread extends Thread
{
    private StartChallengeScreen owner;
    
    StartBattleThread(StartChallengeScreen owner)
    {
        this.owner = owner;
    }

    public final void run()
    {
        UserProfile userProfile = GameState.startBattle(StartChallengeScreen.getDefaultOption(owner), owner.timeChoice.text.trim(), StartChallengeScreen.opponentName);
        // Loading ends before the result is examined, so a null result still clears the loading
        // state.
        GameState.instance.endLoading();
        
        if (userProfile == null)
        {
            return;
        }
    
        // The bio field carries the status code compared here, and avatarUrl carries the message
        // text. "0" opens the selected user, "3001" shows the result dialog with the message, and
        // any other code shows the message as an error.
        if ("0".equals(userProfile.bio)) {
            
            GameState.selectedId = userProfile.userId;
            GameState.navigate();
            return;
        
        } else if ("3001".equals(userProfile.bio)) {
        
            StartChallengeScreen.showResultDialog(owner, userProfile.avatarUrl); 
            return;
        }
        
        GameState.showError(userProfile.avatarUrl);
    }
    
}
