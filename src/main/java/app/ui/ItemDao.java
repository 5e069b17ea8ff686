package app.ui;

import java.util.List;

/**
 * Data access to the `item` table (implemented by ItemDao_Impl).
 * The single-column updates take (id, value) and write the column their name tells.
 */
public interface ItemDao {

	/** Rows of the named list, in list order. */
	List<ItemEntity> getUserListItems(String listName);

	/** Every list name in use. */
	List<String> getListNames();

	/** Rows in the recent items, in recent order. */
	List<ItemEntity> getRecentItems();

	/** Rows in the collection, in collection order. */
	List<ItemEntity> getCollectionItems();

	/** The compared columns of the recent rows, in recent order. */
	List<RecentOrderTuple> getRecentSummaries();

	/**
	 * Every row, in no set order.
	 */
	List<ItemEntity> getAllItems();

	/**
	 * Rows come back in no set order; ids with no row are skipped, and no ids give an empty list.
	 */
	List<ItemEntity> getItemsByIds(long... ids);

	/** The first row of the given record classification in the named list, or null. */
	ItemEntity getListItemByClassification(int type, String listName);

	/** Rows in no list equal to the given values in every compared column and the quantity. */
	List<ItemEntity> getUnlistedItemsExactMatch(int type, String itemName, long price, int taxRate, int taxCalculation, int taxRounding, int discountRate, int discountCalculationType, int discountRounding, long discountAmount, int quantity);

	/** Rows of the named list equal to the given values in every compared column. */
	List<ItemEntity> getItemsInListExactMatch(int type, String listName, String itemName, long price, int taxRate, int taxCalculation, int taxRounding, int discountRate, int discountCalculationType, int discountRounding, long discountAmount);

	/** Collection rows equal to the given values in every compared column. */
	long countInCollectionExactMatch(int type, String itemName, long price, int taxRate, int taxCalculation, int taxRounding, int discountRate, int discountCalculationType, int discountRounding, long discountAmount);

	/**
	 * Rows with a collection order of 0 or more.
	 */
	long countInCollection();

	/**
	 * Rows with a recent order of 0 or more.
	 */
	long countInRecent();

	/**
	 * The empty name counts the rows in no list.
	 */
	long countInListName(String listName);

	long countInListByClassification(int type, String listName);

	/**
	 * All given rows are inserted in one transaction, so a failure stores none of them.
	 */
	void insertItems(ItemEntity... items);

	void updateItem(ItemEntity item);

	void deleteItem(ItemEntity item);

	/**
	 * An id with no row changes nothing.
	 */
	void deleteById(long id);

	/**
	 * Empties the whole table: every list, the collection and the recent items.
	 */
	void deleteAll();

	void updateListName(long id, String listName);

	/** Writes order_in_user_list (the list position). */
	void updateOrderInList(long id, int value);

	/**
	 * A negative value takes the row out of the recent items, whose queries read only 0 and up.
	 */
	void updateOrderInRecent(long id, int value);

	/**
	 * A negative value takes the row out of the collection, whose queries read only 0 and up.
	 */
	void updateOrderInCollection(long id, int value);

	void updateTaxRoundingMode(long id, int value);

	void updateTaxRatePercent(long id, int value);

	void updateTaxCalculationType(long id, int value);
}
