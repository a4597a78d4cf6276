/*
 * Identity keyed by one identifier string, with equality, hashing and text form all derived from
 * it.
 */
package dorsavan.ads;

public final class UserId extends Identity {
    public final String identifier;

    public UserId(String identifier) {
        // identifier must not be null, since equals and hashCode call methods on it.
        this.identifier = identifier;

    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        } else if (object instanceof UserId) {
            String string = ((UserId) object).identifier;
            return (this).identifier.equals(string);
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // XORs the string's hash with a fixed constant.
        return identifier.hashCode() ^ 0xf4243;
    }

    @Override
    public final String toString() {
        return StringBuilders.appendAndBuild(new StringBuilder("User{identifier="), this.identifier, "}");
    }
}
