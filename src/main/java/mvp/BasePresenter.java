package mvp;

/** A presenter that is handed its view by the MVP base screens (com.elmemex.base.baseclass). */
public class BasePresenter<V> {
    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    /** The view handed in by attachView. */
    public V getView() {
        return view;
    }
}
