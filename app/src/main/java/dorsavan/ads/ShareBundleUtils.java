/*
 * Collects unrelated static helpers. The largest, createShareBundle, turns a share content object
 * into an Android Bundle. It picks a branch by content type and starts from the common fields set
 * by createBaseBundle. It turns bitmaps or local URIs into attachments, puts their URIs into the
 * bundle, and hands each batch of attachments on in one call. The other helpers cover Kotlin-style
 * cast and arity checks, Instant parse-error messages, strict decimal int reading, reflective
 * messages to Unity, lenient %s formatting, byte escaping, security provider lookup, splitting
 * length-prefixed fields, future wiring and zig-zag decoding; unityPlayer is the only static field
 * written at run time.
 */
package dorsavan.ads;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ShareBundleUtils implements SharedContract {
    public static Class unityPlayer;
    public static final int ZERO = 0;
    /**
     * Index i holds 10 to the power i for i from 0 to 9, which is every power of ten that fits in
     * an int.
     */
    public static final int[] POWERS_OF_TEN = {1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000, 1000000000};
    public static final int[] DIGIT_POSITIONS_AFTER_YEAR = {1, 2, 4, 5, 7, 8, 10, 11, 13, 14};
    public static final int[] OFFSET_COLON_POSITIONS = {3, 6};
    public static final int[] OFFSET_DIGIT_POSITIONS = {1, 2, 4, 5, 7, 8};
    public static final LambdaGroup LAMBDA_GROUP = new LambdaGroup(14);
    public static final CallbackGroup CALLBACK_GROUP = new CallbackGroup(14);
    /**
     * findSecurityProvider checks these names in this order and returns the first one that is
     * registered.
     */
    public static final String[] PROVIDER_NAMES = {"GmsCore_OpenSSL", "AndroidOpenSSL", "Conscrypt"};

    /**
     * The cause is attached only when it is non-null; the StatusException is returned as a plain
     * Exception for the caller to throw.
     */
    public static final Exception newException(
            final StatusCode code,
            final String message,
            final StatusException cause) {
        StatusException exception = new StatusException(code, message);
        if (cause != null) {
            exception.initCause(cause);
        }
        return exception;
    }

    /**
     * A list tagged ReadOnlyMarker but not MutableListMarker is rejected with a ClassCastException
     * naming kotlin.collections.MutableList; any other list is returned unchanged.
     */
    public static List castToMutableList(List list) {
        if (list instanceof ReadOnlyMarker && !(list instanceof MutableListMarker)) {
            throwCastException(list, "kotlin.collections.MutableList");
            // throwCastException always throws, so this line is never reached; it only ends the
            // branch for the compiler.
            throw null;
        }
        try {
            return (List) list;
        } catch (ClassCastException e) {
            KotlinChecks.sanitizeStackTrace(e, ShareBundleUtils.class.getName());
            throw e;
        }
    }

    /**
     * A null value always passes. Any other value must be a FunctionType whose arity equals arity,
     * or a ClassCastException naming kotlin.jvm.functions.Function plus the arity is thrown.
     */
    public static void checkFunctionArity(int arity, Object value) {
        if (value != null && !isFunctionOfArity(arity, value)) {
            throwCastException(value, "kotlin.jvm.functions.Function" + arity);
            throw null;
        }
    }

    /**
     * Tries the content types in the order written below, and each branch begins with
     * createBaseBundle. The result is null for any other type, or when the effect arguments cannot
     * be turned into JSON.
     */
    public static final Bundle createShareBundle(final UUID callId, final BaseParcelable content) {
        if (content instanceof ShareLinkContent) {
            ShareLinkContent linkContent = (ShareLinkContent) content;
            Bundle bundle = createBaseBundle(linkContent);
            com.facebook.internal.y0.M("QUOTE", bundle, linkContent.quote);
            Uri contentUrl = linkContent.contentUrl;
            if(contentUrl != null) {
                com.facebook.internal.y0.M("MESSENGER_LINK", bundle, contentUrl.toString());
            }
            if(contentUrl != null) {
                com.facebook.internal.y0.M("TARGET_DISPLAY", bundle, contentUrl.toString());
            }
            return bundle;
        }
        if (content instanceof SharePhotoContent) {
            // A null photo URL list is replaced by an empty one, so PHOTOS is always put into the
            // bundle.
            List photoUrls = ShareHelpers.photoUrls(((SharePhotoContent)content), callId);
            if(photoUrls == null) {
                photoUrls = EmptyListValue.INSTANCE;
            }
            Bundle photoBundle = createBaseBundle(((SharePhotoContent)content));
            photoBundle.putStringArrayList("PHOTOS", new ArrayList(photoUrls));
            return photoBundle;
        }
        if (content instanceof VideoShareContent) {
            String videoUrl = null;
            VideoShareContent videoContent = (VideoShareContent)content;
            VideoMedia video = ((VideoShareContent)content).video;
            Uri localUrl = (video == null ? null : video.localUrl);
            // Without a local URL no attachment is made, and VIDEO receives a null URL.
            if(localUrl != null) {
                com.facebook.internal.m0 videoAttachment = com.facebook.internal.n0.c(callId, localUrl);
                List videoAttachments = ListFactory.listOf(videoAttachment);
                com.facebook.internal.n0.a(videoAttachments);
                videoUrl = videoAttachment.d;
            }
            Bundle videoBundle = createBaseBundle(videoContent);
            com.facebook.internal.y0.M("TITLE", videoBundle, ((VideoShareContent)content).title);
            com.facebook.internal.y0.M("DESCRIPTION", videoBundle, ((VideoShareContent)content).description);
            com.facebook.internal.y0.M("VIDEO", videoBundle, videoUrl);
            return videoBundle;
        }
        List values = null;
        if (content instanceof MediaShareContent) {
            Collection media = ((MediaShareContent)content).media;
            if(media != null) {
                ArrayList mediaAttachments = new ArrayList();
                ArrayList mediaBundles = new ArrayList();
                // For each item a bitmap takes precedence over a URI. Items with neither are
                // skipped, so MEDIA can hold fewer entries than media. The attachments gathered
                // here are passed on together once the loop ends.
                for(Object item: media) {
                    Bitmap itemBitmap = null;
                    Uri itemUri = null;
                    if(((ShareMediaItem)item) instanceof SharePhoto) {
                        SharePhoto photo = (SharePhoto)((ShareMediaItem)item);
                        Bitmap photoBitmap = photo.bitmap;
                        itemUri = photo.imageUrl;
                        itemBitmap = photoBitmap;
                    }
                    else if(((ShareMediaItem)item) instanceof VideoMedia) {
                        itemUri = ((VideoMedia)((ShareMediaItem)item)).localUrl;
                    }

                    com.facebook.internal.m0 itemAttachment = null;
                    if(itemBitmap != null) {
                        itemAttachment = com.facebook.internal.n0.b(callId, itemBitmap);
                    }
                    else if(itemUri != null) {
                        itemAttachment = com.facebook.internal.n0.c(callId, itemUri);
                    }
                    Bundle itemBundle = null;
                    if(itemAttachment == null) {
                    }
                    else {
                        mediaAttachments.add(itemAttachment);
                        itemBundle = new Bundle();
                        itemBundle.putString("type", ((ShareMediaItem)item).mediaType().name());
                        itemBundle.putString("uri", itemAttachment.d);
                    }
                    if(itemBundle == null) {
                        continue;
                    }
                    mediaBundles.add(itemBundle);
                }
                com.facebook.internal.n0.a(mediaAttachments);
                values = mediaBundles;
            }
            // values is still null only when media was null, and then MEDIA is written as an empty
            // list.
            if(values == null) {
                values = EmptyListValue.INSTANCE;
            }
            Bundle mediaBundle = createBaseBundle(((MediaShareContent)content));
            mediaBundle.putParcelableArrayList("MEDIA", new ArrayList(values));
            return mediaBundle;
        }
        if (content instanceof ShareSimpleContent) {
            Bundle textureBundle = null;
            EffectTextures textures = ((ShareSimpleContent)content).textures;
            if(textures != null) {
                BaseBundle sourceBundle = textures.textureBundle;
                textureBundle = new Bundle();
                ArrayList textureAttachments = new ArrayList();
                // A missing source bundle yields an empty key set, so effect_textures is then put
                // as an empty bundle.
                Set keys = sourceBundle == null ? null : sourceBundle.keySet();
                if(keys == null) {
                    keys = EmptySetValue.INSTANCE;
                }
                for(Object key: keys) {
                    // Each key's value is checked both as a Uri and as a Bitmap, and a Bitmap
                    // wins. A key whose value is neither is left out of effect_textures.
                    Object uriValue = sourceBundle == null ? null : sourceBundle.get(((String)key));
                    Uri textureUri = uriValue instanceof Uri ? ((Uri)uriValue) : null;
                    Object bitmapValue = sourceBundle == null ? null : sourceBundle.get(((String)key));
                    Bitmap textureBitmap = bitmapValue instanceof Bitmap ? ((Bitmap)bitmapValue) : null;
                    com.facebook.internal.m0 textureAttachment = null;
                    if(textureBitmap != null) {
                        textureAttachment = com.facebook.internal.n0.b(callId, textureBitmap);
                    }
                    else if(textureUri != null) {
                        textureAttachment = com.facebook.internal.n0.c(callId, textureUri);
                    }
                    if(textureAttachment != null) {
                        textureAttachments.add(textureAttachment);
                        textureBundle.putString(((String)key), textureAttachment.d);
                    }
                }
                com.facebook.internal.n0.a(textureAttachments);
            }
            Bundle effectBundle = createBaseBundle(((ShareSimpleContent)content));
            com.facebook.internal.y0.M("effect_id", effectBundle, ((ShareSimpleContent)content).effectId);
            if(textureBundle != null) {
                effectBundle.putBundle("effect_textures", textureBundle);
            }
            // A JSONException makes the whole method return null instead of a bundle without
            // effect_arguments.
            try {
                HashMap handlers = EffectArgumentsJson.HANDLERS;
                JSONObject argumentsJson = EffectArgumentsJson.toJson(((ShareSimpleContent)content).arguments);
                if(argumentsJson != null) {
                    com.facebook.internal.y0.M("effect_arguments", effectBundle, argumentsJson.toString());
                }
                return effectBundle;
            }
            catch(JSONException e) {
                com.facebook.c0.f(KotlinChecks.concatStrings(e.getMessage(), "Unable to create a JSON Object from the provided CameraEffectArguments: "));
                return null;
            }
        }
        if (content instanceof ParcelablePayload) {
            Bundle backgroundBundle = null;
            ShareMediaItem backgroundMedia = ((ParcelablePayload)content).config;
            // The background asset follows the same bitmap-over-URI rule as the media items. Its
            // bundle carries type, uri and, when the attachment path has a dot, extension.
            if(backgroundMedia != null) {
                Bitmap backgroundBitmap = null;
                Uri backgroundUri = null;
                if(backgroundMedia instanceof SharePhoto) {
                    SharePhoto backgroundPhoto = (SharePhoto)backgroundMedia;
                    Bitmap photoBitmap = backgroundPhoto.bitmap;
                    backgroundUri = backgroundPhoto.imageUrl;
                    backgroundBitmap = photoBitmap;
                }
                else if(backgroundMedia instanceof VideoMedia) {
                    backgroundUri = ((VideoMedia)backgroundMedia).localUrl;
                }

                com.facebook.internal.m0 backgroundAttachment = null;
                if(backgroundBitmap != null) {
                    backgroundAttachment = com.facebook.internal.n0.b(callId, backgroundBitmap);
                }
                else if(backgroundUri != null) {
                    backgroundAttachment = com.facebook.internal.n0.c(callId, backgroundUri);
                }
                if(backgroundAttachment != null) {
                    backgroundBundle = new Bundle();
                    backgroundBundle.putString("type", backgroundMedia.mediaType().name());
                    backgroundBundle.putString("uri", backgroundAttachment.d);
                    String backgroundPath = backgroundAttachment.c == null ? null : backgroundAttachment.c.toString();
                    String backgroundExtension = null;
                    if(backgroundPath != null) {
                        // The substring starts at the dot that was found, so the extension keeps
                        // its leading dot. When no dot is found, no extension key is written.
                        int dotIndex = StringUtils.locateChar(backgroundPath, '.', 0, 6);
                        backgroundExtension = dotIndex == -1 ? null : backgroundPath.substring(dotIndex);
                    }
                    if(backgroundExtension != null) {
                        com.facebook.internal.y0.M("extension", backgroundBundle, backgroundExtension);
                    }
                    List backgroundAttachments = ListFactory.listOf(backgroundAttachment);
                    com.facebook.internal.n0.a(backgroundAttachments);
                }
            }
            Bundle stickerBundle = null;
            SharePhoto stickerPhoto = ((ParcelablePayload)content).state;
            // The sticker bundle gets uri and extension only, with no type key, unlike the
            // background bundle.
            if(stickerPhoto != null) {
                ArrayList stickerPhotos = new ArrayList();
                stickerPhotos.add(stickerPhoto);
                Bitmap stickerBitmap = stickerPhoto.bitmap;
                Uri stickerUri = stickerPhoto.imageUrl;
                com.facebook.internal.m0 stickerAttachment = null;
                if(stickerBitmap != null) {
                    stickerAttachment = com.facebook.internal.n0.b(callId, stickerBitmap);
                }
                else if(stickerUri != null) {
                    stickerAttachment = com.facebook.internal.n0.c(callId, stickerUri);
                }
                if(stickerAttachment != null) {
                    stickerBundle = new Bundle();
                    stickerBundle.putString("uri", stickerAttachment.d);
                    String stickerPath = stickerAttachment.c == null ? null : stickerAttachment.c.toString();
                    String stickerExtension = null;
                    if(stickerPath != null) {
                        int dotIndex = StringUtils.locateChar(stickerPath, '.', 0, 6);
                        stickerExtension = dotIndex == -1 ? null : stickerPath.substring(dotIndex);
                    }
                    if(stickerExtension != null) {
                        com.facebook.internal.y0.M("extension", stickerBundle, stickerExtension);
                    }
                    List stickerAttachments = ListFactory.listOf(stickerAttachment);
                    com.facebook.internal.n0.a(stickerAttachments);
                }
            }
            Bundle payloadBundle = createBaseBundle(((ParcelablePayload)content));
            if(backgroundBundle != null) {
                payloadBundle.putParcelable("bg_asset", backgroundBundle);
            }
            if(stickerBundle != null) {
                payloadBundle.putParcelable("interactive_asset_uri", stickerBundle);
            }
            // values is still null when this branch is reached, so it holds only the copied tags.
            // A null or empty tag list leaves top_background_color_list out.
            List tags = ((ParcelablePayload)content).tags;
            if(tags != null) {
                values = (List) CollectionUtils.copyToList(tags);
            }
            if(values != null && !values.isEmpty()) {
                payloadBundle.putStringArrayList("top_background_color_list", new ArrayList(values));
            }
            com.facebook.internal.y0.M("content_url", payloadBundle, ((ParcelablePayload)content).label);
            return payloadBundle;
        }
        // Content of any type not matched above gives no bundle.
        return null;
    }

    /**
     * Sets the fields shared by every content type. DATA_FAILURES_FATAL is always false, FRIENDS
     * is written only for a non-empty peopleIds collection, and a null hashtag passes a null
     * string to HASHTAG.
     */
    public static Bundle createBaseBundle(BaseParcelable baseParcelable) {
        Bundle bundle = new Bundle();
        Uri contentUrl = baseParcelable.contentUrl;
        if(contentUrl != null) {
            com.facebook.internal.y0.M("LINK", bundle, contentUrl.toString());
        }
        com.facebook.internal.y0.M("PLACE", bundle, baseParcelable.placeId);
        com.facebook.internal.y0.M("PAGE", bundle, baseParcelable.pageId);
        com.facebook.internal.y0.M("REF", bundle, baseParcelable.ref);
        com.facebook.internal.y0.M("REF", bundle, baseParcelable.ref);
        bundle.putBoolean("DATA_FAILURES_FATAL", false);
        Collection collection = (Collection) baseParcelable.peopleIds;
        if(collection != null && !collection.isEmpty()) {
            bundle.putStringArrayList("FRIENDS", new ArrayList(collection));
        }
        ShareHashtag hashtag = baseParcelable.hashtag;
        String s = hashtag == null ? null : hashtag.hashtag;
        com.facebook.internal.y0.M("HASHTAG", bundle, s);
        return bundle;
    }

    /**
     * Copies the whole byte array into a pooled Parcel. unmarshall leaves the data position at the
     * end, so it is reset to 0 before the creator reads from it. The parcel is recycled after a
     * successful read.
     */
    public static ParcelableEntity unmarshalParcelable(byte[] bArr, Parcelable.Creator creator) {
        GamesErrors.checkNotNull(creator);
        Parcel obtain = Parcel.obtain();
        obtain.unmarshall(bArr, 0, bArr.length);
        obtain.setDataPosition(0);

        ParcelableEntity createFromParcel = (ParcelableEntity) creator.createFromParcel(obtain);
        obtain.recycle();
        return createFromParcel;
    }

    /**
     * A negative minCapacity signals a requested size that overflowed int, and the result is then
     * 0. Otherwise capacity grows to 1.5 times plus 1; if that is still too small, it becomes the
     * next power of two at or above minCapacity. For example, old 10 gives 16; with min 40,
     * highestOneBit(39) is 32, shifted to 64. An overflowed result becomes Integer.MAX_VALUE.
     */
    public static int growCapacity(int oldCapacity, int minCapacity) {
        if (minCapacity < 0) {
            com.facebook.c0.d("cannot store more than MAX_VALUE elements");
            return 0;
        }
        int newCapacity = oldCapacity + (oldCapacity >> 1) + 1;
        if (newCapacity < minCapacity) {
            newCapacity = Integer.highestOneBit(minCapacity - 1) << 1;
        }
        return newCapacity < 0 ? Integer.MAX_VALUE : newCapacity;
    }

    /**
     * Values below 10 get one leading zero in sb2, so 7 is written as "07" and 12 as "12".
     */
    public static final void appendPadded(StringBuilder sb, StringBuilder sb2, int i) {
        if (i < 10) {
            sb2.append('0');
        }
        sb2.append(i);
    }

    /**
     * The arity comes from getArity for an ArityFunction, or from the Func marker interfaces for 0
     * to 4 and 6. Any other FunctionType keeps -1, and anything that is not a FunctionType gives
     * false.
     */
    public static boolean isFunctionOfArity(int expectedArity, Object any) {
        if (any instanceof FunctionType) {
            int arity = -1;
            if(any instanceof ArityFunction) {
                arity = ((ArityFunction)any).getArity();
            }
            else if(any instanceof Func0) {
                arity = 0;
            }
            else if(any instanceof Func1) {
                arity = 1;
            }
            else if(any instanceof Func2) {
                arity = 2;
            }
            else if(any instanceof Func3) {
                arity = 3;
            }
            else if(any instanceof Func4) {
                arity = 4;
            }
            else if(any instanceof Func6) {
                arity = 6;
            }
            return arity == expectedArity;
        }
        return false;
    }

    /**
     * Hashes the UTF-8 bytes of the URL with MD5 and returns the digest as hex text.
     */
    public static String computeMd5(WebAddress address) {
        return ByteSequence.fromUtf8(address.url).digest("MD5").toHex();
    }

    /**
     * Returns null when the predicate accepts the character at index, and otherwise a ParseFailure
     * that quotes the expected text, the actual character and its index.
     */
    public static final ParseFailure checkCharacter(String s, String expected, int index, Func1 predicate) {
        char c = s.charAt(index);
        if(((Boolean)predicate.invoke(c)).booleanValue()) {
            return null;
        }
        return ShareBundleUtils.parseFailure(s, "Expected " + expected + ", but got \'" + c + "\' at position " + index);
    }

    public static final ParseFailure parseFailure(String s, String message) {
        // The input is quoted after truncation to 64 (0x40) characters, so a long input shows its
        // first 64 characters followed by "...".
        ParseFailure failure = new ParseFailure(BitUtils.startBuilder(message, " when parsing an Instant from \"").append(ShareBundleUtils.truncate(0x40, s)).append('\"').toString(), s);
        return failure;
    }

    /**
     * Subtracts '0' (0x30) from each character, so "45" at startIndex 0 gives 4 * 10 + 5 = 45.
     * Nothing checks that the characters are digits.
     */
    public static final int parseTwoDigits(int startIndex, String s) {
        int tens = (s.charAt(startIndex) - 0x30) * 10;
        return (s.charAt(startIndex + 1) - 0x30) + tens;
    }

    /**
     * First scans the buffered bytes to validate the start, then reads the number as a long and
     * the rest of the line as suffix. The value must lie in 0 to Integer.MAX_VALUE and suffix must
     * be empty. "42" gives 42, while "-5" or "42x" raises an IOException quoting the text.
     */
    public static int readDecimalInt(BufferedInput source) {
        try {
            try {
                DataBuffer buffer = source.buffer;
                source.require(1L);
                for (long position = 0L; source.request(position + 1); position += 1L) {
                    byte b = buffer.byteAt(position);
                    // Bytes 48 to 57 are '0' to '9' and 45 is '-'. A minus sign is accepted only
                    // at position 0, a bad first byte is reported in hex, and a bad later byte
                    // just ends the scan.
                    if ((b < 48 || b > 57) && (position != 0L || b != 45)) {
                        if (position == 0L) {
                            ShareHelpers.checkRadix(16);
                            ShareHelpers.checkRadix(16);
                            String numberString = Integer.toString(b, 16);
                            throw new NumberFormatException("Expected a digit or '-' but was 0x".concat(numberString));
                        }

                        break;
                    }
                }

                long value = buffer.readDecimalLong();
                String suffix = source.readUtf8LineStrict(Long.MAX_VALUE);
                if (value >= 0L && value <= Integer.MAX_VALUE && suffix.length() <= 0) {
                    return (int) value;
                } else {
                    throw new IOException("expected an int but was \"" + value + suffix + '\"');
                }
            } catch (NumberFormatException e) {
                IoErrors.raise(e.getMessage());
                return 0;
            }
        } catch (Throwable thrown) {
            // rethrow$ lets any Throwable, including the checked IOException, leave this method
            // unwrapped.
            throw rethrow$(thrown);
        }
    }

    /**
     * The UnityPlayer class is cached in unityPlayer on the first call. UnitySendMessage is
     * static, so the receiver passed to invoke is ignored. The target object is always
     * "UnityFacebookSDKPlugin", and any failure is logged rather than thrown.
     */
    public static final void sendMessageToUnity(String methodName, String message) {
        try {
            if (unityPlayer == null) {
                Activity currentActivity = UnityPlayer.currentActivity;
                unityPlayer = UnityPlayer.class;
            }
            Method method = unityPlayer.getMethod("UnitySendMessage", String.class, String.class, String.class);
            method.invoke(unityPlayer, "UnityFacebookSDKPlugin", methodName, message);
        } catch (Exception e) {
            Log.e("dorsavan.r8.k82", "Failed to send message to Unity", e);
        }
    }

    /**
     * Always throws. The message reads "X cannot be cast to Y", with "null" standing in for a null
     * value, and the stack trace is passed through sanitizeStackTrace with this class name.
     */
    public static void throwCastException(Object value, String className) {
        String message = TextJoiner.join(value == null ? "null" : value.getClass().getName(), " cannot be cast to ", className);
        ClassCastException e = new ClassCastException(message);
        KotlinChecks.sanitizeStackTrace(e, ShareBundleUtils.class.getName());
        throw e;
    }

    /**
     * A string no longer than maxLength is returned whole. A longer one keeps its first maxLength
     * characters plus "...", so a result can be up to three characters longer than maxLength; with
     * 64, a 70-character string gives 67 characters.
     */
    public static final String truncate(int maxLength, String str) {
        if (str.length() <= maxLength) {
            return str.toString();
        } else {
            return str.subSequence(0, maxLength).toString() + "...";
        }
    }

    /**
     * Gathers the comma-separated, trimmed field names from every Vary header into one
     * case-insensitive sorted set, so "Accept" and "accept" count once. With no Vary header the
     * shared EmptySetValue is returned.
     */
    public static Set parseVaryHeaders(HeaderList headers) {
        Set result = null;

        for (int i = 0, size = headers.size(); i < size; ++i) {
            if ("Vary".equalsIgnoreCase(headers.name(i))) {
                String value = headers.value(i);
                if (result == null) {
                    result = new TreeSet(Objects.requireNonNull(String.CASE_INSENSITIVE_ORDER));
                }

                String[] fields = (String[]) StringUtils.split(value, new char[]{','}).toArray(new String[0]);

                for (String field : fields) {
                    String trimmed = StringUtils.trim(field).toString();
                    result.add(trimmed);
                }
            }
        }

        if (result == null) {
            result = EmptySetValue.INSTANCE;
        }

        return result;
    }

    /**
     * The caller's args array is overwritten with the string form of each argument. Each %s is
     * filled in order. Surplus arguments are appended in brackets, and surplus %s markers stay as
     * they are: ("x %s", 1, 2, 3) gives "x 1 [2, 3]", and ("a %s b %s", 1) gives "a 1 b %s".
     */
    public static String lenientFormat(final String template, Object... args) {
        int index = 0;
        for (index = 0; index < args.length; ++index) {
            final String arg = args[index] == null ? "null" : lenientToString(args[index]);
            args[index] = arg;
        }

        // The capacity guesses 16 characters per argument; the builder still grows if the guess is
        // short.
        StringBuilder builder = new StringBuilder(template.length() + 16 * args.length);
        int templateStart = 0;

        int i;
        int placeholderStart;
        for (i = 0; i < args.length; ++i) {
            placeholderStart = template.indexOf("%s", templateStart);
            if (placeholderStart == -1) {
                break;
            }

            builder.append(template, templateStart, placeholderStart);
            builder.append(args[i]);
            templateStart = placeholderStart + 2;
        }

        builder.append(template, templateStart, template.length());
        // i stays below args.length only when the template ran out of %s markers first.
        if (i < args.length) {
            builder.append(" [");
            builder.append(args[i++]);
            while (i < args.length) {
                builder.append(", ");
                builder.append(args[i++]);
            }

            builder.append(']');
        }

        return builder.toString();
    }

    /**
     * If toString throws, a warning is logged and the argument becomes "<ClassName@hexIdentityHash
     * threw ExceptionClass>", so one bad argument does not make the whole format call fail.
     */
    private static String lenientToString(Object o) {
        String result;
        try {
            result = o.toString();
        } catch (Exception e) {
            String objectName = o.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(o));
            Logger.getLogger("com.google.common.base.Strings").logp(Level.WARNING, "com.google.common.base.Strings", "lenientToString", "Exception during lenientFormat for " + objectName, e);
            String exceptionName = e.getClass().getName();
            result = "<" + objectName + " threw " + exceptionName + ">";
        }

        return result;
    }

    /**
     * Named control characters, quotes and backslash get C-style escapes, and printable ASCII is
     * copied as is. Every other byte becomes a backslash and three octal digits taken from its low
     * eight bits: 0x01 gives \001, and 0xFF, sign-extended to -1, gives \377.
     */
    public static String escapeBytes(ImmutableBytes input) {
        StringBuilder result = new StringBuilder(input.size());
        for (int i = 0; i < input.size(); i++) {
            byte b = input.byteAt(i);
            switch (b) {
                case 0x7:
                    result.append("\\a");
                    break;
                case 0x8:
                    result.append("\\b");
                    break;
                case 0x9:
                    result.append("\\t");
                    break;
                case 0xA:
                    result.append("\\n");
                    break;
                case 0xB:
                    result.append("\\v");
                    break;
                case 0xC:
                    result.append("\\f");
                    break;
                case 0xD:
                    result.append("\\r");
                    break;
                case 0x22:
                    result.append("\\\"");
                    break;
                case 0x27:
                    result.append("\\'");
                    break;
                case 0x5C:
                    result.append("\\\\");
                    break;
                default:
                    // Only ASCII characters between 0x20 (space) and 0x7e (tilde)
                    // are printable. Other byte values must be escaped.
                    if (b >= 0x20 && b <= 0x7e) {
                        result.append((char) b);
                    } else {
                        result.append('\\');
                        result.append((char) ('0' + ((b >>> 6) & 3)));
                        result.append((char) ('0' + ((b >>> 3) & 7)));
                        result.append((char) ('0' + ((b) & 7)));
                    }
                    break;
            }
        }

        return result.toString();
    }

    public static Provider findSecurityProvider() {
        for (String provider : PROVIDER_NAMES) {
            Provider foundProvider = Security.getProvider(provider);
            if (foundProvider != null) {
                return foundProvider;
            }
        }
        return null;
    }

    /**
     * Works on a read-only view, so the caller's buffer position is left untouched. Each record
     * has a header byte: its bits above 3 hold the type, bit 2 skips one extra byte, and bit 1
     * selects a little-endian varint size of up to 8 bytes instead of "rest of buffer". For
     * example, header 0x1A followed by 0x05 gives type 3 with a 5-byte body.
     */
    public static ArrayList parseProtoFields(ByteBuffer buffer) {
        ByteBuffer reader = buffer.asReadOnlyBuffer();
        ArrayList results = new ArrayList();
        while (reader.hasRemaining()) {
            int size; // size of the binary part
            int type;
            try {
                int header = reader.get();
                type = header >> 3;
                if (((header >> 2) & 1) != 0) {
                    // skip one extra byte when this flag is set
                    reader.get();
                }
                // size of binary part: varint if flagged, otherwise the rest of the buffer
                if (((header >> 1) & 1) != 0) {
                    size = 0;
                    for (int b = 0; b < 8; b++) {
                        int sizeByte = reader.get();
                        size |= ((sizeByte & 0x7F) << (7 * b));
                        if ((sizeByte & 0x80) == 0) {
                            break;
                        }
                    }
                } else {
                    size = reader.remaining();
                }
            } catch (BufferUnderflowException e) {
                // A header or size that runs past the end stops parsing, and the fields already
                // read are still returned.
                break;
            }
            // A declared size beyond the limit also ends the loop rather than producing a short
            // slice.
            if (reader.position() + size > reader.limit()) {
                break;
            }
            // The duplicate shares content but has its own position and limit, so each FieldSlice
            // sees only its own body while the reader moves on past it.
            ByteBuffer content = reader.duplicate();
            ((Buffer) content).limit(reader.position() + size);
            results.add(new FieldSlice(type & 0xF, content));
            ((Buffer) reader).position(reader.position() + size);
        }
        return results;
    }

    /**
     * Links the callback and the future both ways. The tag starts as the source's class and is
     * replaced by whatever attachCompleter returns. If attachCompleter throws, the future fails
     * with that exception, but only through a compareAndSet from null, so a result the callback
     * already set is kept.
     */
    public static CompleterFuture createFutureFromSource(FutureResolver source) {
        BillingOverrideCallback callback = new BillingOverrideCallback();
        callback.cancellationFuture = new PendingFuture();
        CompleterFuture future = new CompleterFuture(callback);
        callback.future = future;
        callback.tag = source.getClass();
        try {
            Object tag = source.attachCompleter(callback);
            callback.tag = tag;
        } catch (Exception e) {
            FailureValue failure = new FailureValue(e);
            GamesErrors atomicHelper = ResolvableBase.ATOMIC;
            FutureCore core = future.delegate;
            if (atomicHelper.compareAndSet(core, null, failure)) {
                ResolvableBase.complete(core);
            }
        }

        return future;
    }

    /**
     * Maps the unsigned zig-zag form back to signed: 0 to 0, 1 to -1, 2 to 1, 3 to -2.
     */
    public static int zigZagDecode(int n) {
        return n >>> 1 ^ -(n & 1);
    }

    /**
     * The cast to T is erased at run time, so any Throwable, including a checked one, is thrown
     * without being declared. The RuntimeException return type lets callers write "throw
     * rethrow$(t)" so the compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
