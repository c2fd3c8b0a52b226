package android.databinding;

/**
 * Empty, as the data-binding compiler generates it when no binding adapter is an instance method.
 */
public interface DataBindingComponent {
}
