/*
 * Callback interface for ObservableScrollView scroll changes, with or without positions.
 */
package pl.weldevo.besttanks;

public interface ScrollViewListener {

    void onScrollChanged(ObservableScrollView scrollView);

    void onScrollChanged(ObservableScrollView scrollView, int x,
                         int y, int oldx, int oldy);
}
