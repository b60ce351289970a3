package com.facebook.ads;

/** Stand-in for the Facebook Audience Network ad service (not served here): with no ad server nothing fills. The README names it. */
public interface Ad {}
