// Stands in for the swipe-action callback of the customised ListViewAnimations fork the code was
// written against (stock ListViewAnimations 3.1.0 has none). SwipeActionListView calls it for a row
// whose manager allows a swipe action: a(deltaX) while the row is dragged, a(position) when it was
// swiped right for its action, a() when the drag ends otherwise.
package com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.f;

public interface b_2 {

    void a(float deltaX);

    void a(int position);

    void a();
}
