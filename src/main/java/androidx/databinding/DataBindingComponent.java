package androidx.databinding;

/**
 * The app's binding component. It declares no instance binding adapters, so it is empty.
 */
public interface DataBindingComponent {
}
