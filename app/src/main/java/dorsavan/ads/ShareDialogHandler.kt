/*
 * Checks whether share content fits one presentation route and builds the app call for it. The
 * kind value fixes the route: mode is derived from it at construction and returned by c(), a()
 * answers whether content is accepted, and b() builds the call, both casting the argument to
 * BaseParcelable first, so null or another type throws. Routes 0, 2 and 3 look the content class
 * up in DialogProtocolRegistry and pass the call with a completion object to y0.S; route 1 and the
 * default fill a Bundle for y0.U. b() repeats the lookup and returns null when nothing is found.
 */
package dorsavan.ads

import android.net.Uri
import android.os.Bundle
import com.facebook.internal.p
import java.util.Collections

/**
 * Handler for the [ShareDialog]; [kind] selects which content it accepts and how it is shown.
 */
class ShareDialogHandler(val owner: ShareDialog, val kind: Int) : p(owner) {
    /**
     * Kinds 2 and 3 and any kind outside 1 to 4 map to NATIVE, so kind 4 gives WEB while kind 0
     * falls to the else branch and also gets NATIVE.
     */
    val mode: ShareDialog.Mode = when (kind) {
        1 -> ShareDialog.Mode.FEED
        2 -> ShareDialog.Mode.NATIVE
        3 -> ShareDialog.Mode.NATIVE
        4 -> ShareDialog.Mode.WEB

        else -> ShareDialog.Mode.NATIVE
    }

    override fun c(): Any {
        return this.mode
    }

    override fun a(
        lx: Any?,
    ): Boolean { lx as BaseParcelable
        // Kinds 0, 2 and 3 accept content only when DialogProtocolRegistry finds a protocol for
        // its class and the value read through y0.w is not -1; they differ only in which content
        // types may reach that lookup.
        when (kind) {
            0 -> {
                if (lx is ShareContent) {
                    val l = DialogProtocolRegistry.findProtocol(
                        lx::class.java,
                    )
                    if (l != null && com.facebook.internal.y0.w(l).b != -1) {
                        return true
                    }
                }
                return false
            }

            1 -> {
                return (lx is ShareLinkContent
                    || lx is ShareFeedContent)
            }

            2 -> {
                // Route 2 takes only content that is neither ShareContent nor EquatableParcelable,
                // so it does not overlap the types routes 0 and 3 admit.
                if (lx !is ShareContent && lx !is EquatableParcelable) {
                    val l = DialogProtocolRegistry.findProtocol(
                        lx::class.java,
                    )
                    if (l != null && com.facebook.internal.y0.w(l).b != -1) {
                        return true
                    }
                }
                return false
            }

            3 -> {
                if (lx is EquatableParcelable) {
                    val l = DialogProtocolRegistry.findProtocol(
                        lx::class.java,
                    )
                    if (l != null && com.facebook.internal.y0.w(l).b != -1) {
                        return true
                    }
                }
                return false
            }

            else -> {
                // Any kind other than 0 to 3 lands here; by operator precedence link content is
                // accepted outright, photo content only when appevents.i.g() returns true, and
                // every other class is rejected.
                val contentClass = lx::class.java
                val llc = ShareLinkContent::class.java.isAssignableFrom(contentClass)
                return (llc
                    || SharePhotoContent::class.java.isAssignableFrom(contentClass)
                    && com.facebook.appevents.i.g()
                )
            }
        }
    }

