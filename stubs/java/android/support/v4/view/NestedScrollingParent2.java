// Stand-in for the support library's interface (not served); see NestedScrollingParent.
package android.support.v4.view;

public interface NestedScrollingParent2 extends NestedScrollingParent {
}
