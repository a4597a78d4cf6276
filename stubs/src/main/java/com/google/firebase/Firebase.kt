// Stand-in for Firebase's Kotlin entry object (firebase-common-ktx), which the crashlytics
// extension hangs on.
package com.google.firebase

object Firebase
