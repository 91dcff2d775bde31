/*
 * Contract for queuing a job, queuing it ahead of all others, or cancelling its pending runs.
 */
package com.quanovel.lib.core.newapi;

public interface IJobScheduler {
    void addJob(final Job job);

    void addUrgentJob(final Job job);

    void removeJob(final Job job);
}
