// Stand-in for the AdMob mediation adapter class of the Google Mobile Ads SDK: only names the network
// whose extras (e.g. "npa" for non-personalised ads) an AdRequest carries.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {}
