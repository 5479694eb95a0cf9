/*
 * Shared FixedResultFilter instances: two are backed by DefaultEngine.INSTANCE, and two have no
 * classifier, so any in-range call on them returns their fixed value.
 */
package app.text;

public abstract class FilterPresets {
    public static final FilterDelegate ENABLED = new FixedResultFilter(DefaultEngine.INSTANCE, true);
    public static final FilterDelegate DISABLED = new FixedResultFilter(DefaultEngine.INSTANCE, false);

    public static final FilterDelegate NO_DELEGATE_ENABLED = new FixedResultFilter(null, true);
    public static final FilterDelegate NO_DELEGATE_DISABLED = new FixedResultFilter(null, false);

}
