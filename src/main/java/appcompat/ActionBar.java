package appcompat;

/**
 * An action bar installed by AppCompatDelegateImpl.
 */
public abstract class ActionBar {
    /** Called when another action bar takes this one's place. */
    public void onDestroy() {
    }
}
