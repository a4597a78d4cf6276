// Stand-in for the XMediator SDK's API (an AAR, under the package names this build uses): the ad network is not rebuilt.
package com.drabenex.xmediator.core.api

object Banner {
    enum class Size {
        Phone,
    }
}
