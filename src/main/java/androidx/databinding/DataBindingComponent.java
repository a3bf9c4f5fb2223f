package androidx.databinding;

/**
 * The app's binding-adapter component, which the data-binding build writes for each app; this app
 * declares no instance binding adapters, so it has no members.
 */
public interface DataBindingComponent {
}
