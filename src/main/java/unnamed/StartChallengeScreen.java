/*
 * Form for starting a challenge. The player steps the duration through a fixed list of hours with
 * two arrow entries, then confirms or cancels. Confirming starts StartBattleThread, which reads
 * timeChoice, the default option and the static opponentName. A one-second guard stops repeated
 * presses from starting more than one request. The thread calls showResultDialog to present a
 * ResultDialog when the server returns that status.
 */
package unnamed;

import engine.base.GameCanvas2;

public final class StartChallengeScreen extends TitledMenu
{
    private WrappedTextPanel form;    
    public LabelItem timeChoice;

    private String rightArrow = "＞";
    private String leftArrow = "＜";
    /**
     * timeIndex selects the hours shown. It starts at 0, which is "6", and onAction keeps it
     * within 0 to 3.
     */
    private String[] timeOptions = {"6", "12", "24", "48"};
    private int timeIndex = 0;
    /**
     * Passed as the first argument to GameState.startBattle through getDefaultOption.
     */
    private int defaultOption = 1;
    /**
     * Time of the last accepted confirm press. Presses within 1000 ms of it are ignored.
     */
    private long lastClickTime = 0;
    /**
     * Static, so StartBattleThread reads it without a screen reference.
     */
    public static String opponentName; 

    public StartChallengeScreen()
    {        
        addTextItem("发起挑战", 25, top, 10);

        form = new WrappedTextPanel();
        form.setBounds(left, top + 25, width, screenHeight - 8);
        form.highlightSelected = false;
        form.paddingTop = 6;
        form.itemGap = 8;
        font = Theme.smallFont;
        
        // labelWidth is four fifths of the form's content width, and timeChoice gets a quarter of
        // that. For example, a content width of 200 gives a labelWidth of 160 and a value box of
        // 40.
        int labelWidth = (form.contentWidth << 2) / 5;
        // 第一行：持续时间
        Item item = new Item(0, "持续时间：", Theme.mediumFont);
        form.addItem(item);
        
        form.addFlowItem(leftArrow, 4158986, Theme.baseFont);
        // The selectable entries are registered in this order: left arrow 0, right arrow 1, "确定"
        // 2, "取消" 3. onAction and update rely on these indices. The duration label itself is not
        // selectable.
        form.selectableItems.addElement(form.items.lastElement());
        
        timeChoice = new LabelItem(null, font, labelWidth >> 2);
        timeChoice.text = timeOptions[timeIndex];
        form.addInline(timeChoice);
        form.addInlineFont(rightArrow, Theme.baseFont);
        form.selectableItems.addElement(form.items.lastElement());
        
        form.addFlowItem("小时", 0, Theme.mediumFont);
        
        item = new Item(4158986, "确定", form.font);
        form.addItem(item);
        form.selectableItems.addElement(form.items.lastElement());
        
        item = new Item(4158986, "取消", form.font);
        form.addInline(item);
        // The cancel button is nudged 10 pixels right of where addInline placed it.
        item.x = item.x + 10;
        form.selectableItems.addElement(form.items.lastElement());
        
        addComponent(form);        
        form.selectIndex(0);
        
        addComponent(form);
        form.autoScroll = true;
         
    }

    public final void update()
    {
        super.update();
        
        if (GameCanvas2.pressAction == 98)
        {
            // Action 98 has the same effect as the "取消" button.
            GameState.instance.pendingState = 1;
        }
        else if (GameCanvas2.pressAction == 99)
        {
            GameState.navigate();
        }         
        else
        {
            // Action 6 from either arrow jumps to "确定", and action 1 from either button goes back
            // to the right arrow. This moves between the arrow row and the button row.
            if (form.selectedIndex <= 1 && GameCanvas2.pressAction == 6) {
                form.selectedIndex = 2;
                form.refresh();
            } else if (form.selectedIndex > 1 && GameCanvas2.pressAction == 1) {
                form.selectedIndex = 1;
                form.refresh();
            }
        }
        
        // The form is updated every frame, after any jump above.
        form.update();
        
    }    
    
    public final void onAction(Object source, int index)
    {
        super.onAction(source, index);

        if (source == form)
        {
            if (form.selectedIndex == 0) 
            {
                // At either end of the options, a further press leaves the value unchanged. For
                // example, pressing right on "48" does nothing.
                if (timeIndex - 1 >= 0) {
                    timeIndex--;
                    timeChoice.text = timeOptions[timeIndex];
                    return;
                }
                
            } 
            else if (form.selectedIndex == 1)
            {
                if (timeIndex + 1 <= timeOptions.length - 1) {
                    timeIndex++;
                    timeChoice.text = timeOptions[timeIndex];
                    return;
                }    
            } 
            else if (form.selectedIndex == 2)
            {
            
                // For example, a press at 5000 ms followed by one at 5600 ms starts only one
                // request. The time is updated only when a press is accepted.
                if (System.currentTimeMillis() - lastClickTime < 1000) {
                    return;
                }    
                lastClickTime = System.currentTimeMillis();
                GameState.instance.beginLoading();
                new StartBattleThread(this).start();
                
            } 
            else if (form.selectedIndex == 3)
            {
                GameState.instance.pendingState = 1;
            }
        }
    }

    static int getDefaultOption(StartChallengeScreen screen)
    {
        return screen.defaultOption;
    }
    
    static void showResultDialog(StartChallengeScreen screen, String message)
    {
        ConfirmDialog resultsDialog = new ResultDialog();
        resultsDialog.okLabel = "查看";
        resultsDialog.cancelLabel = "返回";
        
        resultsDialog.showMessage(message);
        // The dialog is shown through slot 1 of GameState's dialogs.
        GameState.dialogs[1] = resultsDialog;
    }
    
}
