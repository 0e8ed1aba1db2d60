package app.listener;

/** Something to run on an action. */
public interface ActionCallback {
    void onAction();
}
