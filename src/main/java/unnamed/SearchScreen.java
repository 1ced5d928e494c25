/*
 * Search form with two labelled input fields and a search button stacked in one panel. The panel's
 * onAction code picks the result: 0 opens screen 3, 1 opens screen 6, and 2 shows the loading
 * indicator and starts a SearchSubmitThread, which reads the public fields' text. The field value
 * widths are sized from the pixel widths of sample strings 11 digits and 8 characters long.
 */
package unnamed;

import engine.base.GameCanvas2;

public final class SearchScreen extends TitledMenu {
    
    private TextPanel searchForm;
    public LabelItem phoneField;
    public LabelItem nicknameField;
    private TextButton searchButton;
    
    public SearchScreen() {
        int cursorY = contentY;
        addTextItem("搜索", 25, cursorY, 10);
        
        cursorY += 25;
      
        searchForm = new TextPanel();
        this.searchForm.setBounds(this.contentX, cursorY, this.contentWidth, this.contentHeight - 25);
        this.searchForm.highlightSelected = false;
        this.searchForm.paddingTop = 6;
        this.searchForm.itemGap = 8;
        font = Theme.smallFont;
        
        // Labels take four fifths of the content width, computed as (w << 2) / 5; for example, 200
        // gives 160.
        int labelWidth = (this.searchForm.contentWidth << 2) / 5;
        phoneField = new LabelItem("手机号码：", font, labelWidth);
        phoneField.setValueWidth(font.stringWidth("12332123432"));
        nicknameField = new LabelItem("昵称：", font, labelWidth);
        // The nickname field copies the phone field's valueX so the two value boxes line up.
        nicknameField.valueX = phoneField.valueX;
        nicknameField.setValueWidth(font.stringWidth("啊啊啊啊啊啊啊啊"));
        
        searchButton = new TextButton("搜索", font);
        
        this.searchForm.addItem(phoneField);
        this.searchForm.addItem(nicknameField);
        
        this.searchForm.addItem(searchButton);
        this.searchForm.centerHorizontally(searchButton);
        this.searchForm.selectIndex(0);
        this.addComponent(this.searchForm);
    }
    
    public final void onAction(Object src, int code) {
        super.onAction(src, code);
        if (src == this.searchForm) {
            switch (code) {
                default:
                break;
                case 0:
                    // Codes 0 and 1 pass byte screen ids to openScreen directly instead of setting
                    // nextScreen.
                    GameState.getCurrent().openScreen((byte) 3);
                break;
                case 1:
                    GameState.getCurrent().openScreen((byte) 6);
                break;
                case 2:
                    GameState.showLoading();
                    new SearchSubmitThread(this).start();

                break;
            }
        }
    }
    
    public final void onUpdate() {
        super.onUpdate();
        if (GameCanvas2.pressAction == 98) {
            GameState.current.nextScreen = 5;
        } else if (GameCanvas2.pressAction == 99) {
            GameState.goBack();
        }
        this.searchForm.update();
    }
}
