/* Stand-in for the XXPermissions library (com.hjq.permissions): the result callback. */
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {
    /** granted: what was granted; isAll: everything asked for was. */
    void hasPermission(List<String> granted, boolean isAll);

    /** denied: what was refused; quick: the system refused without asking ("don't ask again"). */
    void noPermission(List<String> denied, boolean quick);
}
