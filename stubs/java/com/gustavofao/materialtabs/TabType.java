// Stand-in for the gustavofao MaterialTabs library: how tabs are drawn (text only here).
package com.gustavofao.materialtabs;

public enum TabType {
    /**
     * The only value here; the library also has icon types.
     */
    TEXT_ONLY
}
