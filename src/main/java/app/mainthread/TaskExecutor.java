package app.mainthread;

/**
 * Implemented by MainThreadExecutor. Nothing calls a method through it.
 */
public interface TaskExecutor {
}
