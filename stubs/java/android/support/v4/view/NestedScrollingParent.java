// Stand-in for the support library's interface (not served): SmartRefreshLayout's two-level header,
// built against the support library, names it; the header implements the nested-scroll methods
// itself, so the interface only needs to exist.
package android.support.v4.view;

public interface NestedScrollingParent {
}
