/*
 * Turns scope text into encrypted files and back: read and write build a fresh cipher from key()
 * and report any exception as an Outcome failure. The directory is rebuilt from the two lambdas on
 * each access, so a changed environment or account moves later calls to another directory. Read
 * needs that directory to exist, write creates it, and deleteAll removes the root above every
 * environment and account.
 */
package com.beltatia.platform.services.configuration

import android.content.Context
import android.util.Base64
import com.beltatia.platform.api.Outcome
import com.beltatia.platform.api.configuration.ConfigurationCacheError
import java.io.File
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The configuration disk cache: one AES-GCM encrypted file per scope, in a directory per
 * environment and player account. The key is made once per install and kept in the app's
 * private preferences; each write uses a fresh IV, stored ahead of the cipher text.
 */
class AesConfigurationCacheStore(
    private val context: Context,
    private val environment: () -> String,
    private val playerAccountId: () -> String,
) : ConfigurationCacheStore {
    private val random = SecureRandom()

    private val directory: File
        get() = File(context.applicationContext.filesDir, "$ROOT/${safe(environment())}/${safe(playerAccountId())}")

    override val directoryExists: Boolean
        get() = directory.isDirectory

    /**
     * A missing directory is a DirectoryNotFound failure, while a missing scope file inside it is
     * Success(null), meaning the scope is not cached.
     */
    override fun read(scope: String): Outcome<String?, ConfigurationCacheError> {
        if (!directoryExists) return Outcome.Failure(ConfigurationCacheError.DirectoryNotFound)
        val file = File(directory, safe(scope))
        if (!file.exists()) return Outcome.Success(null)
        return try {
            val bytes = file.readBytes()
            val cipher = Cipher.getInstance(TRANSFORMATION)
            // The first 12 bytes are the IV; a file shorter than that makes GCMParameterSpec
            // throw, which the catch reports as Unreadable.
            cipher.init(Cipher.DECRYPT_MODE, key(), GCMParameterSpec(TAG_BITS, bytes, 0, IV_BYTES))
            // The rest is cipher text plus the 16-byte tag: a 20-byte payload is stored as 12 + 20
            // + 16 = 48 bytes. A wrong key or an altered file fails the tag check in doFinal.
            Outcome.Success(String(cipher.doFinal(bytes, IV_BYTES, bytes.size - IV_BYTES), Charsets.UTF_8))
        } catch (e: Exception) {
            Outcome.Failure(ConfigurationCacheError.Unreadable(e.toString()))
        }
    }

    override fun write(scope: String, payload: String): Outcome<Unit, ConfigurationCacheError> = try {
        val iv = ByteArray(IV_BYTES).also { random.nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key(), GCMParameterSpec(TAG_BITS, iv))
        // The mkdirs result is ignored; if the directory cannot be made, writeBytes throws and the
        // catch returns a failure.
        directory.mkdirs()
        File(directory, safe(scope)).writeBytes(iv + cipher.doFinal(payload.toByteArray(Charsets.UTF_8)))
        Outcome.Success(Unit)
    } catch (e: Exception) {
        Outcome.Failure(ConfigurationCacheError.Unreadable(e.toString()))
    }

    override fun delete(scope: String): Outcome<Unit, ConfigurationCacheError> {
        val file = File(directory, safe(scope))
        // A scope with no file counts as deleted.
        return if (!file.exists() || file.delete()) Outcome.Success(Unit) else Outcome.Failure(ConfigurationCacheError.FileNotFound)
    }

    override fun deleteAll(): Outcome<Unit, ConfigurationCacheError> {
        val root = File(context.applicationContext.filesDir, ROOT)
        return if (!root.exists() || root.deleteRecursively()) Outcome.Success(Unit) else Outcome.Failure(ConfigurationCacheError.DirectoryNotFound)
    }

    /**
     * Synchronized so that two first calls cannot each store a different key; apply updates the
     * in-memory preferences at once, so the second caller gets the first key.
     */
    @Synchronized
    private fun key(): SecretKeySpec {
        val preferences = context.applicationContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        val stored = preferences.getString(KEY_NAME, null)
        val bytes = if (stored != null) {
            Base64.decode(stored, Base64.NO_WRAP)
        } else {
            ByteArray(KEY_BYTES).also {
                random.nextBytes(it)
                preferences.edit().putString(KEY_NAME, Base64.encodeToString(it, Base64.NO_WRAP)).apply()
            }
        }
        return SecretKeySpec(bytes, "AES")
    }

    /**
     * Flattens path separators and dots, so scope "a/b.c" becomes file "a_b_c"; an empty name
     * becomes "_".
     */
    private fun safe(name: String): String = name.replace('/', '_').replace('.', '_').ifEmpty { "_" }

    private companion object {
        const val ROOT = "wildlife_platform/configuration"
        const val PREFERENCES = "com.beltatia.platform.configuration.cache"
        const val KEY_NAME = "key"
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        const val KEY_BYTES = 32
        const val IV_BYTES = 12
        const val TAG_BITS = 128
    }
}
