// Stand-in for AndroidX BackStackRecord: one fragment transaction (adds and replaces, with animations).
package androidx.fragment.app;

import java.util.ArrayList;

public class BackStackRecord implements Runnable {
    private final FragmentManager manager;
    private final ArrayList<Op> ops = new ArrayList<>();
    private int enterAnim;
    private int exitAnim;

    private static final class Op {
        int cmd;
        int containerId;
        Fragment fragment;
        String tag;
        int enterAnim;
        int exitAnim;
    }

    public BackStackRecord(FragmentManager manager) {
        this.manager = manager;
    }

    /** Ops here always run in order, so allowing reordering changes nothing. */
    public void setReorderingAllowed(boolean reorderingAllowed) {
    }

    /** Animations for the ops that follow. */
    public void setCustomAnimations(int enter, int exit) {
        enterAnim = enter;
        exitAnim = exit;
    }

    /** Op 1 adds the fragment to the container, op 2 replaces whatever is in it. */
    public void doAddOp(int containerId, Fragment fragment, String tag, int cmd) {
        Op op = new Op();
        op.cmd = cmd;
        op.containerId = containerId;
        op.fragment = fragment;
        op.tag = tag;
        op.enterAnim = enterAnim;
        op.exitAnim = exitAnim;
        ops.add(op);
    }

    public void replace(int containerId, Fragment fragment) {
        doAddOp(containerId, fragment, null, 2);
    }

    /** Commits: the transaction runs on the main looper, or at the manager's next executePendingTransactions. */
    public void commit() {
        manager.enqueue(this);
    }

    public void commitInternal(boolean allowStateLoss) {
        manager.enqueue(this);
    }

    @Override
    public void run() {
        for (Op op : ops) {
            if (op.cmd == 2) {
                for (Fragment old : new ArrayList<>(manager.fragments)) {
                    if (old.containerId == op.containerId && old != op.fragment) {
                        manager.remove(old, op.exitAnim);
                    }
                }
            }
            op.fragment.containerId = op.containerId;
            op.fragment.tag = op.tag;
            manager.add(op.fragment, op.enterAnim);
        }
    }
}
