/*
 * Orders SortKey objects by primaryKey via compareTo and falls back to secondaryKey on ties. It
 * fits the Comparator that MergeSorter.sort takes.
 */
package unnamed;

final class RankComparator implements Comparator {

  public final int compare(Object o1, Object o2) {
    SortKey first = (SortKey) o1;
    SortKey second = (SortKey) o2;
    int result = first.primaryKey().compareTo(second.primaryKey());
    if (result == 0) {
      return first.secondaryKey().compareTo(second.secondaryKey());
    }
    else {
      return result;
    }
  }

}
