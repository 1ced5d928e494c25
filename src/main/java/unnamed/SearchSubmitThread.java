/*
 * Reads the search form on a background thread, stores the trimmed field values as the search
 * query, switches to screen 8 and hides the loading indicator.
 */
package unnamed;

final class SearchSubmitThread extends Thread {
    private SearchScreen owner;
    SearchSubmitThread (SearchScreen t) {
        this.owner = t;
    }
    public final void run () {
        // A null field becomes the empty string. The nickname is passed to setQuery as the keyword
        // and the phone number as the category.
        String nickName = owner.nicknameField.text != null ? owner.nicknameField.text.trim() : "";
        if (nickName == null) nickName = "";
        String phone = owner.phoneField.text == null ? "" : owner.phoneField.text.trim();
        SearchResultScreen.setQuery(nickName,phone);
        GameState.current.nextScreen = 8;
        GameState.hideLoading();
    }
}
