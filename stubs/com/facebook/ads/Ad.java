// Stand-in for the Facebook ads SDK interface Ad, not the real SDK.
package com.facebook.ads;

/** Any ad. */
public interface Ad { }
