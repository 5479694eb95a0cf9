package appcompat;

import androidx.fragment.app.FragmentActivity;

/**
 * A FragmentActivity whose action bar is kept by an AppCompatDelegateImpl.
 */
public class AppCompatActivity extends FragmentActivity {
    private AppCompatDelegateImpl delegate;

    public AppCompatDelegateImpl getDelegate() {
        if (delegate == null) {
            delegate = new AppCompatDelegateImpl(this);
        }
        return delegate;
    }
}
