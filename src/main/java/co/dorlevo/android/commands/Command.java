package co.dorlevo.android.commands;

/**
 * A unit of background work that its owner starts and stops.
 */
public interface Command {
    void start();
    void stop();
}
