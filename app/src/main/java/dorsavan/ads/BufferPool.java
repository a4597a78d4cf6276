/*
 * Pools detached BufferSegments in a small set of lock-free stacks, choosing the stack by thread
 * id. Each slot holds a linked chain whose head limit records the bytes pooled in that chain.
 * emptyBuffer is swapped in as a claim marker while a thread edits the slot.
 */
package dorsavan.ads;

import java.util.concurrent.atomic.AtomicReference;

public abstract class BufferPool {

    public static final int slotMask;
    public static final BufferSegment emptyBuffer;
    public static final AtomicReference[] bufferSlots;

    static {
        emptyBuffer = new BufferSegment(new byte[0], 0, 0, false);
        // The slot count is the highest power of two not above twice the core count minus one, so
        // masking with count minus one gives an index. For example, 4 cores give highestOneBit(7)
        // = 4 slots, and 1 core gives 1 slot.
        int slotCount = Integer.highestOneBit(Runtime.getRuntime().availableProcessors() * 2 - 1);
        slotMask = slotCount;
        AtomicReference[] slots = new AtomicReference[slotCount];

        for(int i = 0; i < slotCount; ++i) {
            slots[i] = new AtomicReference<>();
        }

        bufferSlots = slots;
    }

    public static final BufferSegment obtain() {
        // Subtraction binds before &, so this is id & (slotCount - 1); with 4 slots, thread 10
        // maps to slot 2.
        int index = (int)(Thread.currentThread().getId() & slotMask - 1L);
        AtomicReference slot = bufferSlots[index];
        BufferSegment lock = emptyBuffer;
        BufferSegment head = (BufferSegment)slot.getAndSet(lock);
        BufferSegment result;
        if (head == lock) {
            result = new BufferSegment();
        } else if (head == null) {
            slot.set(null);
            result = new BufferSegment();
        } else {
            // Writing back the rest of the chain both pops head and releases the claim.
            slot.set(head.next);
            head.next = null;
            head.limit = 0;
            result = head;
        }

        return result;
    }

    public static final void recycle(BufferSegment segment) {
        if (segment.next == null && segment.prev == null) {
            if (!segment.shared) {
                int index = (int)(Thread.currentThread().getId() & slotMask - 1L);
                AtomicReference slot = bufferSlots[index];
                BufferSegment lock = emptyBuffer;
                BufferSegment head = (BufferSegment)slot.getAndSet(lock);
                // Another thread holds this slot; drop the segment.
                if (head == lock) {
                    return;
                }

                int pooledBytes;
                if (head != null) {
                    pooledBytes = head.limit;
                } else {
                    pooledBytes = 0;
                }
                // Each pooled segment adds 8192 to the count, so a slot takes at most 8 segments:
                // the eighth raises the head limit from 57344 to 65536, and the ninth is refused.
                if (pooledBytes >= 65536) {
                    slot.set(head);
                    return;
                }

                segment.next = head;
                segment.pos = 0;
                pooledBytes += 8192;
                segment.limit = pooledBytes;
                slot.set(segment);
            }

        } else {
            com.facebook.c0.j("Failed requirement.");
        }
    }

}
