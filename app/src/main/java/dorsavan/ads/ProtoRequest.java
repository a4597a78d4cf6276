/*
 * Protocol-buffer lite request message. It has a one-of slot holding event, timing or outcome
 * details, plus an index, a metric snapshot and a flag value, each tracked by a presence bit.
 * dispatchMethod serves the runtime's requests by code, and the static setters write fields
 * directly on a given payload. Parsing and new builders both start from the shared
 * DEFAULT_INSTANCE registered in the static block.
 */
package dorsavan.ads;

public final class ProtoRequest extends LiteMessage {
    /**
     * Presence bits: 1 for the index, 2 for the metric snapshot and 4 for the flag value.
     */
    private int zzd;
    private Object zzf;
    private int zzg;
    private MetricSnapshot zzh;
    private int zzi;
    /**
     * Records which member zzf holds: 4 for event, 6 for timing, 7 for outcome, and 0 while unset.
     * Each one-of setter overwrites the previous member.
     */
    private int zze = 0;
    private static final ProtoRequest DEFAULT_INSTANCE;

    @Override
    public Object dispatchMethod(int method) {
        // method is 1-based here. Method 1 returns the byte 1, and method 2 or any unmatched code
        // throws a NullPointerException. Method 3 gives schema info, 4 a new instance, 5 a builder
        // and 6 the default instance; there is no parser case.
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 1:
            default:
                throw null;
            case 2:
                Object[] args = new Object[]{"", "", "", "", RequestVerifiers.INDEX_VERIFIER, "", EventDetails.class, "", RequestVerifiers.FLAG_VERIFIER, TimingDetails.class, OutcomeDetails.class};
                return new LiteMessageInfo(DEFAULT_INSTANCE, "", args);
            case 3:
                return new ProtoRequest();
            case 4:
                return new RequestBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
        }
    }

    public static void setTimingDetails(ProtoRequest payload, TimingDetails value) {
        payload.zzf = value;
        payload.zze = 6;
    }

    public static void setEventDetails(ProtoRequest payload, EventDetails value) {
        payload.zzf = value;
        payload.zze = 4;
    }

    public static void setOutcomeDetails(ProtoRequest payload, OutcomeDetails value) {
        payload.zzf = value;
        payload.zze = 7;
    }

    public static void setIndex(ProtoRequest payload, int value) {
        // The value is stored minus one, so setIndex(1) stores 0 and setIndex(0) stores -1.
        payload.zzg = value - 1;
        payload.zzd |= 1;
    }

    public static void setMetricSnapshot(ProtoRequest payload, MetricSnapshot value) {
        payload.zzh = value;
        payload.zzd |= 2;
    }

    public static void setFlagValue(ProtoRequest payload, FlagValue value) {
        payload.zzi = value.number;
        payload.zzd |= 4;
    }

    /**
     * The shared default is returned when the slot holds a different member or nothing.
     */
    public OutcomeDetails getOutcomeDetails() { return this.zze == 7 ? (OutcomeDetails)this.zzf : OutcomeDetails.getDefaultInstance(); }

    public static RequestBuilder newBuilder() { return (RequestBuilder) ((RequestBuilder) DEFAULT_INSTANCE.createBuilder()); }

    public static ProtoRequest parseFrom(byte[] data) throws MessageParseException { return (ProtoRequest) LiteMessage.parseBytes(DEFAULT_INSTANCE, data); }

    static {
        DEFAULT_INSTANCE = new ProtoRequest();
        LiteMessage.registerDefaultInstance(ProtoRequest.class, DEFAULT_INSTANCE);
    }
}
