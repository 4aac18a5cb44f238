package org.renvomex.wenote.contacts.fuwuhao.draggridview;

/**
 * Interface to be implemented by DragGridView's adapter class, notified when
 * dragging starts and ends.
 */
public interface DragCallback {
	/**
	 * startDrag gets the position where the drag began; endDrag gets the position where it was
	 * dropped.
	 */
	public void startDrag(int positionFrom);
	public void endDrag(int positionTo);
}
