// Stand-in for the QuickReturn library: only the members this app calls.
package com.etiennelawlor.quickreturn.library.enums;

/** Which view returns on scroll; this app only uses a header. */
public enum QuickReturnViewType {
    HEADER
}
