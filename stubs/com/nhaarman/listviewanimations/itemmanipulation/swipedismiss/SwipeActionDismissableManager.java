// Stands in for the dismissable manager of the customised ListViewAnimations fork the code was
// written against: stock 3.1.0's DismissableManager with the fork's two extra checks, which
// SwipeActionListView asks before a row swiped right is taken for its action.
package com.nhaarman.listviewanimations.itemmanipulation.swipedismiss;

public interface SwipeActionDismissableManager extends DismissableManager {

    /** Whether the row may be swiped right for its action. */
    boolean b(long itemId, int position);

    /** Whether the row is only dismissed, whichever way it is swiped. */
    boolean a(int position);
}
