// Stand-in for the Facebook ads SDK class AdError, not the real SDK.
package com.facebook.ads;

/** A load error (never raised by the stand-ins). */
public class AdError { }