    override fun b(
        lx: Any?,
    ): com.facebook.internal.a? { lx as BaseParcelable
        // Branches other than route 1's feed case validate the content through AdsUtils with a
        // route-specific executor before building the call; null comes back when no protocol or
        // supported content type is found.
        when (kind) {
            // Route 0 does not log a dialog show, unlike routes 1, 2 and the default, and it
            // completes through AppCallCompletion2.
            0 -> {
                AdsUtils.validateShareContent(lx, AdsUtils.directExecutor)
                val appCall = owner.createBaseAppCall()
                val l = DialogProtocolRegistry.findProtocol(
                    lx::class.java,
                )
                // Without a protocol the created call is discarded and null returned.
                if (l != null) {
                    val hl = AppCallCompletion2(appCall, lx)
                    com.facebook.internal.y0.S(
                        appCall,
                        hl,
                        l,
                    )
                    return appCall
                }
                return null
            }

            1 -> {
                ShareDialog.logDialogShow(owner, owner.activity, lx, ShareDialog.Mode.FEED)
                val appCall = owner.createBaseAppCall()
                val data: Bundle
                // Link content is validated before its fields are copied; feed content goes into
                // the Bundle unvalidated, and any other type returns null after the show has
                // already been logged.
                if (lx is ShareLinkContent) {
                    AdsUtils.validateShareContent(lx, AdsUtils.mainExecutor)
                    data = Bundle().apply {
                        val url = lx.contentUrl
                        // Missing values such as an absent URL or hashtag are passed to y0.M as
                        // null rather than skipped here.
                        com.facebook.internal.y0.M("link", this, url?.toString())
                        com.facebook.internal.y0.M("quote", this, lx.quote)
                        val f = lx.hashtag
                        com.facebook.internal.y0.M("hashtag", this, f?.value)
                    }
                } else if (lx is ShareFeedContent) {
                    data = Bundle().apply {
                        com.facebook.internal.y0.M("to", this, lx.toId)
                        com.facebook.internal.y0.M("link", this, lx.link)
                        com.facebook.internal.y0.M("picture", this, lx.picture)
                        com.facebook.internal.y0.M("source", this, lx.source)
                        com.facebook.internal.y0.M("name", this, lx.name)
                        com.facebook.internal.y0.M("caption", this, lx.caption)
                        com.facebook.internal.y0.M("description", this, lx.description)
                    }
                } else {
                    return null
                }
                com.facebook.internal.y0.U(
                    appCall,
                    "feed",
                    data,
                )
                return appCall
            }

            2 -> {
                ShareDialog.logDialogShow(owner, owner.activity, lx, ShareDialog.Mode.NATIVE)
                AdsUtils.validateShareContent(lx, AdsUtils.directExecutor)
                val appCall = owner.createBaseAppCall()
                val l = DialogProtocolRegistry.findProtocol(
                    lx::class.java,
                )
                if (l != null) {
                    val hl = AppCallCompletion0(appCall, false, lx, 16)
                    com.facebook.internal.y0.S(
                        appCall,
                        hl,
                        l,
                    )
                    return appCall
                }
                return null
            }

            3 -> {
                AdsUtils.validateShareContent(lx, AdsUtils.equatableExecutor)
                val appCall = owner.createBaseAppCall()
                val l = DialogProtocolRegistry.findProtocol(
                    lx::class.java,
                )
                if (l != null) {
                    val hl = EquatableAppCallCompletion(17, appCall, lx)
                    com.facebook.internal.y0.S(
                        appCall,
                        hl,
                        l,
                    )
                    return appCall
                }
                return null
            }

            else -> {
                ShareDialog.logDialogShow(owner, owner.activity, lx, ShareDialog.Mode.WEB)
                val appCall = owner.createBaseAppCall()
                // Unlike route 1, the web route validates every content type, photo content
                // included, before choosing the parameters.
                AdsUtils.validateShareContent(lx, AdsUtils.mainExecutor)
                val parameters: Bundle
                var actionName: String?
                if (lx is ShareLinkContent) {
                    val llc = lx as ShareLinkContent
                    parameters = Bundle().apply {
                        val f = llc.hashtag
                        com.facebook.internal.y0.M("hashtag", this, f?.value)
                        val url = llc.contentUrl
                        // The href key is set only when a URL exists, whereas route 1 passes a
                        // null link straight to y0.M.
                        if (url != null) {
                            com.facebook.internal.y0.M("href", this, url.toString())
                        }
                        com.facebook.internal.y0.M("quote", this, llc.quote)
                    }
                    actionName = "share"
                } else if (lx is SharePhotoContent) {
                    val lpc = lx as SharePhotoContent
                    val photos = lpc.photos
                    val callId = appCall.a()
                    // Copy the content into a builder, replacing bitmap photos by uploaded attachments.
                    val builder = PhotoContentBuilder()
                    builder.contentUrl = lpc.contentUrl
                    val peopleIds = lpc.peopleIds
                    // peopleIds is wrapped read-only when present and stays null otherwise.
                    builder.peopleIds = if (peopleIds == null) null else Collections.unmodifiableList(peopleIds)
                    builder.placeId = lpc.placeId
                    builder.pageId = lpc.pageId
                    builder.ref = lpc.ref
                    builder.hashtag = lpc.hashtag
                    builder.addPhotos(photos)
                    val uploadedPhotos = ArrayList<Photo>()
                    val attachments = ArrayList<com.facebook.internal.m0>()
                    // Photos holding a bitmap are rebuilt with imageUrl taken from the
                    // attachment's d field and the bitmap cleared, and the attachment is collected
                    // for n0.a; photos without a bitmap are kept unchanged, so order and count
                    // match the original list. For example, three photos of which only the second
                    // has a bitmap yield one attachment and three entries in uploadedPhotos.
                    for (index in 0 until photos.size) {
                        var photo = photos[index]
                        val bitmap = photo.bitmap
                        if (bitmap != null) {
                            val attachment = com.facebook.internal.n0.b(callId, bitmap)
                            val photoBuilder = PhotoBuilder(3)
                            photoBuilder.readFrom(photo)
                            photoBuilder.imageUrl = Uri.parse(attachment.d)
                            photoBuilder.bitmap = null
                            photo = Photo(photoBuilder)
                            attachments.add(attachment)
                        }
                        uploadedPhotos.add(photo)
                    }
                    val builderPhotos = builder.photos
                    builderPhotos.clear()
                    builder.addPhotos(uploadedPhotos)
                    com.facebook.internal.n0.a(attachments)
                    val hashtag = builder.hashtag as Hashtag?
                    val imageUris = builderPhotos.toList()
                    parameters = Bundle().apply {
                        com.facebook.internal.y0.M("hashtag", this, hashtag?.value)
                        putStringArray("media",
                            imageUris.map { it.imageUrl.toString() }.toTypedArray())
                    }
                    actionName = "share"
                } else {
                    return null
                }
                if (lx !is ShareLinkContent && lx !is SharePhotoContent) {
                    actionName = null
                }
                com.facebook.internal.y0.U(
                    appCall,
                    actionName,
                    parameters,
                )
                return appCall
            }
        }
    }
}
