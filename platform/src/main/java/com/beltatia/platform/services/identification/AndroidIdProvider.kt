package com.beltatia.platform.services.identification

import android.content.Context
import android.provider.Settings

import com.eldatec.libs.core.Logger

/**
 * Settings.Secure.ANDROID_ID를 읽고 검증하는 provider. null·빈 문자열·길이 이상·denylist 값 등
 * 쓸 수 없는 값은 걸러낸 뒤 유효한 값만 사용한다.
 */
object AndroidIdProvider {
    private const val CANONICAL_ANDROID_ID_LENGTH = 16
    private const val MIN_ANDROID_ID_LENGTH = 8
    private const val MAX_ANDROID_ID_LENGTH = 16
    private val INVALID_ANDROID_IDS =
        setOf(
            "9774d56d682e549c",
            "msm7627a",
        )

    private const val HEX_CHARS = "0123456789abcdef"

    /**
     * 인접한 두 글자의 hex 값 차이가 +1 또는 -1로 같은 방향으로 연속되는 run의 길이가
     * 이 값 이상이면 거부한다.
     */
    private const val MIN_HEX_MONO_RUN_TO_REJECT = 8

    /** ANDROID_ID를 어떻게 판단했는지의 결과. */
    sealed interface Status {
        data object Valid : Status

        data object NullFromApi : Status

        data object InvalidEmpty : Status

        data object InvalidTooShort : Status

        data object InvalidTooLong : Status

        /** INVALID_ANDROID_IDS 명시 목록에 걸려서 거부. */
        data class InvalidDenylist(val value: String) : Status {
            override fun toString(): String = "InvalidDenylist:$value"
        }

        /** 모든 글자가 전부 같은 값으로만 이뤄진 경우. */
        data object InvalidAllSame : Status

        /** 0-9/a-f 바깥의 글자가 섞여 있는 경우. */
        data object InvalidNonHex : Status

        /** 유효한 hex여도 인접한 글자의 값이 1씩 증가/감소하는 구간이 긴 "의미없는" 값. */
        data object InvalidMonotoneHex : Status
    }

    data class IdReadResult(
        val androidId: String?,
        val status: Status,
    )

    /** 아래의 raw 문자열이 ANDROID_ID로써 쓸 수 있는 상태인지 정책을 한 곳에서 정의한다. */
    private fun classify(androidId: String?): Status {
        if (androidId == null) return Status.NullFromApi
        /**
         * Checked before the length limits, so an empty string reports InvalidEmpty rather than
         * InvalidTooShort.
         */
        if (androidId.isEmpty()) return Status.InvalidEmpty
        if (androidId.length < MIN_ANDROID_ID_LENGTH) return Status.InvalidTooShort
        if (androidId.length > MAX_ANDROID_ID_LENGTH) return Status.InvalidTooLong

        // 대소문자가 다르더라도 denylist와 동일하게 처리하기 위해 소문자로 변환
        val lower = androidId.lowercase()
        /**
         * Runs before the shape checks, so a listed value such as the 8-character "msm7627a"
         * always reports InvalidDenylist. The status carries the lowercased form.
         */
        if (lower in INVALID_ANDROID_IDS) return Status.InvalidDenylist(lower)

        // 모든 글자가 전부 같은 값(예: aaaaaaaaaaaaaaaa, 0000000000000000 등)도 의미 없는 ID.
        if (lower.all { it == lower[0] }) return Status.InvalidAllSame

        // hex 규격 바깥의 글자가 섞여 있으면 거부.
        if (lower.any { it !in HEX_CHARS }) return Status.InvalidNonHex

        // Valid로 치기 전에 단조 증가/감소 구간이 긴 값을 한 번 걸러야 함
        if (hasSuspiciousHexMonoRun(lower)) return Status.InvalidMonotoneHex

        return Status.Valid
    }

    /**
     * 인접한 두 글자의 실제 hex 값 차이가 +1/-1 중 하나로
     * [MIN_HEX_MONO_RUN_TO_REJECT]글자 이상 같은 방향으로 연속되면 true.
     */
    private fun hasSuspiciousHexMonoRun(lower: String): Boolean {
        // currentRun: 증가 run 길이, lastFwdRun: 감소 run 길이
        var currentRun = 1
        var lastFwdRun = 1
        for (i in 1 until lower.length) {
            // classify calls this only after the non-hex check, so indexOf never returns -1 here.
            val curVal = HEX_CHARS.indexOf(lower[i]) // hex 글자면 항상 찾는다
            val prevVal = HEX_CHARS.indexOf(lower[i - 1])
            when (curVal - prevVal) {
                1 -> {
                    currentRun++
                    lastFwdRun = 1
                }
                -1 -> {
                    lastFwdRun++
                    currentRun = 1
                }
                else -> {
                    currentRun = 1
                    lastFwdRun = 1
                }
            }
            // A run counts characters, not steps. "0123456789abcdef" reaches 8 at index 7
            // ("01234567") and is rejected, while a 7-character run such as "0123456" passes.
            if (currentRun >= MIN_HEX_MONO_RUN_TO_REJECT || lastFwdRun >= MIN_HEX_MONO_RUN_TO_REJECT) return true
        }
        return false
    }

    /**
     * Settings.Secure.ANDROID_ID를 읽어 판단 결과와 함께 반환한다. 읽는 중 예외가 나면
     * throw하지 않고 NullFromApi 결과를 반환한다.
     */
    fun readAndClassify(context: Context): IdReadResult {
        return try {
            val raw = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            val status = classify(raw)
            // A Valid result returns the raw string in its original case. The lowercased copy is
            // used only for the checks.
            val androidId = if (status is Status.Valid) raw else null
            IdReadResult(androidId = androidId, status = status)
        } catch (e: Exception) {
            Logger.warn(AndroidIdProvider::class.java, "Failed to read ANDROID_ID", e)
            // A read failure is reported the same way as a null from the platform, so callers
            // cannot tell the two apart.
            IdReadResult(androidId = null, status = Status.NullFromApi)
        }
    }

    /** readAndClassify의 결과에서 유효한 ANDROID_ID만 추려낸다. 유효하지 않으면 null. */
    fun getAndroidId(context: Context): String? = readAndClassify(context).androidId
}
