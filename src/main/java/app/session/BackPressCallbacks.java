package app.session;

import androidx.fragment.app.FragmentManager;

import com.ralredex.samm.MainActivity;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Kind 0 belongs to a MainActivity and starts enabled. Kind 1 belongs to a FragmentManager and
 * starts disabled.
 */
public final class BackPressCallbacks {
    public androidx.activity.s_2 backCallback;
    /**
     * A copy-on-write list lets callbacks be added or removed while the list is being iterated.
     */
    public final CopyOnWriteArrayList callbacks;
    public boolean enabled;
    public int kind;
    public Object owner;

    public BackPressCallbacks(MainActivity mainActivity) {
        this(true);
        this.kind = 0;
        this.owner = mainActivity;
    }

    public BackPressCallbacks(FragmentManager fragmentManager) {
        this(false);
        this.kind = 1;
        this.owner = fragmentManager;
    }

    public BackPressCallbacks(boolean z) {
        this.enabled = z;
        this.callbacks = new CopyOnWriteArrayList();
    }
}
