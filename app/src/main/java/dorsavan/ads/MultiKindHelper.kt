/*
 * One class stands in for several callback interfaces at once, and the integer kind fixed at
 * construction picks the branch wherever behaviours overlap: dispatch, toString and getFlagValue.
 * The companion holds one preset instance per kind plus static helpers for a storage directory,
 * timestamps, main-thread checks and varint output. Instances share no state apart from kind, so
 * their methods can be called in any order. sendEvent funnels into sendUnityMessage, and
 * encodeToBytes runs its input through normalizeWhitespace first. getMlDirectory,
 * normalizeWhitespace and encodeToBytes return null when px.a already contains the receiver, and
 * also when they catch a Throwable, which they first hand to px.a(...).
 */
package dorsavan.ads

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import com.facebook.h0
import com.google.android.gms.common.api.GoogleApi
import com.google.android.gms.games.internal.zzah
import com.google.android.gms.games.internal.zzan
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.unity3d.player.UnityPlayer
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.nio.charset.Charset
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor

/**
 * Shared implementation of several callbacks; [kind] selects the behaviour where they overlap.
 */
class MultiKindHelper(@JvmField val kind: Int) : SessionHeaderSource, TimestampSource, MapFactory, ExecutorProvider, AuthTaskSource, FlagSource, TaskBiConsumer, GoogleApiCall {

