package app.functions;

/** A piece of work that gives back a result; the app's one callback type. */
public interface Task {
    Object call();
}
