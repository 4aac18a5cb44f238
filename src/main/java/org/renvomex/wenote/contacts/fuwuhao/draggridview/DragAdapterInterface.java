package org.renvomex.wenote.contacts.fuwuhao.draggridview;

/**
 * Interface to be implemented by DragGridView's adapter class. It provides the
 * reOrder(int, int) method, so that the adapter can keep the right order.
 */
public interface DragAdapterInterface {
	/**
	 * The adapter moves its item from positionFrom to positionTo, so its data order matches the
	 * grid after a drop.
	 */
	public void reOrder(int positionFrom, int positionTo);
}
