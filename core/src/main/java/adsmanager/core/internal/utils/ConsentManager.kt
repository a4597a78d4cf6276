package adsmanager.core.internal.utils

import android.content.Context
import android.content.SharedPreferences

/** The user's ads consent, kept across sessions; the mediations and APS read it from here. */
object ConsentManager {
    private const val PREFS_NAME = "WildAds_Consent"
    private const val KEY_CONSENT = "user_consent"

    private var prefs: SharedPreferences? = null

    @Volatile
    private var consent: Boolean = false

    /** Loads the consent saved by an earlier session. */
    fun initialize(context: Context) {
        val p = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs = p
        consent = p.getBoolean(KEY_CONSENT, false)
    }

    fun getUserConsent(): Boolean = consent

    @get:JvmName("userConsentValue")
    val userConsent: Boolean
        get() = consent

    /** Stores the consent; true when it changed. */
    fun setUserConsent(hasConsent: Boolean): Boolean {
        val changed = consent != hasConsent
        consent = hasConsent
        prefs?.edit()?.putBoolean(KEY_CONSENT, hasConsent)?.apply()
        return changed
    }

    fun clear() {
        consent = false
        prefs?.edit()?.remove(KEY_CONSENT)?.apply()
    }
}
