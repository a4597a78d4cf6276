package com.beltatia.platform.services.identification

import com.beltatia.platform.utilities.idprovider.IdProvider

/**
 * 플랫폼이 제공하는 결정적 디바이스 ID를 우선 사용하고, 없으면 [fallbackIdProvider]로
 * 대체하는 [IdProvider].
 */
interface DeviceIdProvider : IdProvider {
    /**
     * 플랫폼이 제공하는 결정적 디바이스 ID를 반환한다. 없으면 null 또는 빈 문자열.
     */
    fun platformDeviceId(): String?

    /**
     * [platformDeviceId]가 ID를 제공하지 못할 때 사용하는 폴백 IdProvider.
     */
    val fallbackIdProvider: IdProvider

    /**
     * [platformDeviceId]가 비어 있지 않은 값을 반환하면 그걸, 아니면 [fallbackIdProvider]가
     * 만든 ID를 반환한다.
     */
    override fun generateId(): String {
        val id = platformDeviceId()
        // A whitespace-only ID also counts as absent and takes the fallback path.
        if (!id.isNullOrBlank()) {
            return id
        }
        IdentificationLog.d("No deterministic device ID available from the platform; falling back to a random UUID.")
        // The fallback's value is returned unchanged and is not checked for blankness here.
        return fallbackIdProvider.generateId()
    }
}
