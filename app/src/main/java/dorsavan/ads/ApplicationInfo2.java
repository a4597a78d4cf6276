/*
 * Immutable holder for six application descriptor strings, with value-based equality, a matching
 * hash and a readable dump. identifier and version are dereferenced in equals and hashCode without
 * null checks, so they must be non-null. The other four fields may be null, and two nulls count as
 * equal.
 */
package dorsavan.ads;

public final class ApplicationInfo2 extends SessionApplication {
    public final String developmentPlatform;
    public final String developmentPlatformVersion;
    public final String displayVersion;
    public final String identifier;
    public final String installationUuid;
    public final String version;

    /**
     * Arguments are stored in order: identifier, version, displayVersion, installationUuid,
     * developmentPlatform, developmentPlatformVersion.
     */
    public ApplicationInfo2(String str, String str2, String str3, String str4, String str5, String str6) {
        this.identifier = str;
        this.version = str2;
        this.displayVersion = str3;
        this.installationUuid = str4;
        this.developmentPlatform = str5;
        this.developmentPlatformVersion = str6;
    }

    @Override
    public boolean equals(Object obj) {
        String str;
        // Identity short-circuit skips the field comparisons when an object is compared with
        // itself.
        if (obj == this) {
            return true;
        }
        if (obj instanceof SessionApplication) {
            // The argument is cast to this class and compared field by field; each nullable field
            // matches when both sides are null or when equals holds.
            ApplicationInfo2 applicationInfo2 = (ApplicationInfo2) ((SessionApplication) obj);
            if (this.identifier.equals(applicationInfo2.identifier) && this.version.equals(applicationInfo2.version) && ((str = this.displayVersion) != null ? str.equals(applicationInfo2.displayVersion) : applicationInfo2.displayVersion == null)) {
                String str2 = this.installationUuid;
                if (str2 != null ? str2.equals(applicationInfo2.installationUuid) : applicationInfo2.installationUuid == null) {
                    String str3 = this.developmentPlatform;
                    if (str3 != null ? str3.equals(applicationInfo2.developmentPlatform) : applicationInfo2.developmentPlatform == null) {
                        String str4 = this.developmentPlatformVersion;
                        String str5 = applicationInfo2.developmentPlatformVersion;
                        // Last field: true is returned only when both values are null or equal,
                        // and every earlier mismatch falls through to false.
                        if (str4 == null) {
                            if (str5 == null) {
                                return true;
                            }
                        } else if (str4.equals(str5)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each field hash is xor-ed into a running value that is then multiplied, so swapping two
        // field values changes the result.
        int hashCode = (((this.identifier.hashCode() ^ 1000003) * 1000003) ^ this.version.hashCode()) * 1000003;
        String str = this.displayVersion;
        int i = 0;
        // A null nullable field contributes 0, which keeps this consistent with equals treating
        // two nulls as equal.
        int hashCode2 = (((hashCode ^ (str == null ? 0 : str.hashCode())) * -721379959) ^ (this.installationUuid == null ? 0 : installationUuid.hashCode())) * 1000003;
        String str2 = this.developmentPlatform;
        int hashCode3 = (hashCode2 ^ (str2 == null ? 0 : str2.hashCode())) * 1000003;
        String str3 = this.developmentPlatformVersion;
        if (str3 != null) {
            i = str3.hashCode();
        }
        return hashCode3 ^ i;
    }

    @Override
    public String toString() {
        // Fields are printed in constructor order, with a fixed organization=null entry between
        // displayVersion and installationUuid.
        StringBuilder q = new StringBuilder("Application{identifier=");
        q.append(this.identifier);
        q.append(", version=");
        q.append(this.version);
        q.append(", displayVersion=");
        q.append(this.displayVersion);
        q.append(", organization=null, installationUuid=");
        q.append(this.installationUuid);
        q.append(", developmentPlatform=");
        q.append(this.developmentPlatform);
        q.append(", developmentPlatformVersion=");
        return StringBuilders.appendAndBuild(q, this.developmentPlatformVersion, "}");
    }
}
