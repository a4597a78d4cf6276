/*
 * Carries a string and two integer arguments for a games service request, and acts both as the
 * request factory and as the callback that the request runs. execute wraps a fresh copy, with kind
 * 3 or 4, in a built request and hands it to the GoogleApi. That wrapped copy's accept later
 * receives the client and a TaskCompletionSource. It then either passes the source to the client
 * or completes it at once with the service's return value.
 */
package dorsavan.ads;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.games.internal.zzah;
import com.google.android.gms.games.internal.zzan;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class GamesServiceCall implements TaskBiConsumer, GoogleApiCall {
    /**
     * Chooses the branch in both execute and accept: kind 2 in execute and kind 3 in accept are
     * the special cases, and every other value takes the default path.
     */
    public final int kind;
    public final String stringArg;
    public final int firstArg;
    public final int secondArg;

    public GamesServiceCall(int i, int i2, String str) {
        this.kind = 0;
        this.firstArg = i;
        this.secondArg = i2;
        this.stringArg = str;
    }

    /**
     * Lets the caller set kind directly; execute uses this constructor to make the inner copies
     * with kind 3 and 4.
     */
    public GamesServiceCall(String str, int i, int i2, int i3) {
        this.kind = i3;
        this.stringArg = str;
        this.firstArg = i;
        this.secondArg = i2;
    }

    /**
     * Always sets kind 1 and stores i as secondArg and i2 as firstArg, the reverse order of the
     * other constructors.
     */
    public GamesServiceCall(String str, int i, int i2, int i3, long j) {
        this.kind = 1;
        this.stringArg = str;
        this.secondArg = i;
        this.firstArg = i2;
    }

    @Override
    public final void accept(Object obj, Object obj2) {
        try {
            TaskCompletionSource source = (TaskCompletionSource) obj2;
            zzah client = (zzah) obj;
            // A copy with kind 3 hands the completion source to zzB so the client completes it.
            // Kind 4 and any other kind call zzP on the bound service synchronously and set its
            // return value as the task result.
            switch (this.kind) {
                case 3:
                    client.zzB(source, this.stringArg, this.firstArg, this.secondArg);
                    return;
                default:
                    source.setResult(((zzan) client.getService()).zzP(this.stringArg, this.firstArg, this.secondArg));
                    return;
            }
        } catch (Throwable thrown) {
            // Any throwable, checked or not, leaves unchanged through sneakyThrow, because accept
            // declares no checked exceptions.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final Task execute(GoogleApi googleApi) {
        // Example: an instance with kind 2 builds an inner call with kind 4 and feature id 6701,
        // so the inner accept takes its default branch. Kind 0 or 1 builds kind 3 with 6703, so
        // the inner accept calls zzB.
        switch (this.kind) {
            case 2:
                RequestBuilder builder = RequestBuilder.create();
                builder.call = new GamesServiceCall(this.stringArg, this.firstArg, this.secondArg, 4);
                builder.featureId = 6701;
                return googleApi.c(0, builder.build());
            default:
                RequestBuilder builder2 = RequestBuilder.create();
                builder2.call = new GamesServiceCall(this.stringArg, this.firstArg, this.secondArg, 3);
                builder2.featureId = 6703;
                return googleApi.c(0, builder2.build());
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
