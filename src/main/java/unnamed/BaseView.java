/*
 * Lets a presenter of type T be handed to a view.
 */
package unnamed;

public interface BaseView<T> {
    void setPresenter(T presenter);
}
