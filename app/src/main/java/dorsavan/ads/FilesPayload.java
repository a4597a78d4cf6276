/*
 * Value object pairing an org id with a list of files, giving equality, hashing and text over both
 * fields.
 */
package dorsavan.ads;

import java.util.List;

public final class FilesPayload extends BaseFilesPayload {
    public final List files;
    public final String orgId;

    public FilesPayload(String orgId, List files) {
        this.files = files;
        this.orgId = orgId;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        else if (o instanceof BaseFilesPayload) {
            FilesPayload cast = (FilesPayload) (BaseFilesPayload) o;
            // files must be non-null, because equals and hashCode call methods on it, while orgId
            // is compared and hashed null-safely.
            return this.files.equals(cast.files)
                    && (this.orgId == null ?
                        cast.orgId == null : this.orgId.equals(cast.orgId));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same seed-and-multiply-by-1000003 scheme as the other value classes, with a
        // null orgId contributing 0.
        int h = 0xF4243;
        h = h ^ this.files.hashCode();
        h = h * 1000003;
        return h ^ (this.orgId == null ? 0 : this.orgId.hashCode());
    }

    @Override
    public String toString() {
        return Utils.finishString(new StringBuilder("FilesPayload{files=").append(this.files).append(", orgId="), this.orgId, "}");
    }
}
