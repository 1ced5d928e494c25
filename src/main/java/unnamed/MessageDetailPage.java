/*
 * Shows one message, chosen earlier through the static selectedMessage. A 25-pixel header row
 * holds the description and the formatted time. Below it come the wrapped body and reply and
 * delete actions on one line. Reply makes the composer return to state 16 and requests state 17;
 * delete opens a confirmation dialog. Action 98 goes to the static returnState.
 */
package unnamed;

import engine.base.GameCanvas2;

public final class MessageDetailPage extends TitledMenu
{
  public static ListEntry selectedMessage;
  private WrappedTextPanel detailForm;
  public static byte returnState;
  
  public MessageDetailPage()
  {
	  // The constructor blocks the calling thread for 600 ms before it builds the layout.
	  try
      {
        Thread.sleep(600L);
      }
      catch (InterruptedException ex)
      {
        ex.printStackTrace();
      }
    // Header row: message description on the left, time at the end
    int rowTop = top;
    String title = selectedMessage.description;
    String time = "时间:" + GraphicsUtil.formatTime(selectedMessage.actionUrl);
    TextPanel header = new ShadedBoxItem();
    header.font = Theme.smallFont;
    header.setBounds(0, rowTop, screenWidth, 25);
    header.highlightSelected = false;
    Item titleItem = new MarginLabelItem(title, Theme.smallFont, 10);
    titleItem.height = 25;
    titleItem.y = rowTop;
    header.addItem(titleItem);
    titleItem.x = 10;
    Item timeItem = new OffsetLabelItem(time, Theme.smallFont, 10);
    timeItem.height = 25;
    timeItem.y = rowTop;
    header.addRightAligned(timeItem);
    header.autoScroll = false;
    addComponent(header);
    // The body is wrapped to ten elevenths of the content width; 220 pixels gives 200.
    detailForm = WrappedTextPanel.createWithSmallFont(selectedMessage.iconUrl, contentWidth * 10 / 11);
    detailForm.font = Theme.smallFont;
    detailForm.setBounds(left, top + 25, contentWidth, contentHeight);
    Item reply = new Item(0x3F760A, "回复", detailForm.font);
    detailForm.addItem(reply);
    // The reply link is placed three eighths of the way across the content width.
    reply.x = (contentWidth * 3 / 8);
    // Registering the last added item makes it selectable. onAction treats selected index 0 as
    // reply and any other index as delete.
    detailForm.selectableItems.addElement(detailForm.items.lastElement());
    
    Item delete = new Item(0x3F760A, "删除", detailForm.font);
    detailForm.addInline(delete);
    delete.x += 10;
    detailForm.selectableItems.addElement(detailForm.items.lastElement());
    addComponent(detailForm);
    detailForm.autoScroll = true;
    detailForm.selectedIndex = 0;
  }
  
  public void handleInput()
  {
    super.handleInput();
    if (GameCanvas2.pressAction == 98)
    {
      GameState.instance.nextState = returnState;
    }
    else if (GameCanvas2.pressAction == 99)
    {
      GameState.goBack();
    }
    else if (detailForm.autoScroll)
    {
      detailForm.autoScroll = true;
      detailForm.update();
    }
  }
  
  public void onAction(Object source, int type)
  {
    super.onAction(source, type);
    if (source == detailForm) {
      if (detailForm.selectedIndex == 0)
      {
        ComposePage.sendState = 16;
        GameState.instance.nextState = 17;
      }
      else
      {
        DetailDeleteListener confirm = new DetailDeleteListener(this);
        confirm.showMessage("确认删除?");
        GameState.dialogs[1] = confirm;
      }
    }
  }
}
