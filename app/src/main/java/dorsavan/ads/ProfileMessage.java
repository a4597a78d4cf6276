/*
 * Lite protocol message with a name, a count and two flags, tracking set fields in a presence
 * bitmask. One default instance is created and registered in the static block. dynamicMethod hands
 * the runtime that default, new instances, builders and schema info.
 */
package dorsavan.ads;

public final class ProfileMessage extends LiteMessage {
    private static final ProfileMessage DEFAULT_INSTANCE;
    /**
     * Presence bits: bit 1 is set with the name; bits 2, 4 and 8 are read by hasExtra, hasLimit
     * and hasDetail.
     */
    private int bits;
    private int count;
    private boolean extra;
    private boolean limit;
    private String name = "";

    static {
        ProfileMessage instance = new ProfileMessage();
        DEFAULT_INSTANCE = instance;
        LiteMessage.registerDefaultInstance(ProfileMessage.class, instance);
    }

    /**
     * Static setter: getClass rejects a null string, then bit 1 is set so the name counts as
     * present.
     */
    public static void setName(ProfileMessage profile, String str) {
        str.getClass();
        profile.bits |= 1;
        profile.name = str;
    }

    public final int getCount() {
        return count;
    }

    public final String getName() {
        return name;
    }

    /**
     * isEnabled reads the extra field and isVisible the limit field, without consulting the
     * presence bits.
     */
    public final boolean isEnabled() {
        return extra;
    }

    public final boolean isVisible() {
        return limit;
    }

    // Dispatches on the requested message operation.
    @Override
    public final Object dynamicMethod(int i) {
        // Codes are shifted down by one: code 1 returns marker 1, code 3 schema info, 4 a new
        // instance, 5 a builder, and 6 the default. Any other code throws.
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 2:
                Object[] objArr = {"", "", "", "", ""};
                return new LiteMessageInfo(DEFAULT_INSTANCE, "", objArr);
            case 3:
                return new ProfileMessage();
            case 4:
                return new ProfileMessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                throw null;
        }
    }

    public final boolean hasExtra() {
        if ((this.bits & 2) != 0) {
            return true;
        }
        return false;
    }

    public final boolean hasLimit() {
        if ((this.bits & 4) != 0) {
            return true;
        }
        return false;
    }

    public final boolean hasDetail() {
        if ((this.bits & 8) != 0) {
            return true;
        }
        return false;
    }
}
