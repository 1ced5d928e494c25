/*
 * Stable top-down merge sort for Object arrays using a package Comparator. sort allocates one
 * scratch buffer as long as the array, and every recursive merge reuses that buffer from index 0.
 */
package unnamed;

public class MergeSorter {
  int streak;

  int deaths;

  int bestStreak;

  int level;

  int xp;

  int worldX;

  int worldY;

  boolean needsUpdate;

  public MergeSorter(GameScreen gameScreen) {

  }

  private MergeSorter() {
  }

  public static void sort(Object[] a, Comparator c) {
    Object[] aux = (Object[])new Object[a.length];
    MergeSorter.mergeSort(a, 0, a.length, c, aux);
  }

  private static void mergeSort(Object[] src, int low, int high, Comparator c,
                                Object[] buffer) {
    int len = high - low;

    // A range of zero or one element is already sorted; this ends the recursion and also covers an
    // empty array.
    if (len <= 1

        ) {
      return;
    }

    int mid = low + len / 2;
    mergeSort(src, low, mid, c, buffer);
    mergeSort(src, mid, high, c, buffer);

    // Both halves are already in order
    if (c.compare(src[mid - 1 ], src[mid]) <= 0) {
      return;
    }

    int bufIndex = 0;
    int p = low;
    int q = mid;

    while (p < mid && q < high) {
      // Taking the left element on ties keeps equal elements in their original order, which makes
      // the sort stable.
      buffer[bufIndex++] = (c.compare(src[p], src[q]) <= 0 ? src[p++] : src[q++]);
    }

    // One of these two copies has length zero; together they append the rest of whichever half was
    // not used up.
    System.arraycopy(src, p, buffer, bufIndex, mid - p);
    System.arraycopy(src, q, buffer, bufIndex, high - q);

    // Writes the merged range back. For example, low 4 and high 8 copy buffer[0..3] into
    // src[4..7].
    System.arraycopy(buffer, 0, src, low, len);
  }

}
