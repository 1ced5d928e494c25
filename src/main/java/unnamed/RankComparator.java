package unnamed;

/**
 * Orders by primaryKey and falls back to secondaryKey only on a tie.
 */
final class RankComparator implements Comparator {

  public final int compare(Object o1, Object o2) {
    SortKey Color1 = (SortKey) o1;
    SortKey Color2 = (SortKey) o2;
    int result = Color1.primaryKey().compareTo(Color2.primaryKey());
    if (result == 0) {
      return Color1.secondaryKey().compareTo(Color2.secondaryKey());
    }
    else {
      return result;
    }
  }

}
