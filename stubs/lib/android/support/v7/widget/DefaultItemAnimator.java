/*
 * Stand-in for the v7 DefaultItemAnimator; the RecyclerView stand-in does not animate rows.
 */
package android.support.v7.widget;

public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
}
