/*
 * Groups the Application records for one period with its start and end values. The collection is
 * stored by reference and returned unchanged, so later changes to it show through getApplications.
 */
package pl.rendator.rfcore.usage;

import java.util.Collection;

public class ApplicationUsage {
    private final long startDate;
    private final long endDate;
    private final Collection<Application> applications;

    public ApplicationUsage(long startDate, long endDate, Collection<Application> applications) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.applications = applications;
    }

    public Collection<Application> getApplications() {
        return applications;
    }

    public long getEndDate() {
        return endDate;
    }

    public long getStartDate() {
        return startDate;
    }
}
