package adsmanager.core.internal

/** Device memory in MB, as [IMemoryMonitor.getDeviceMemoryMB] reads it. */
data class DeviceMemory(val free: Long, val used: Long, val total: Long)
