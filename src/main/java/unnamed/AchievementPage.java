/*
 * Builds the achievement screen: a header row with the game icon and title, a two-option tab row,
 * and a scrolling list below them. The achievement records are split once into static unlocked and
 * locked vectors that every instance of the page shares. Unlocked records are listed first. The
 * first time the second tab is chosen, the friend list is loaded on an AchievementReloadThread; on
 * later visits it is rebuilt from the cached static vector. In both cases it is swapped into the
 * components in place of the achievement list. Choosing a friend stores that friend's id and name
 * for FriendAchieveScreen and requests state 10.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import engine.base.GameCanvas2;

public final class AchievementPage extends TitledMenu
{
  public TextPanel  achievementList;
  
  public TextPanel  friendList;
  
  /**
   * Filled once by the constructor and then kept across page instances, so later visits skip the
   * split.
   */
  public static Vector unlockedAchievements;
  
  public static Vector lockedAchievements;
  
  /**
   * Stays null until loadFriends has stored a result. onAction checks for null to decide between
   * starting the background load and rebuilding from the cache.
   */
  public static Vector friends;
  
  private ListItem  tabBar;
  
  private TextPanel tabs;
  
  private Image     starIcon = null;
  
  private Image     lockIcon = null;
  
  /**
   * Running y position. It starts at top, moves below the header row and then below the tab row,
   * and ends where both lists begin.
   */
  private int       contentTop;
  
  public AchievementPage()
  {
	  starIcon = GraphicsUtil.loadImage("/res/star.png");
    lockIcon = GraphicsUtil.loadImage("/res/lock-open.png");
    // The split runs only while either vector is still null. A record whose enabled flag is false
    // is treated as locked, and any other record as unlocked.
    if ((lockedAchievements == null) || (unlockedAchievements == null))
    {
      Vector achieveList = GameState.loadAchievements();
        int size = achieveList.size();
        lockedAchievements = new Vector();
        unlockedAchievements = new Vector();
        for (int i = 0; i < size; i++)
      {
        ScoreRecord record = (ScoreRecord)achieveList.elementAt(i);
        if (!record.enabled) {
          lockedAchievements.addElement(record);
        } else {
          unlockedAchievements.addElement(record);
        }
      }
    }
    font = Theme.smallFont;
    
    contentTop = top;
    tabBar = new AchievementListPanel(contentTop, contentWidth);
    addComponent(tabBar);
    tabBar.setIcon(GraphicsUtil.loadImage(GameState.iconPath));
    WrappedTextPanel score = new WrappedTextPanel();
    score.font = Theme.baseFont;
    score.paddingTop = 20;
    score.addAlignedItem(GameState.title, 0x3F760A);
    tabBar.attachDetail(score);
    
    contentTop += tabBar.height;
    tabs = addOptionRow("我的成就", "好友成就", contentTop);
    tabs.listener=this;
    tabs.autoScroll = false;
    // The tab row is counted as 25 pixels tall.
    contentTop += 25;
    
    buildAchievementList();
    addComponent(achievementList);
    achievementList.autoScroll = true;
    achievementList.selectFirst();
  }
  
  private void buildAchievementList()
  {
    achievementList = new TextPanel();
    achievementList.setWidth(screenWidth);
    achievementList.autoScroll = false;
    // The list fills what is left of the content area. For example, with a 40-pixel header the
    // offset is 40 + 25 = 65, so the list height is contentHeight - 65.
    achievementList.setBounds(0, contentTop, contentWidth, contentHeight - 
      (contentTop - top));
    // An unlocked row shows the bold title, a star icon with the count, the wrapped subtitle, and
    // a lock icon followed by the description formatted as a time.
    for (int i = 0; i < unlockedAchievements.size(); i++)
    {
      ScoreRecord achievement = (ScoreRecord)unlockedAchievements.elementAt(i);
      ListItem listItem = new ListItem();
      listItem.highlighted = true;
      listItem.setIcon(AchieveItem.achieveIcon);
      listItem.width = achievementList.contentWidth;
      WrappedTextPanel form = new WrappedTextPanel();
      // Right padding is one fortieth of the screen width; a 240-pixel screen gives 6 pixels. The
      // value is cast to byte.
      form.paddingRight = ((byte)(screenWidth / 40));
      form.paddingBottom = 2;
      form.paddingTop = 2;
      form.font = Theme.smallFont;
      form.clipEnabled = false;
      listItem.attachDetail(form);
      
      form.addAlignedItem(achievement.title, 0).font = Theme.smallBoldFont;
      
      form.addItem(new ImageItem(0, starIcon));
      form.addWrappedItem(new StringBuffer().append(achievement.count).toString());
      
      GraphicsUtil.wrapText(form, achievement.subtitle, form.contentWidth);
      
      form.addItem(new ImageItem(0, lockIcon));
      form.addWrappedItem(GraphicsUtil.formatTime(achievement.description));
      form.autoScroll = false;
      form.selectIndex(0);
      listItem.attachDetail(form);
      achievementList.addItem(listItem);
      listItem.attachDetail(form);
    }
    // A locked row shows only the bold title and the wrapped subtitle.
    for (int i = 0; i < lockedAchievements.size(); i++)
    {
      ScoreRecord achievement = (ScoreRecord)lockedAchievements.elementAt(i);
      ListItem listItem = new ListItem();
      listItem.highlighted = true;
      listItem.setIcon(AchieveItem.lockIcon);
      listItem.width = achievementList.contentWidth;
      WrappedTextPanel form = new WrappedTextPanel();
      form.paddingRight = ((byte)(screenWidth / 40));
      form.paddingBottom = 2;
      form.paddingTop = 2;
      form.font = Theme.smallFont;
      form.clipEnabled = false;
      listItem.attachDetail(form);
      form.addAlignedItem(achievement.title, 0).font = Theme.smallBoldFont;
      GraphicsUtil.wrapText(form, achievement.subtitle, form.contentWidth);
      listItem.attachDetail(form);
      achievementList.addItem(listItem);
      listItem.attachDetail(form);
      form.autoScroll = false;
      form.selectIndex(0);
    }
  }
  
  /**
   * Each call creates a new panel, so the one in components must be swapped afterwards. friends
   * must be non-null here, because its size is read directly.
   */
  private void buildFriendList()
  {
    friendList= new TextPanel();
    friendList.listener = this;
    friendList.setWidth(screenWidth);
    friendList.autoScroll = false;
    friendList.setBounds(0, contentTop, contentWidth, contentHeight - 
      (contentTop - top));
    int num = friends.size();
    System.out.println("..........num:"+num);
    for (int i = 0; i < num; i++)
    {
       UserProfile2 friend = (UserProfile2)friends.elementAt(i);
      ListItem listItem = new ListItem();
      listItem.highlighted = true;
      listItem.setIcon(AchieveItem.achieveIcon);
      listItem.width = friendList.contentWidth;
      WrappedTextPanel form = new WrappedTextPanel();
      form.paddingRight = ((byte)(screenWidth / 40));
      form.paddingBottom = 2;
      form.paddingTop = 2;
      form.font = Theme.smallFont;
      form.clipEnabled = false;
      listItem.attachDetail(form);
      
      form.addAlignedItem(friend.userName, 0).font = Theme.smallBoldFont;
      
      System.out.println(friend.userName);
      form.addItem(new ImageItem(0, starIcon));
      form.addWrappedItem(new StringBuffer().append(friend.gameFeint).toString());
      
      
      listItem.attachDetail(form);
      friendList.addItem(listItem);
      listItem.attachDetail(form);
      form.autoScroll = false;
      form.selectIndex(0);
    }
    // An empty friend vector gets a single placeholder row, which onAction ignores.
    if (num == 0) {      
        friendList.addItem(
        		GraphicsUtil.createEmptyItem(friendList.contentWidth, (byte)(screenWidth / 40)));        
    }
  }
  
  public void handleInput()
  {
    super.handleInput();
    // Action codes 5 and 2 turn autoScroll on for the tab row and let it update. onAction turns it
    // off again once the tab row reports a choice.
    if ((GameCanvas2.pressAction == 5) || (GameCanvas2.pressAction == 2))
    {
      tabs.autoScroll = true;
      tabs.update();
    }
    // Only the list that belongs to the selected tab receives input.
    if (tabs.selectedIndex == 0)
    {
      achievementList.update();
    }
    // The friend list is null until the first load of the friends tab has built it.
    else if (friendList != null)
    {
      friendList.update();
    }
    // Action 98 requests state 0, and action 99 returns to the previous state.
    if (GameCanvas2.pressAction == 98)
    {
      GameState.instance.nextState = 0;
    }
    else if (GameCanvas2.pressAction == 99)
    {
      GameState.goBack();
    }
  }
  
  public void onAction(Object source, int type)
  {
    super.onAction(source, type);
    if (source == tabs)
    {
      if (tabs.selectedIndex == 0)
      {
        components.removeElement(friendList);
        components.addElement(achievementList);
        friendList.autoScroll = false;
        achievementList.autoScroll  = true;
      }
      else
      {
        // The first visit starts a background load, and beginLoad is matched by finishLoad in the
        // thread. Later visits rebuild the panel from the cached vector.
        if (friends == null)
        {
          GameState.beginLoad();
          AchievementReloadThread rankLoad = 
            new AchievementReloadThread(this);
          rankLoad.start();
        }
        else
        {
          buildFriendList();
          components.removeElement(achievementList);
          components.addElement(friendList);
          friendList.autoScroll = true;
          achievementList.autoScroll  = false;
          friendList.listener = this;
          friendList.selectFirst();
        }
      }
      tabs.autoScroll = false;
    }
    if (source == friendList)
    {
      // The placeholder row of an empty list is not a friend and is ignored.
      if (!(friendList.getSelectedItem() instanceof ListItem))
      {
        return;
      }
      System.out.println("......1");
      // Friend rows are added in vector order, so the selected row index is also the index into
      // friends.
      UserProfile2 user = (UserProfile2)friends.elementAt(friendList.selectedIndex);
      FriendAchieveScreen.friendId = user.uid;
      FriendAchieveScreen.friendName = user.userName;
      System.out.println("......user");
      GameState.instance.nextState = 10;
    }
  }
  
  /**
   * Loads the friend vector at most once per run. It removes the first entry whose uid equals the
   * current user's uid, so the user never appears among their own friends. If
   * GameState.loadFriends returns null, friends stays null.
   */
  static void loadFriends()
  {
    if (friends != null) {
      return;
    }
    friends = GameState.loadFriends();
    System.out.println(".................1");
    if (friends != null)
    {
      int size = friends.size();
      for (int i = 0; i < size; i++)
      {
        UserProfile2 ui = (UserProfile2)friends.elementAt(i);
        if (ui.uid.equals(GameState.currentUser.uid))
        {
          friends.removeElementAt(i);
          break;
        }
      }
    }
    System.out.println(".................2");
  }

  /**
   * Gives AchievementReloadThread access to the private builder.
   */
  static void rebuildFriendList(AchievementPage page)
  {
    page.buildFriendList();
  }
}
