/*
 * Task priority levels; PriorityThreadPool orders queued tasks by ordinal, so later constants run
 * first.
 */
package app.task.executor;

public enum Priority {
    LOW, MEDIUM, HIGH, IMMEDIATE
}
