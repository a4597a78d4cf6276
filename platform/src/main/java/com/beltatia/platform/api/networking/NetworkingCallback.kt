package com.beltatia.platform.api.networking

import com.beltatia.platform.api.Outcome

/** What a send ends with: the response, or the networking error that stopped it. */
typealias NetworkingCallback = Outcome<NetworkingResponse, NetworkingError>
