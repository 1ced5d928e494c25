package unnamed;

/**
 * What RankComparator orders by: the primary key, then the secondary key on a tie.
 */
public interface SortKey {
	String primaryKey();

	String secondaryKey();
}
