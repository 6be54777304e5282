package app.ui3;

/**
 * Interface for listeners interested in notifications of selections on ListItems and
 * Carousels
 */
public interface SelectionListener {
	/**
	 * Called to inform listener when a ListItem was pressed.
	 */
	public void onSelected(ListItem item);

	/**
	 * Called to inform listener when a ListItem was released.
	 */
	public void onDeselected(ListItem item);

}
