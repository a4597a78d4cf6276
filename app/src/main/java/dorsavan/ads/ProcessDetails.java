/*
 * Immutable record of a process: its name, pid, importance and whether it is the default process.
 * Equality, hashing and text cover all four fields. processName must be non-null, because equals
 * and hashCode call methods on it.
 */
package dorsavan.ads;

public final class ProcessDetails {
    public final String processName;
    public final int pid;
    public final int importance;
    public final boolean isDefaultProcess;

    public ProcessDetails(String processName_, int pid_, int importance_, boolean isDefaultProcess_) {
        this.processName = processName_;
        this.pid = pid_;
        this.importance = importance_;
        this.isDefaultProcess = isDefaultProcess_;
    }

    @Override
    public boolean equals(Object other) {
        // An identity match returns true before any field comparison.
        if (this != other) {
            if (other instanceof ProcessDetails) {
                ProcessDetails cast = (ProcessDetails)other;
                return this.processName.equals(cast.processName)
                        && this.pid == cast.pid
                        && this.importance == cast.importance
                        && this.isDefaultProcess == cast.isDefaultProcess;
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // Starts from the name's hash and folds in pid and importance with a multiplier of 31,
        // then adds 1 for the default process. For example, a name hash of 0, pid 2, importance
        // 100 and default true give ((0*31+2)*31+100)*31+1 = 5023.
        int hash = this.processName.hashCode();
        hash = hash * 31;
        hash = (hash + this.pid) * 31;
        hash = (hash + this.importance) * 31;
        int isDefaultProcess = this.isDefaultProcess ? 1 : 0;
        return hash + isDefaultProcess;
    }

    @Override
    public String toString() {
        return "ProcessDetails(processName="
                + this.processName
                + ", pid="
                + this.pid
                + ", importance="
                + this.importance
                + ", isDefaultProcess="
                + this.isDefaultProcess
                + ")";
    }
}
