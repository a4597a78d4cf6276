/*
 * Protobuf-style message with three fields; its shared default instance is registered once at
 * class load, and dispatchMethod answers numbered requests with a constant byte, a layout
 * description, a new instance, a wrapper around the default, or the default itself.
 */
package dorsavan.ads;

public final class BackupProtoMessage extends ProtoMessageBase {
    // Field names are resolved reflectively by the message schema.
    private MemoryInfoType zze;
    private int zzd;
    private AuxiliaryMessage zzf;

    private static final BackupProtoMessage defaultInstance = new BackupProtoMessage();

    static {
        ProtoMessageBase.registerDefault(
            BackupProtoMessage.class, defaultInstance
        );
    }

    @Override
    public final Object dispatchMethod(int method) {
        Object result;
        // Codes are shifted by one: 1 gives byte 1, 3 a fresh MessageLayout, 4 a new empty
        // message, 5 a wrapper, 6 the default; 2 and any other code reach the throwing default
        // branch.
        switch (method - 1) {
            case 0:
                return Byte.valueOf((byte) 1);
            case 2:
                Object[] fieldNames = {
                    "",
                    "",
                    ""
                };
                result = new MessageLayout(
                    defaultInstance,
                    "",
                    fieldNames
                );
                return result;
            case 3:
                return new BackupProtoMessage();
            case 4:
                return new ProtoMessageWrapper(
                    defaultInstance
                );
            case 5:
                return defaultInstance;
            default:
                throw null;
        }
    }
}
