/*
 * Paged inbox screen. It shows a header row with the game icon and the user's name plus an edit
 * link, a caption row, and one list row per message on the current page. Messages are fetched once
 * into static state shared by all instances. The loader also matches each message's unread flag
 * against a map stored locally and keyed by title. Row actions open the detail page, open the
 * reply composer or ask to delete. Links on the last row change pageNo and reload on a
 * PageReloadThread. Input focus moves between the header's edit link and the list.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import engine.base.GameCanvas2;

public final class MessageListPage extends TitledMenu
{
  /**
   * Page number passed to loadMessagePage. After each load it is replaced by savedIndexY.
   */
  private static int pageNo = 1;
  
  private static int pageSize = 10; 
  
  /**
   * Paging values copied from GameState after each load and passed to layoutPaged.
   */
  private static int lastIndexX;
  
  private static int lastIndexY;
  
  public TextPanel      messageList;
  
  public static Vector  messages;
  
  public static ListEntry selectedMessage = null;
  public ListItem contentPanel;
  /**
   * A message whose count equals this value is treated as unread: it gets the unread icon and a
   * reply link.
   */
  private static int unreadStatus = 1;
  
  /**
   * Maps a message title to an Integer id in local storage. It is reloaded after every write or
   * delete so lookups stay current.
   */
  private static Hashtable  messageTable;
  
  private int listTop;
  
  public MessageListPage()
  {
    loadMessages();    
    
    font = Theme.smallFont;
    listTop = top;
    contentPanel = new MessageListPanel(listTop, contentWidth);
    addComponent(contentPanel);
    contentPanel.setIcon(GraphicsUtil.loadImage(GameState.iconPath));
    // Must follow creation of contentPanel, because the header form is attached to it.
    addEditHeader();
    
    listTop += contentPanel.height;
    addTextItem("信息", 25, listTop, 6);
    listTop += 25;
    
    buildMessageList();
    addComponent(messageList);
    messageList.autoScroll = true;
    messageList.selectFirst();
  }
  
  public void addEditHeader()
  {
    WrappedTextPanel form = new WrappedTextPanel();
    form.font = Theme.smallFont;
    form.paddingTop = 15;
    
    // The edit link is placed just right of the name with the same height, and added to
    // selectableItems so it can take focus.
    Item name = form.addAlignedItem(GameState.currentUser.userName, 0x3F760A);
    Item edit = new Item(0x3F760A, "(修改)");
    
    edit.x = name.x + name.width;
    edit.y = name.y;
    edit.height = name.height;
    edit.width = form.font.stringWidth("(修改)");
    form.items.addElement(edit);
    form.selectableItems.addElement(edit);
    
    form.autoScroll = false;
    form.fitHeightToContent();
    contentPanel.attachDetail(form);
  }
  
  private void buildMessageList()
  {
    messageList = new PagedListContainer();
    messageList.setWidth(screenWidth);
    messageList.rewindable = true;
    messageList.autoScroll = false;
    // The list height is the content area minus the header row and the 25-pixel caption.
    messageList.setBounds(0, listTop, contentWidth, contentHeight - 
      (listTop - top));
    int msgSize = messages.size();
    for (int i = 0; i < msgSize; i++)
    {
      ListEntry message = (ListEntry)messages.elementAt(i);
      RankCell listItem = new RankCell();
      listItem.width = messageList.contentWidth;
      WrappedTextPanel form = new WrappedTextPanel();
      form.paddingRight = ((byte)(screenWidth / 40));
      form.paddingBottom = 2;
      form.paddingTop = 2;
      form.font = Theme.smallFont;
      form.clipEnabled = false;
      listItem.attachDetail(form);
      // An unread row has three selectable links (view, reply, delete at indexes 0, 1 and 2). A
      // read row has two (view and delete at 0 and 1). onAction depends on this order.
      if (message.count ==unreadStatus)
      {
        form.addAlignedItem(message.description, 0x3F760A);
        form.addAlignedItem("时间:" + GraphicsUtil.formatTime(message.actionUrl), 0);
        form.addInline(new ImageItem(0, AchieveItem.unreadIcon));
        form.addAlignedItem(GraphicsUtil.createWrappedText(message.iconUrl, 
          contentWidth * 3 / 4, form.font), 0);
        form.selectableItems.addElement(form.addAlignedItem("查看", 0x3F760A));
        
        Item reply = new Item(0x3F760A, "回复", form.font);
        form.addInline(reply);
        reply.x += 10;
        form.selectableItems.addElement(form.items.lastElement());
        
        Item delete = new Item(0x3F760A, "删除", form.font);
        form.addInline(delete);
        delete.x += 10;
        form.selectableItems.addElement(form.items.lastElement());
      }
      else
      {
        form.addAlignedItem(message.description, 0x3F760A);
        form.addAlignedItem("时间:" + GraphicsUtil.formatTime(message.actionUrl), 0);
        form.addAlignedItem(GraphicsUtil.createWrappedText(message.iconUrl, 
          contentWidth * 3 / 4, form.font), 0);
        form.selectableItems.addElement(form.addAlignedItem("查看", 0x3F760A));
        
        Item delete = new Item(0x3F760A, "删除", form.font);
        form.addInline(delete);
        delete.x += 10;
        form.selectableItems.addElement(form.items.lastElement());
      }
      form.autoScroll = false;
      form.selectIndex(0);
      listItem.attachDetail(form);
      messageList.addItem(listItem);
      listItem.attachDetail(form);
    }
    // An empty page gets a placeholder row instead of the paged layout.
    if (msgSize == 0) {
      messageList.addItem(
        GraphicsUtil.createEmptyItem(messageList.contentWidth, (byte)(screenWidth / 40)));
    } else {
      GraphicsUtil.layoutPaged(messageList, screenWidth, lastIndexX, lastIndexY);
    }
  }
  
  /**
   * Fetches only when messages is null. An unread message's title is written to local storage. A
   * read message whose title is already stored is marked unread again, so unread state survives
   * reloads until removeMessage deletes the record. The map is loaded again at the end so it
   * includes the new writes.
   */
  private static void loadMessages()
  {
    if (messages != null) {
      return;
    }
    messages = GameState.loadMessagePage(pageNo, pageSize);
    lastIndexX = GameState.savedIndexX;
    // The chained assignment sets both pageNo and lastIndexY to savedIndexY.
    pageNo = lastIndexY = GameState.savedIndexY;
    Vector localNews = messages;
    GameCanvas2.message = "handleMsgs...1";
    System.out.println("......handleMsgs..........1");
    messageTable = GraphicsUtil.loadMessageMap();
    System.out.println("......handleMsgs..........2:"+messageTable.size());
    int size = localNews.size();
    for (int i = 0; i < size; i++)
    {
      ListEntry item = (ListEntry)localNews.elementAt(i);
      if (item.count == unreadStatus)
      {
        System.out.println("write...1:"+item.title);
        GraphicsUtil.writeMessage(item.title);
        System.out.println("write...2");
      }
      else if (messageTable.containsKey(item.title))
      {
        System.out.println("xiugai chng unread:"+messageTable.size());
        item.count = unreadStatus;
      }
    }
    messageTable = GraphicsUtil.loadMessageMap();
    GameCanvas2.message = "handleMsgs...2";
  }
  
  public void handleInput()
  {
    super.handleInput();
    if (GameCanvas2.pressAction == 98) {
      GameState.instance.nextState = 0;
    } else if (GameCanvas2.pressAction == 99) {
      GameState.goBack();
    }
    // While the header's edit link has focus, action 6 moves focus to the first list row and
    // action 8 opens screen 1.
    if (contentPanel.detailRow.autoScroll) {
      switch (GameCanvas2.pressAction)
      {
      case 6: 
        contentPanel.detailRow.autoScroll = false;
        messageList.autoScroll = true;
        messageList.selectIndex(0);
        break;
      case 8: 
        GameState.controller().gotoScreen((byte) 1);
      }
    } else {
      // Action 1 on the first row moves focus up to the header and clears the row's own link
      // selection. Action 6 on the last row is swallowed; every other input goes to the list.
      if ((messageList.selectedIndex == 0) && (GameCanvas2.pressAction == 1))
      {
        messageList.autoScroll = false;
        RankCell cell = (RankCell)messageList.getSelectedItem();
        cell.textBox.autoScroll = false;
        cell.textBox.selectIndex(-1);
        
        contentPanel.detailRow.autoScroll = true;
        messageList.selectIndex(-1);
        contentPanel.detailRow.selectedIndex = 0;
      }
      else if ((messageList.selectedIndex != messageList.items.size() - 1) || 
        (GameCanvas2.pressAction != 6))
      {
        messageList.update();
      }
    }
  }
  
  public void onAction(Object source, int type)
  {
    super.onAction(source, type);
    // Cleared on every action and set again only when a message row is chosen, so a stale message
    // is never used.
    selectedMessage = null;
    if (source == messageList)
    {
      Item selectedItem = messageList.getSelectedItem();
      // The last row is treated as the paging row. Its link labelled 上一页 lowers pageNo by one; any
      // other link raises it by one.
      if (messageList.selectedIndex == messageList.items.size() - 1)
      {
        RankCell pagingRow = (RankCell)selectedItem;
        if (((Item)pagingRow.textBox.selectableItems.elementAt(
          pagingRow.textBox.selectedIndex)).text.equals("上一页"))
        {
          System.out.println("...prePage");
          pageNo -= 1;
          reloadPage();
        }
        else
        {
          System.out.println("...nextPage");
          pageNo += 1;
          reloadPage();
        }
      }
      else if ((selectedItem instanceof RankCell))
      {
        RankCell listItem = (RankCell)messageList.getSelectedItem();
        // Message rows are added in vector order, so the row index is also the index into
        // messages.
        selectedMessage = (ListEntry)messages.elementAt(messageList.selectedIndex);
        if (selectedMessage.count == unreadStatus)
        {
          if (listItem.textBox.selectedIndex == 0)
          {
            // Opening or replying to an unread message deletes its local record and sets count to
            // 0, so it shows as read after that.
            removeMessage(selectedMessage.title);
            selectedMessage.count = 0;
            MessageDetailPage.selectedMessage = selectedMessage;
            MessageDetailPage.returnState = 6;
            GameState.instance.nextState = 16;
          }
          else if (listItem.textBox.selectedIndex == 1)
          {
            removeMessage(selectedMessage.title);
            selectedMessage.count = 0;
            ComposePage.sendState = 6;
            GameState.instance.nextState = 17;
          }
          else
          {
            showDeleteConfirm();
          }
        }
        else if (listItem.textBox.selectedIndex == 0)
        {
          MessageDetailPage.selectedMessage = selectedMessage;
          MessageDetailPage.returnState = 6;
          GameState.instance.nextState = 16;
        }
        else if (listItem.textBox.selectedIndex == 1)
        {
          showDeleteConfirm();
        }
      }
    }
  }
  
  private void reloadPage()
  {
    GameState.beginLoad();
    PageReloadThread rankLoad = new PageReloadThread(this);
    rankLoad.start();
  }
  
  /**
   * Looks up the stored id by title. The title must be in the map; a missing title makes the
   * unboxing of null throw.
   */
  private static void removeMessage(String title)
  {
    int id = ((Integer)messageTable.get(title)).intValue();
    GraphicsUtil.deleteMessage(id);
    messageTable = GraphicsUtil.loadMessageMap();
  }
  
  private void showDeleteConfirm()
  {
    DeleteConfirmListener dialog = new DeleteConfirmListener(this);
    dialog.showMessage("确认删除?");
    GameState.dialogs[1] = dialog;
  }
  
  /**
   * Removes the first cached message with an equal title. Does nothing when nothing is loaded.
   */
  public static void removeMessageRecord(ListEntry message)
  {
    if (messages == null) {
      return;
    }
    int size = messages.size();
    for (int i = 0; i < size; i++)
    {
      String title = ((ListEntry)messages.elementAt(i)).title;
      if (message.title.equals(title))
      {
        messages.removeElementAt(i);
        break;
      }
    }
  }

  static void reloadMessages()
  {
    MessageListPage.loadMessages();
  }

  static void detachListPanel(MessageListPage page)
  {
    page.components.removeElement(page.messageList);
  }

  static void rebuildList(MessageListPage page)
  {
    page.buildMessageList();
  }

  /**
   * Deletes the selected message once canRemove allows it; an unread message also loses its local
   * record. A page emptied by a delete reloads with the same pageNo.
   */
  static void processPendingDelete(MessageListPage page)
  {
    if (MessageListPage.selectedMessage.count == MessageListPage.unreadStatus)
    {
      if (GameState.canRemove(MessageListPage.selectedMessage.title))
      {
        MessageListPage.removeMessage(MessageListPage.selectedMessage.title);
        MessageListPage.messages.removeElement(MessageListPage.selectedMessage);
        page.messageList.removeSelected();
      }
    }
    else if (GameState.canRemove(MessageListPage.selectedMessage.title))
    {
      MessageListPage.messages.removeElement(MessageListPage.selectedMessage);
      page.messageList.removeSelected();
    }
    if (MessageListPage.messages.size() == 0) {
      page.reloadPage();
    }
  }
}
