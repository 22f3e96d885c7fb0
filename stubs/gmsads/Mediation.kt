// Stand-in for Google Mobile Ads' mediation extras type (see MobileAds.kt for why).
package com.google.android.gms.ads.mediation

interface MediationExtrasReceiver
