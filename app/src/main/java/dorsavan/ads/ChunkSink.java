package dorsavan.ads;

/**
 * A sink that takes byte chunks.
 */
public interface ChunkSink {
    void update(byte[] buffer, int offset, int length, Waypoint waypoint);
}
