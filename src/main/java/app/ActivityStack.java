package app;

import android.app.Activity;

import java.util.Stack;

/** The screens the app has open, newest on top. */
public final class ActivityStack {
    private static final ActivityStack INSTANCE = new ActivityStack();
    private final Stack<Activity> stack = new Stack<>();

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public Stack<Activity> getStack() {
        return stack;
    }

    /** Ends every open screen, and so the app. */
    public void finishAll() {
        while (!stack.isEmpty()) {
            stack.pop().finish();
        }
    }
}
