/*
 * Keeps an ordered list of tasks, each tagged with a command key. Callers can ask whether a
 * specific command or any command with the same loader key is listed, fetch the stored key, and
 * remove an entry.
 */
package app.task.executor;

import icl.IclCommand;
import icl.IclGuidBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.FutureTask;

public class TaskList implements Iterable<TaskEntry> {
    /**
     * A plain ArrayList with no locking, so every call, including iteration, must come from one
     * thread or be synchronized by the caller.
     */
    private final ArrayList<TaskEntry> entries;

    public TaskList() {
        entries = new ArrayList<>();
    }

    public void add(IclGuidBase key, FutureTask task) {
        entries.add(new TaskEntry(key, task));
    }

    /**
     * Matches on both key and GUID, so it finds one specific command instance; containsLoader
     * matches on key alone.
     */
    public boolean containsEntry(IclCommand command) {
        for(var entry: entries) {
            if(entry.getKey().getKey().equals(command.getKey())
                    && entry.getKey().getGuid().equals(command.getGuid())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Matches on key only and returns the stored key object of the first such entry, or null when
     * none matches.
     */
    public IclGuidBase findEntry(IclGuidBase command) {
        for(var entry: entries) {
            if(entry.getKey().getKey().equals(command.getKey())) {
                return entry.getKey();
            }
        }

        return null;
    }

    public void clear() {
        entries.clear();
    }

    /**
     * True if any entry shares the loader's key, whatever its GUID.
     */
    public boolean containsLoader(IclGuidBase loader) {
        for(var entry: entries) {
            if(entry.getKey().getKey().equals(loader.getKey())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Removes only the first entry that matches both key and GUID, and does nothing if none
     * matches. The removal happens after the loop, so the list is not changed while it is being
     * iterated.
     */
    public void remove(IclGuidBase loader) {
        TaskEntry removeEntry = null;

        for(var entry: entries) {
            if(entry.getKey().getKey().equals(loader.getKey())
                && entry.getKey().getGuid().equals(loader.getGuid())) {
                removeEntry = entry;
                break;
            }
        }

        if(removeEntry != null) {
            entries.remove(removeEntry);
        }
    }

    @Override
    public Iterator<TaskEntry> iterator() {
        // Returns the live list iterator, so adding or removing entries while iterating throws
        // ConcurrentModificationException.
        return entries.iterator();
    }
}
