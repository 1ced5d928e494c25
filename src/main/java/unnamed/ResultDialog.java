package unnamed;

final class ResultDialog extends ConfirmDialog
{
    
    /**
     * Result 1 sets pending state 3. Any other result sleeps 600 ms on the calling thread.
     */
    public final void onConfirm()
    {
        if (result == 1)
        {
            GameState.instance.pendingState = 3;
        }
        else
        {
            try 
            {
                Thread.sleep(600);
            } 
            catch (InterruptedException e) 
            {
                e.printStackTrace();
            }
            
        }
            
        
    }
    
}
