/*
 * Message with one default instance, which is registered with LiteMessageBase when the class
 * loads. Each static setter writes one field and sets its bit in bitField0_: 1 for sequence, 2 for
 * title, 4 for kind, 8 for label, 16 for counter and 32 for updateCount. invokeMethod answers
 * framework requests by number.
 */
package dorsavan.ads;

public final class MetricSnapshot extends LiteMessageBase {
    private static final MetricSnapshot DEFAULT_INSTANCE;
    private int sequence_;
    private int counter_;
    private String title_ = "";
    private int updateCount_;
    private int kind_;
    private int bitField0_;
    private String label_ = "";

    public static void setSequence(MetricSnapshot metricSnapshot, int n) {
        metricSnapshot.bitField0_ |= 1;
        metricSnapshot.sequence_ = n;
    }

    public static MetricSnapshotBuilder newBuilder() {
        return (MetricSnapshotBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static void setLabel(MetricSnapshot metricSnapshot, String string) {
        metricSnapshot.bitField0_ |= 8;
        metricSnapshot.label_ = string;
    }

    public static void setTitle(MetricSnapshot metricSnapshot, String string) {
        // A null title fails with NullPointerException here, before any state changes; setLabel
        // has no such check.
        string.getClass();
        metricSnapshot.bitField0_ |= 2;
        metricSnapshot.title_ = string;
    }

    public static void clearUpdateCount(MetricSnapshot metricSnapshot) {
        // Marks updateCount as present even though its value is set to 0.
        metricSnapshot.bitField0_ |= 32;
        metricSnapshot.updateCount_ = 0;
    }

    public static void setCounter(MetricSnapshot metricSnapshot, int n) {
        metricSnapshot.bitField0_ |= 16;
        metricSnapshot.counter_ = n;
    }

    public static void setKind(MetricSnapshot metricSnapshot, MetricKind kind) {
        // Stores the enum's numeric value, not the enum itself.
        metricSnapshot.kind_ = kind.value;
        metricSnapshot.bitField0_ |= 4;
    }

    @Override
    public final Object invokeMethod(int n) {
        // n = 1 gives the initialization flag, 3 schema info, 4 a blank instance, 5 a builder and
        // 6 the default instance; 2 and any other value throw NullPointerException.
        switch (n - 1) {
            default: {
                throw null;
            }
            case 5: {
                return DEFAULT_INSTANCE;
            }
            case 4: {
                return new MetricSnapshotBuilder(DEFAULT_INSTANCE);
            }
            case 3: {
                return new MetricSnapshot();
            }
            case 2: {
                Object[] objects = new Object[]{"", "", "", "", MetricEnumVerifiers.KIND, "", "", ""};
                return new MessageSchemaInfo(DEFAULT_INSTANCE, "", objects);
            }
            case 0: {
                return (byte)1;
            }
        }
    }

    static {
        MetricSnapshot metricSnapshot = new MetricSnapshot();
        DEFAULT_INSTANCE = metricSnapshot;
        LiteMessageBase.registerDefault(MetricSnapshot.class, metricSnapshot);
    }
}
