/*
 * Callback that reports the position of a chosen list item to its implementer.
 */
package com.ta.ihealthkonnect;

public interface OnListItemSelectionListener {

	public void onListItemSelected(int position);
}
