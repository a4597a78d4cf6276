/*
 * A two-argument function object, shared through the CREATE_SEGMENT_FUNCTION singleton, that
 * builds a new PermitSegment from an id and the preceding segment.
 */
package dorsavan.ads;

public final class CreateSegmentFunction extends FunctionRef implements BinaryFunction {
    public static final CreateSegmentFunction CREATE_SEGMENT_FUNCTION = new CreateSegmentFunction(2, SemaphoreSegments.class, "createSegment", "createSegment(JLkotlinx/coroutines/sync/SemaphoreSegment;)Lkotlinx/coroutines/sync/SemaphoreSegment;", 1);

    @Override
    public final Object invoke(Object id, Object previous) {
        // The id arrives boxed and is read through Number, so any numeric box works; the third
        // constructor argument is always 0.
        long segmentId = ((Number) id).longValue();
        PermitSegment previousSegment = (PermitSegment) previous;
        int segmentSize = SemaphoreSegments.SEGMENT_SIZE;
        return new PermitSegment(segmentId, previousSegment, 0);
    }

    public CreateSegmentFunction(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