    /**
     * These are prebuilt instances, one per kind. KIND_22 is the only preset whose dispatch takes
     * the ky6 branch.
     */
    companion object {
        @JvmField
        val KIND_0 = MultiKindHelper(0)
        @JvmField
        val KIND_1 = MultiKindHelper(1)
        @JvmField
        val KIND_2 = MultiKindHelper(2)
        @JvmField
        val KIND_3 = MultiKindHelper(3)
        @JvmField
        val KIND_4 = MultiKindHelper(4)
        @JvmField
        val KIND_5 = MultiKindHelper(5)
        @JvmField
        val KIND_6 = MultiKindHelper(6)
        @JvmField
        val KIND_22 = MultiKindHelper(22)
        @JvmField
        val KIND_24 = MultiKindHelper(24)
        @JvmField
        val KIND_25 = MultiKindHelper(25)
        @JvmField
        val KIND_29 = MultiKindHelper(29)

        @JvmStatic
        fun getMlDirectory(): File? {
            // When px.a already contains this class, it returns null without touching the file
            // system.
            if (px.a.contains(MultiKindHelper::class.java)) {
                return null
            }
            try {
                // The directory sits under the filesDir of the object that h0.a() returns.
                val mappedFile =
                    File(h0.a().filesDir, "facebook_ml/")
                if (!mappedFile.exists()) {
                    // An existing directory is reused as it is. Null comes back only when mkdirs
                    // fails to create the missing path.
                    if (!mappedFile.mkdirs()) {
                        return null
                    }
                }
                return mappedFile

            } catch (e: Throwable) {
                px.a(MultiKindHelper::class.java, e)
                return null
            }
        }

        @JvmStatic
        fun wrapTimestamp(elapsedTime: Long): qc3 {
            return qc3.f(rb3(elapsedTime))
        }

        @JvmStatic
        fun isMainThread(): Boolean {
            // Loopers are compared by identity. A thread without a looper gets null from myLooper,
            // so such a thread reports false.
            return Looper.getMainLooper() === Looper.myLooper()
        }

        /**
         * Writes [default] in 7-bit groups with a continuation bit, zig-zag encoding it first
         * when [value] is set.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun writeVarint(default: Long, taggedValue: TaggedHandler, value: Boolean) {
            // The byte mask used in the loop is derived from this table by the arithmetic that
            // follows, and it stays the same on every iteration.
            val constants = longArrayOf(2000490107L, 1476547902L, 1834034217L, 268849430L, 1839467528L, 4368198174L, 449620248L,
                1652701270L, 1629190168L)
            val c0 = constants[0]
            val c1 = constants[1]
            val c2 = constants[2]
            val c3 = constants[3]
            val c4 = constants[4]
            val c5 = constants[5]
            val c6 = constants[6]
            val c7 = constants[7]
            val maskHigh = ((c0.inv() and c1) or c2) + ((c0 and c3) or c4) - c5 + c6
            val maskLow = c7 % 1629190168L
            var remaining = default
            if (value) {
                // This is the zig-zag step: n+n doubles the value, and n shr 63 is all ones for
                // negatives. So 0 stays 0, 1 becomes 2, and -1 becomes (-2 xor -1) = 1, which
                // keeps small negatives short.
                remaining = (remaining + remaining) xor (remaining shr 63)
            }
            var count = 1
            while (true) {
                val mask = maskHigh xor maskLow
                // ushr fills with zeros, so even a negative value that was not zig-zagged reaches
                // 0 after ten 7-bit shifts. The loop then ends after writing ten bytes.
                val next = remaining ushr 7
                // For a zero input, next is 0 on the first pass, so exactly one byte is written.
                val more = if (next == 0L && count >= 0) {
                    0
                } else {
                    1
                }
                var byteValue = (remaining and mask).toInt()
                if (more != 0) {
                    // The continuation bit is set on every byte except the last. shl 24 shr 24
                    // sign-extends the value into the signed byte range before toByte.
                    byteValue = (byteValue or 0x80) shl 24 shr 24
                }
                // buffer must be a ByteArrayOutputStream. Otherwise the cast throws on the first
                // byte, before anything is written.
                val encoded = byteValue.toByte()
                (taggedValue.buffer as ByteArrayOutputStream).write(encoded.toInt())
                if (more == 0) {
                    return
                }
                count++
                remaining = next
            }
        }

    }

    override fun dispatch(p1: Any?) {
        // Only kind 22 casts to ky6. Every other kind, including presets 0–6, 24, 25 and 29,
        // expects a tn4, and an argument of the wrong type fails the cast.
        when (kind) {
            22 -> {
                p1 as ky6
                p1.I2()
            }

            else -> {
                p1 as tn4
                p1.a()
            }
        }
    }

    override fun accept(
        p1: Any?,
        p2: Any?
    ) {
        // If either cast or zzF throws, p2 is not completed here, so the task behind it gets no
        // result from this call.
        p2 as TaskCompletionSource<Any?>
        p1 as zzah
        val service = p1.getService()
        service as zzan
        val zzF = service.zzF()
        p2.setResult(zzF)
    }

    override fun newTimestamp(): l52 {
        val a = k91.a()
        return l52(a)
    }

    override fun sendEvent(
        p1: String,
        p2: Int,
        p3: ob2
    ) {
        // A zero code is rejected before p3.a() is evaluated.
        if (p2 == 0) {
            throw NullPointerException()
        }
        if (p2 == 0) {
            throw NullPointerException()
        }
        // The argument order flips: sendUnityMessage takes the code first and the name second.
        sendUnityMessage(p2, p1, p3.a())
    }

    override fun sendUnityMessage(
        p1: Int,
        p2: String,
        p3: String
    ) {
        if (p1 == 0) {
            throw NullPointerException()
        }
        // As an example, code 1 with p2 "main" and p3 "ok" sends "main@PageFinished@ok" to the
        // OnJavaMessage method of UniWebViewAndroidStaticListener. Codes outside 1..19 throw
        // NullPointerException and send nothing.
        UnityPlayer.UnitySendMessage(
            "UniWebViewAndroidStaticListener",
            "OnJavaMessage",
            StringBuilder().append(p2)
                .append('@').append(
                    when (p1) {
                        1 -> "PageFinished"
                        2 -> "PageStarted"
                        3 -> "PageErrorReceived"
                        4 -> "PageProgressChanged"
                        5 -> "MessageReceived"
                        6 -> "WebViewDone"
                        7 -> "FileDownloadStarted"
                        8 -> "FileDownloadFinished"
                        9 -> "AddJavaScriptFinished"
                        10 -> "EvalJavaScriptFinished"
                        11 -> "AnimateToFinished"
                        12 -> "ShowTransitionFinished"
                        13 -> "HideTransitionFinished"
                        14 -> "SafeBrowsingFinished"
                        15 -> "MultipleWindowOpened"
                        16 -> "MultipleWindowClosed"
                        17 -> "CaptureSnapshotFinished"
                        18 -> "AuthFinished"
                        19 -> "AuthErrorReceived"
                        else -> throw NullPointerException()
                    }
                ).append('@').append(p3).toString()
        )
    }

    override fun fetchAuthTask(p1: GoogleApi<*>): Task<*> {
        // Each call builds a fresh request from p42.b(); nothing is kept between calls.
        val currentScopeForAuthTokenRequest = p42.b()
        currentScopeForAuthTokenRequest.d = yv2.l
        currentScopeForAuthTokenRequest.c = 6700
        return p1.c(0, currentScopeForAuthTokenRequest.a())
    }

    fun normalizeWhitespace(str: String): String? {
        if (px.a.contains(this)) {
            return null
        }
        return try {
            // Trimming with it <= ' ' strips ASCII control characters as well as spaces.
            val trimmedStr = str.trim { it <= ' ' }
            // Splitting on runs of whitespace with no limit turns "a \t b" into the parts a and b,
            // which are joined as "a b".
            val parts = "\\s+".toRegex().split(trimmedStr, 0)
            return TextUtils.join(" ", parts.toTypedArray())
        } catch (e: Throwable) {
            px.a(this, e)
            null
        }
    }

    override fun getExecutor(p1: TransportInput): Any? {
        // If the lookup is null or not an Executor, the cast throws.
        val lookup = p1.get(zk1(vi::class.java, Executor::class.java))
        return vb6.f(lookup as Executor)
    }

    fun encodeToBytes(str: String): IntArray? {
        if (px.a.contains(this)) {
            return null
        }
        return try {
            val result = IntArray(128)
            // `!!` throws when normalizeWhitespace returns null, and the catch below turns that
            // into a null result.
            val bytes = normalizeWhitespace(str)!!.toByteArray(Charset.forName("UTF-8"))
            val length = bytes.size
            var filled = 0
            var i = 0
            // Input longer than 128 bytes is cut off, so a multi-byte UTF-8 character at the
            // boundary can be split.
            while (i < length && i < 128) {
                // Masking with 255 turns signed bytes into 0–255; for example, byte -61 becomes
                // 195.
                result[filled] = bytes[i].toInt() and 255
                filled++
                i++
            }
            // The result is padded to exactly 128 entries. For example, "a  b" gives 97, 32, 98
            // followed by 125 zeros.
            while (filled < 128) {
                result[filled] = 0
                filled++
            }
            return result
        } catch (e: Throwable) {
            px.a(
                this,
                e
            )
            null
        }
    }

    override fun createMap(): Any? {
        // A fresh map is created on every call. ConcurrentHashMap rejects null keys and null
        // values.
        return ConcurrentHashMap<Any?, Any?>()
    }

    fun elapsedRealtime(): Long {
        // This counts milliseconds since boot, including deep sleep, so changes to the wall clock
        // do not affect it.
        return SystemClock.elapsedRealtime()
    }

    fun createHandler(p1: Looper, p2: Handler.Callback): n35 {
        // Messages are delivered to p2 on the thread that runs p1.
        return n35(Handler(p1, p2))
    }

    override fun toString(): String {
        return when (kind) {
            // Only kind 2 gets a custom label; every other kind falls back to the default Object
            // form.
            2 -> "TimeSource(System.nanoTime())"
            else -> super.toString()
        }
    }

    override fun getFlagValue(): Any? {
        // Each branch calls get() on a holder before reading its value, and then casts that value.
        // A stored value of another type throws ClassCastException.
        when (kind) {
            17 -> {
                ez6.b.get()
                return gz6.g.b() as Boolean
            }

            19 -> {
                su6.b.get()
                // The value is stored as a Long but returned truncated to Int; for example,
                // 4294967297 becomes 1.
                return (wu6.j0.b() as Long).toInt()
            }

            20 -> {
                // The result of this cast is not used, but it still throws if the holder is not an
                // fv6.
                cv6.b.a.a as fv6
                return fv6.a.b() as Boolean
            }

            21 -> {
                tx6.b.get()
                return vx6.g.b() as Boolean
            }

            23 -> {
                su6.b.get()
                return wu6.K.b() as String?
            }

            26 -> {
                su6.b.get()
                return wu6.w.b() as Long
            }

            27 -> {
                su6.b.get()
                return wu6.k.b() as Long
            }

            else -> {
                // Every kind without its own branch lands here, and that includes all of the
                // companion presets.
                px6.b.get()
                return rx6.e.b() as Long
            }
        }
    }

}
