/*
 * Paged game catalogue screen. The constructor logs in if needed, fetches the game list once into
 * a static cache and builds the first page. Each page is a new TextPanel with one row per game, an
 * up-arrow item first on later pages, and a down-arrow item last when more pages follow. Firing on
 * a game row opens its download URL. Firing on an arrow changes pageIndex and starts
 * ListPageThread to rebuild the page behind the loading indicator. selectGame relies on this arrow
 * layout to map a menu index back to allGames.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import engine.base.GameCanvas2;

public final class GameListScreen extends TitledMenu {
  private Font titleFont = Theme.mediumFont;
  private ImageItem downButton;
  private ImageItem upButton;
  /**
   * Shared by all instances and fetched only while null, so later screens reuse the first fetched
   * list.
   */
  private static Vector allGames = null;
  private int pageIndex = 0;
  /**
   * Games per page: the constructor sets 4 on screens taller than 280 pixels and 2 otherwise.
   */
  private int pageSize = 2;
  private int pageCount;
  /**
   * The feeType value that marks a game as free.
   */
  private static String freeFlag = "0";
  public TextPanel gameMenu;
  private int rowGap = 12;

  public GameListScreen() {
    pageIndex = 0;
    buttonLabels[0] = "下载";
    buttonLabels[1] = "返回";
    System.out.println("...1");
    downButton = new DownArrowButton(GraphicsUtil.loadImage("/res/down.png"));
    upButton = new UpArrowButton(GraphicsUtil.loadImage("/res/up.png"));
    System.out.println("...2");
    pageIndex = 0;
    pageSize = GameCanvas2.screenHeight > 280 ? 4 : 2;
    if (GameState.currentUser == null) {
      GameState.login();
    }
    if (allGames == null) {
      allGames = GameState.fetchGames();
    }
    pageIndex = 0;
    // Ceiling division. Five games at 2 per page gives 5/2+1 = 3 pages, four games give exactly 2,
    // and an empty list gives 0.
    pageCount = allGames.size() % pageSize != 0 ?
        allGames.size() / pageSize + 1 :
        allGames.size() / pageSize;
    buildList();
    addComponent(gameMenu);

  }

  /**
   * Replaces gameMenu with a new panel for the current pageIndex; the constructor adds the result
   * to the screen itself.
   */
  private void buildList() {
    gameMenu = new TextPanel();
    // On screens wider than 240 pixels the list is capped at a 240-pixel column starting at x 40.
    // Otherwise it spans the full content width.
    int scrollLeft = width > 240 ? 40 : left;
    int scrollWidth = width > 240 ? 240 : width;
    // Only the first page leaves an extra rowGap below the title.
    if (pageIndex == 0) {
      gameMenu.setBounds(scrollLeft, top + titleFont.getHeight() + rowGap,
                         scrollWidth,
                         height - titleFont.getHeight() - rowGap);
    }
    else {
      gameMenu.setBounds(scrollLeft, top + titleFont.getHeight(),
                         scrollWidth,
                         height - titleFont.getHeight());
    }

    System.out.println("fontHeight:" + titleFont.getHeight());
    gameMenu.highlightSelected = false;
    gameMenu.paddingTop = 0;
    gameMenu.paddingBottom = 0;
    gameMenu.itemGap = 0;
    System.out.println("....1");
    if (pageIndex != 0) {
      gameMenu.addItem(upButton);
      gameMenu.centerHorizontally(upButton);
    }
    // Row height is the view height minus room for two arrow items and a fixed 30 pixels, split
    // over pageSize, plus 1. For example, viewHeight 200, arrow height 10 and pageSize 2 give
    // (200-20-30)/2+1 = 76.
    int itemH = ( (gameMenu.viewHeight - (upButton.height << 1) - 12 - 18) /
                 pageSize
                 + 1);
    // Icon width is 60% of the column after padding and 24 more pixels. A 240-pixel column with
    // zero padding gives (216*6)/10 = 129.
    int listItemW = ( ( (scrollWidth - gameMenu.paddingRight -
                         gameMenu.paddingLeft) - 24) * 6) /
        10;


    System.out.println(".....2");
    int beginIndex = pageIndex * pageSize;
    // cnt is the exclusive end index, clamped to the list size. With 5 games at 2 per page,
    // pageIndex 2 gives begin 4 and cnt 5, so only game 4 is shown.
    int cnt = ( (pageIndex + 1) * pageSize) <= allGames.size() ?
        (pageIndex + 1) * pageSize :
        allGames.size();
    System.out.println(
        "....................................begin:" + beginIndex + " cnt:" +
        cnt + " pageIndex" + pageIndex);

    for (int i = beginIndex; i < cnt; i++) {
      System.out.println("beginIndex：" + i);
      GameInfo asyncItem = (GameInfo) allGames.elementAt(i);
      System.out.println("...for in 1");
      ListItemPanel panel = new ListItemPanel();
      panel.highlighted = true;
      panel.width = gameMenu.contentWidth;
      panel.gap=0;
      System.out.println("...for in 2");

      // A failed download falls back to the blank logo below
      if (asyncItem.icon == null) {
        try {
          asyncItem.icon = GameState.downloadImage(asyncItem.iconUrl);
        }
        catch (Exception e) {
        }
        ;
      }
      if (asyncItem.icon != null) {
        panel.setIcon(GraphicsUtil.scaleImage(asyncItem.icon, listItemW, itemH));
      }
      else {
        panel.setIcon(GraphicsUtil.scaleImage(GraphicsUtil.loadImage("/res/blankLogo.png"),
                                     listItemW, itemH));
      }

      System.out.println("...for in 3");
      WrappedTextPanel itemDetail = new WrappedTextPanel();
      itemDetail.font = Theme.smallFont;
      panel.attachDetail(itemDetail);
      itemDetail.clipEnabled = false;
      itemDetail.paddingTop = 1;
      itemDetail.paddingBottom = 0;
      itemDetail.paddingRight = 0;
      itemDetail.paddingLeft = 2;

      Item gameName = itemDetail.addFontItem(asyncItem.name, Theme.smallFont);
      Item gameType = itemDetail.addFontItem( (asyncItem.feeType).equals(freeFlag) ?
                                             "免费" : "收费", Theme.smallFont);
      // Centres the two text lines vertically in the row. For example, itemH 76 with two 14-pixel
      // lines gives a top padding of (76-28)/2 = 24.
      itemDetail.paddingTop = (byte) ( (itemH - gameName.height -
                                        gameType.height) / 2);
      System.out.println(i);
      panel.attachDetail(itemDetail);
      gameMenu.addItem(panel);
      panel.attachDetail(itemDetail);
    }

    // The down arrow is added only when a later page exists, and it is then the last item.
    if (pageIndex < pageCount - 1) {
      gameMenu.addItem(downButton);
      gameMenu.centerHorizontally(downButton);
    }
    gameMenu.selectFirst();
    System.out.println("listSize:" + gameMenu.items.size());

  }

  public final void onAction(Object sender, int keyCode) {
    super.onAction(sender, keyCode);
    if (sender == gameMenu) {
      System.out.println("....menuAction");
      selectGame();
    }

  }

  /**
   * Maps the menu selection to an allGames index. On the first page with pageSize 2, selectedIndex
   * 1 gives game 1. On pageIndex 1, selectedIndex 1 gives 2+1-1 = 2, because the up arrow takes
   * menu index 0.
   */
  private void selectGame() {
    int selIndex = 0;

    // Pages after the first start with the up button
    if (pageIndex == 0) {

      selIndex = pageIndex * pageSize + gameMenu.selectedIndex;

    }
    else {

      selIndex = pageIndex * pageSize + gameMenu.selectedIndex - 1;

    }
    GameInfo downItem = (GameInfo) allGames.elementAt(selIndex);

    System.out.println("+++++list selIndex:" + selIndex);
    GraphicsUtil.openUrl(GameState.midlet, downItem.downloadUrl);
  }

  /**
   * Reads GameCanvas2.pressAction. Action 98 goes back, 99 opens a selected game row, and 8 opens
   * a game row or turns the page on an arrow item. Any other action goes to gameMenu.update. The
   * 50 ms sleep then paces the calling loop.
   */
  public final void handleInput() {
    if (GameCanvas2.pressAction == 98) {
      GameState.goBack();
    }
    else if (GameCanvas2.pressAction == 99) {
      System.out.println("leftKey:" + gameMenu.selectedIndex);
      if (gameMenu.selectedItem instanceof ListItem) {
        selectGame();
      }
    }
    else if (GameCanvas2.pressAction == 8) {

      if (gameMenu.selectedItem instanceof ListItem) {
        selectGame();
      }
      else if (gameMenu.getSelectedItem() instanceof ImageItem) {
        // Index 0 is an arrow only on later pages, because on the first page a game row sits there
        // and the branch above handles it. The subtraction is also clamped at 0.
        if (gameMenu.selectedIndex == 0) {
          pageIndex = pageIndex - 1 >= 0 ? pageIndex - 1 : 0;
          openPageLoader();
        }
        else if (gameMenu.selectedIndex == (gameMenu.items.size() - 1)) {
          System.out.println("..........next page");
          pageIndex += 1;
          openPageLoader();
        }
      }

    }
    else {
      gameMenu.update();
    }
    try {
      Thread.sleep(50);
    }
    catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  /**
   * pageIndex must already hold the target page, because ListPageThread rebuilds whatever page it
   * names.
   */
  private void openPageLoader() {
    GameState.instance.showLoading();
    (new ListPageThread(this)).start();
  }

  /**
   * Draws the centred title at y 25 in black over the inherited painting, then restores the
   * previous colour.
   */
  public final void paint(Graphics g) {
    super.paint(g);
    int sTmp = g.getColor();
    g.setColor(0);
    g.setFont(titleFont);
    g.drawString("精品游戏", screenWidth / 2, 25, Graphics.HCENTER | Graphics.TOP);
    g.setColor(sTmp);
  }

  /**
   * Static entry point that lets other classes in the package rebuild the page through the private
   * buildList.
   */
  static void rebuildList(GameListScreen gameListScreen) {
    gameListScreen.buildList();
  }
}
