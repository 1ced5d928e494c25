/*
 * Text entry screen used for three kinds of message, chosen through the static mode before
 * construction: 9 writes to a friend, 17 replies, 42 broadcasts. A label, a text box, and send and
 * reset buttons sit in one form. Choosing the text box saves its text in ComposeDraft and goes to
 * a screen picked by mode. Send checks the text, encodes it and sends it. Reset clears the field.
 * Both a finished send and action 98 set the next state to the static sendState, which callers set
 * beforehand.
 */
package unnamed;

import engine.base.GameCanvas2;

public final class ComposePage extends TitledMenu
{
  /**
   * Any value other than 9, 17 or 42 gives an empty label and a send button that sends nothing.
   */
  public static int          mode;
  /**
   * MessageListPage sets this to 6 and MessageDetailPage sets it to 16 before opening this page.
   */
  public static int          sendState;
  private TextPanel          inputForm;
  public static UserProfile2 targetFriend;
  public TextBoxItem         inputField;
  private TextButton         sendButton;
  private TextButton         resetButton;
  
  public ComposePage()
  {
    font = Theme.smallFont;
    // This local top shadows the field and is pushed 6 pixels down; the field is still used for
    // the form height.
    int top = this.top + 6;
    String title = "";
    if (mode == 9) {
      // Mode 9 reads targetFriend, so it must already be set.
      title = "你想对" + targetFriend.userName + "讲:";
    } else if (mode == 17) {
      title = "回复:";
    } else if (mode == 42) {
      title = "我说:";
    } 
    Item label = new Item(title);
    label.align = 0;
    label.x = (left + 6);
    label.y = top;
    label.height = font.getHeight();
    label.font = font;
    label.width = font.stringWidth(label.text);    
    addComponent(label);
    
    top += font.getHeight() + 6;
    inputForm = new TextPanel();
    inputForm.itemGap = 6;
    inputForm.paddingLeft = ((byte)6);
    inputForm.highlightSelected = false;
    // The height subtracts everything above the form. With a 12-pixel font the offset is 6 + 12 +
    // 6 = 24, so the height is contentHeight - 24.
    inputForm.setBounds(0, top, contentWidth, contentHeight - top + this.top);
    inputForm.setWidth(this.screenWidth);
    inputForm.rewindable = true;
    
    inputField = new TextBoxItem(inputForm.contentWidth, this.contentHeight >> 1);
    inputField.x = this.left;
    inputField.y = top;
    inputForm.addItem(inputField);
    
    int fieldHeight = inputField.height;
    sendButton = new TextButton("发送", font);
    inputForm.addItem(sendButton);
    
    resetButton = new TextButton("重置", font);
    // Reset sits on the same line as send, placed 20 pixels to the right of it.
    inputForm.addInline(resetButton);
    resetButton.x = (left + sendButton.width + 20);
    
    inputForm.selectIndex(0);
    addComponent(inputForm);
  }
  
  public void onAction(Object source, int type)
  {
    super.onAction(source, type);
    if (source == inputForm) {
      if (inputForm.selectedIndex == 0)
      {
        ComposeDraft.text = inputField.text;
        if (mode == 9) {
          GameState.controller().gotoScreen((byte) 11);
        }
        else if (mode == 17) {
          GameState.controller().gotoScreen((byte) 13);
        }
        else if (mode == 42) {
          GameState.controller().gotoScreen((byte) 14);
        }
      }
      else if (inputForm.selectedIndex == 1)
      {
        // The highlighted flag works as a one-shot guard. It is cleared just before sending, so
        // further presses return here until the state changes.
        if (!sendButton.highlighted) {
          return;
        }
        // Null text, or text that is only whitespace, is refused with an alert.
        if ((inputField.text == null) || ("".equals(inputField.text.trim())))
        {
          GameState.showAlert("不能为空!");
          return;
        }
        if (GraphicsUtil.containsSpecialChars(inputField.text))
        {
          GameState.showAlert("含有特殊字符");
          return;
        }
        if (mode == 9)
        {
        	GameCanvas2.message = "sending...begin";
          sendButton.highlighted = false;
          GameState.sendMessage(
            targetFriend.uid, GraphicsUtil.encodeText(inputField.text));
          GameCanvas2.message = "sending...end";
          GameState.instance.nextState = sendState;
        }
        else if (mode == 17)
        {
        	GameCanvas2.message = "sending...begin";
          sendButton.highlighted = false;
          GameState.sendMessage(MessageListPage.selectedMessage.subtitle, 
            GraphicsUtil.encodeText(inputField.text));
          GameCanvas2.message = "sending...end";
          GameState.instance.nextState = sendState;
        }
        else if (mode == 42)
        {
        	GameCanvas2.message = "sending...begin";
          sendButton.highlighted = false;
          GameState.sendBroadcast(GraphicsUtil.encodeText(inputField.text));
          GameCanvas2.message = "sending...end";
          GameState.instance.nextState = sendState;
        }
      }
      else if (inputForm.selectedIndex == 2)
      {
        inputField.setText("");
      }
    }
  }
  
  public void handleInput()
  {
    super.handleInput();
    if (GameCanvas2.pressAction == 98)
    {
      GameState.instance.nextState = sendState;
    }
    else if (GameCanvas2.pressAction == 99)
    {
      GameState.goBack();
    }
    // The two buttons share one line, so navigation between them is handled here rather than by
    // the form. Action 1 returns to the text box, 5 moves from send to reset, 2 moves from reset
    // to send, and 8 goes to update. Every other code is ignored while a button is selected.
    if (inputForm.autoScroll)
    {
      if (inputForm.selectedIndex == 1)
      {
        switch (GameCanvas2.pressAction)
        {
        case 1: 
          inputForm.selectIndex(0);
          break;
        case 5: 
          inputForm.selectIndex(2);
          break;
        case 8: 
          inputForm.update();
          break;
        }
      }
      else if (inputForm.selectedIndex == 2)
      {
        switch (GameCanvas2.pressAction)
        {
        case 1: 
          inputForm.selectIndex(0);
          break;
        case 2: 
          inputForm.selectIndex(1);
          break;
        case 8: 
          inputForm.update();
          break;
        }
      }
      else
      {
        // While the text box is selected, all input passes to the form.
        inputForm.update();
        inputForm.autoScroll = true;
      }
    }
  }
}
