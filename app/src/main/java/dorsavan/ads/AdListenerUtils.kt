/*
 * Holds an abstract contract with one callback for a loaded ad and one for a load failure, plus a
 * companion of independent static helpers. The helpers cover coroutine error handling,
 * class-discriminator lookup and polymorphic errors, number and string formatting, a reflective
 * extension-registry loader, and a search for a ZIP end-of-central-directory record in a file's
 * tail. lenientFormat renders each argument through lenientToString, and findEndOfCentralDirectory
 * calls requireLittleEndian on its buffer before scanning. The companion fields lock, bufferPool,
 * registry, zipEocdMethod, initialized and uiModeManager are declared here but none of these
 * helpers reads them.
 */
package dorsavan.ads

import android.app.UiModeManager
import java.io.IOException
import java.io.RandomAccessFile
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.ArrayList
import java.util.Date
import java.util.ServiceConfigurationError
import java.util.logging.Level
import java.util.logging.Logger
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

abstract class AdListenerUtils {
    abstract fun onAdLoaded(ad: Any)
    abstract fun onAdFailedToLoad(error: AdLoadError)
    companion object {
        @JvmStatic
        fun createOptions(): DeferredResult {
            val result = DeferredResult(true)
            // attachParent receives null, so the new DeferredResult is returned without a parent.
            result.attachParent(null)
            return result
        }
        @JvmStatic
        fun createEmpty(): RootJob {
            return RootJob(null)
        }
        @JvmField
        val lock = Object()
        @JvmField
        val bufferPool = PoolProvider(6)

        @JvmField
        var zipEocdMethod: Method? = null

        @JvmField
        val registry = RegistryProvider(6)

        // Runs the action and attaches the original cause to any failure it raises.
        @JvmStatic
        suspend fun callSuspending(collector: ValueCollector, action: suspend ValueCollector.(Throwable?) -> Unit, cause: Throwable?) {
            try {
                action.invoke(collector, cause)
            } catch (e: Throwable) {
                // The identity check stops an exception from being added as suppressed to itself,
                // which Throwable.addSuppressed rejects with IllegalArgumentException.
                if (cause != null && cause !== e) {
                    e.addSuppressed(cause)
                }
                throw e
            }
        }
        @JvmStatic
        fun findDiscriminator(json: JsonInstance, descriptor: Descriptor): String {
            // The first ClassDiscriminator annotation on the descriptor takes priority, and the
            // json configuration's default applies only when no such annotation exists.
            return descriptor.annotations.filterIsInstance<ClassDiscriminator>().firstOrNull()?.discriminator ?: json.configuration.classDiscriminator
        }

        // Hands the exception to the dispatcher, which resumes this call with it.
        @JvmStatic
        suspend fun suspendWithError(e: Exception) {
            suspendCoroutineUninterceptedOrReturn<Unit> { cont ->
                DispatcherHolder.dispatcher.dispatch(cont.context, ResumeTask(6, cont, e))
                // Returning COROUTINE_SUSPENDED marks the call as unfinished, so the caller
                // continues only when the dispatched ResumeTask runs.
                COROUTINE_SUSPENDED
            }
        }

        @JvmStatic
        fun throwPolymorphicError(s: String, element: JsonNode): Nothing {
            // The Nothing return type lets callers use this call in expression position, because
            // it always throws.
            throw EncodingException(
                "Class with serial name ${s} cannot be serialized polymorphically" +
                        " because it is represented as ${element::class.simpleName}." +
                        " Make sure that its JsonTransformingSerializer returns JsonObject, so class discriminator can be added to it."
            )
        }
        @JvmStatic
        fun sumHashCodes(items: ItemSet): Int {
            // Null elements count as 0, and Int addition wraps on overflow, so element order never
            // changes the total; for example, hash codes 3, null and 4 give 7.
            var total = 0
            for (o in items) {
                total += o?.hashCode() ?: 0
            }
            return total
        }
        @JvmStatic
        fun toByteExact(value: Long): Byte {
            // value shr 8 is 0 only for 0..255, so negative values and values from 256 up fail the
            // check, while 200 passes and becomes the byte -56.
            ArgumentChecks.checkArgument(value, value shr 8 == 0L, "out of range: %s")
            return value.toByte()
        }
        @JvmStatic
        fun lenientFormat(s: String, vararg os: Any?): String {
            var index = 0
            var prevIndex = 0
            var i: Int
            // The initial capacity allows about 16 characters per argument to reduce resizing.
            val builder = StringBuilder(s.length + ((os.size) * 16))
            i = 0
            // Each pass replaces one %s with the next argument, and the loop stops when either
            // arguments or placeholders run out; for example, "a%sb%s" with the single argument
            // "x" gives "axb%s".
            while (i < os.size && (s.indexOf("%s", prevIndex).also { index = it } != -1)) {
                builder.append(s, prevIndex, index)
                builder.append(lenientToString(os[i++]))
                prevIndex = index + 2
            }
            builder.append(s, prevIndex, s.length)
            // Arguments left without a placeholder are listed in square brackets at the end, so
            // "a%s" with 1, 2 and 3 gives "a1 [2, 3]".
            if (i < os.size) {
                var separator = " ["
                while (i < os.size) {
                    builder.append(separator)
                    builder.append(lenientToString(os[i++]))
                    separator = ", "
                }
                builder.append(']')
            }
            return builder.toString()
        }
        // Converts seconds counted from 1904-01-01 to a Date.
        @JvmStatic
        fun dateFromMacTimestamp(value: Long) =
            Date(((value + -2082844800L) * 1000))
        @JvmStatic
        fun lenientToString(o: Any?): String {
            if (o == null) {
                return "null"
            }
            // A throwing toString is caught, so one bad argument cannot make message formatting
            // fail. The fallback uses the identity hash code, since the object's own hashCode
            // could also throw.
            try {
                return o.toString()
            } catch (e: Exception) {
                val objectToString = "${o.javaClass.name}@${Integer.toHexString(System.identityHashCode(o))}"
                Logger.getLogger("com.google.common.base.Strings")
                    .logp(
                        Level.WARNING,
                        "com.google.common.base.Strings",
                        "lenientToString",
                        "Exception during lenientFormat for $objectToString",
                        e
                    )
                return "<" + objectToString + " threw " + e.javaClass.name + ">"
            }
        }
        @JvmField
        var initialized = false

        @JvmField
        var uiModeManager: UiModeManager? = null

        @JvmStatic
        fun loadExtensionRegistry(): ExtensionRegistry? {
            val classLoader = AdListenerUtils::class.java.classLoader
            val loaderName: String
            if (ExtensionRegistry::class.java == ExtensionRegistry::class.java) {
                loaderName = "com.google.protobuf.BlazeGeneratedExtensionRegistryLiteLoader"
            } else if (ExtensionRegistry::class.java.`package` == AdListenerUtils::class.java.`package`) {
                loaderName =
                    ExtensionRegistry::class.java.`package`.name +
                            ".BlazeGenerated" +
                            ExtensionRegistry::class.java.simpleName +
                            "Loader"
            } else {
                com.facebook.c0.j(ExtensionRegistry::class.java.name)
                return null
            }
            try {
                // The loader class is initialized through this class's class loader and needs a
                // public no-argument constructor. Each reflective failure below is rethrown
                // wrapped in IllegalStateException.
                val clazz = Class.forName(loaderName, true, classLoader)
                try {
                    return TypeCasts.castLoader(clazz.getConstructor().newInstance())
                } catch (e: NoSuchMethodException) {
                    throw IllegalStateException(e)
                } catch (e: InstantiationException) {
                    throw IllegalStateException(e)
                }
                 catch (e: IllegalAccessException) {
                    throw IllegalStateException(e)
                } catch (e: InvocationTargetException) {
                    throw IllegalStateException(e)
                }
            } catch (e: ClassNotFoundException) {
                val loaderItr = try {
                    arrayOfNulls<AdListenerUtils>(0).asList().iterator()
                } catch (e1: Throwable) {
                    throw ServiceConfigurationError(e1.message, e1)
                }
                val result = ArrayList<Any?>()

                while (loaderItr.hasNext()) {
                    try {
                        if (loaderItr.next() != null) {
                            throw ClassCastException()
                        }
                    } catch (error: ServiceConfigurationError) {
                        Logger.getLogger(ExtensionLoader::class.java.name)
                            .logp(
                                Level.SEVERE,
                                "com.google.protobuf.GeneratedExtensionRegistryLoader",
                                "load",
                                "Unable to load ${ExtensionRegistry::class.java.simpleName}",
                                error
                            )
                        continue
                    }
                    throw NullPointerException()
                }

                // A single loaded registry is returned as is, and none gives null. Several are
                // merged through a static combine(Collection) method found by reflection, and if
                // that reflection fails, ErrorHandler receives the exception and null is returned.
                return when (result.size) {
                    1 -> result[0] as ExtensionRegistry?
                    0 -> null
                    else -> {
                        try {
                            ExtensionRegistry::class.java
                                .getMethod("combine",
                                    Collection::class.java
                                )
                                .invoke(null, result) as ExtensionRegistry?
                        } catch (e: NoSuchMethodException) {
                            ErrorHandler.handle(e)
                            null
                        } catch (e: IllegalAccessException) {
                            ErrorHandler.handle(e)
                            null
                        } catch (e: InvocationTargetException) {
                            ErrorHandler.handle(e)
                            null
                        }
                    }
                }
            }
            throw NullPointerException()
        }
        @JvmStatic
        @Throws(IOException::class)
        fun findEndOfCentralDirectory(file: RandomAccessFile, i: Int): android.util.Pair<ByteBuffer, Long>? {
            val length = file.length()
            if (length >= 22) {
                // The read covers the 22-byte minimum record plus up to i bytes of comment, capped
                // by the file length; for example, a 100-byte file with i = 65535 reads all 100
                // bytes starting at offset 0.
                val capacity: Int = minOf(i.toLong(), length - 22).toInt() + 22
                val allocate = ByteBuffer.allocate(capacity)
                allocate.order(ByteOrder.LITTLE_ENDIAN)
                // j is the file offset of the buffer's first byte, and it is used later to turn
                // buffer positions into file positions.
                val j = length - allocate.capacity()
                file.seek(j)
                file.readFully(allocate.array(), allocate.arrayOffset(), allocate.capacity())

                allocate.requireLittleEndian()
                var iAnInt: Int = -1
                if (allocate.capacity() >= 22) {
                    val capacity2 = allocate.capacity() - 22
                    val min = minOf(capacity2, 65535)
                    // The scan runs backward from the last offset where a 22-byte record fits. i2
                    // is the comment length a record at i3 would need to end exactly at the
                    // buffer's end, so the first match is the candidate nearest the file end. The
                    // 0xFFFF mask reads the stored length as unsigned.
                    for (i2 in 0..min) {
                        val i3 = capacity2 - i2
                        // End-of-central-directory signature whose comment length reaches the end of the buffer.
                        if (allocate.getInt(i3) == 101010256 && (allocate.getShort(i3 + 20).toInt() and 0xFFFF) == i2) {
                            iAnInt = i3
                            break
                        }
                    }
                }
                if (iAnInt != -1) {
                    allocate.position(iAnInt)
                    val buffer = allocate.slice()
                    buffer.order(ByteOrder.LITTLE_ENDIAN)
                    // The slice begins at the record. The Long is the record's absolute file
                    // offset, found by adding its buffer position to j.
                    return android.util.Pair(buffer, (iAnInt + j))
                }
            }
            return null
        }
        @JvmStatic
        fun ByteBuffer.requireLittleEndian() {
            // The scan reads multi-byte fields with getInt and getShort, which follow the buffer's
            // byte order, so that order is checked here.
            if (this.order() == ByteOrder.LITTLE_ENDIAN) {
                return
            }
            com.facebook.c0.j("ByteBuffer byte order must be little endian")
        }
    }
}
